package com.list.ontobase.core.util.xml;

import com.list.ontobase.core.common.CoreException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * This class binds XML data and Java objects using JAXB.
 * 
 */
public abstract class XMLManager {

	/** context for unmarshal/marshall */
	protected JAXBContext jc;

	/**
	 * @param beanPackage package of JAXB objects.
	 * @throws CoreException If the JAXB context could not be created.
	 */
	public XMLManager(String beanPackage) throws CoreException {
		try {
			jc = JAXBContext.newInstance(beanPackage);
		} catch (JAXBException e) {
			// The JAXBException is not attached, so its detail is lost to callers.
			throw new CoreException("An error occurred when creating JAXBContext.");
		}
	}

	/**
	 * Generates XML format data from java objects and outputs as a stream of
	 * <code>OutputStream</code>.
	 * 
	 * @param os <code>OutputStream</code>.
	 * @param obj java objects root.
	 * @throws CoreException If marshalling failed.
	 */
	public void marshall(OutputStream os, Object obj) throws CoreException {
		try {
			// A new Marshaller is made per call: only the JAXBContext is kept, so calls do not
			// share marshaller state.
			Marshaller marshaller = jc.createMarshaller();
			marshaller.marshal(obj, os);
		} catch (JAXBException e) {
			throw new CoreException("An error occurred when marshalling. ");
		}
	}

	/**
	 * Generates XML format data from java objects and outputs as a stream of
	 * <code>Writer</code>.
	 * 
	 * @param writer <code>Writer</code>.
	 * @param obj java objects root.
	 * @throws CoreException If marshalling failed.
	 */
	public void marshall(Writer writer, Object obj) throws CoreException {
		try {
			Marshaller marshaller = jc.createMarshaller();
			marshaller.marshal(obj, writer);
		} catch (JAXBException e) {
			throw new CoreException("An error occurred when marshalling.");
		}
	}

	/**
	 * Generates XML format data from java objects and outputs as a stream of
	 * <code>XMLStreamWriter</code>.
	 * 
	 * @param writer <code>XMLStreamWriter</code>.
	 * @param obj java objects root.
	 * @throws CoreException If marshalling failed.
	 */
	public void marshall(XMLStreamWriter writer, Object obj) throws CoreException {
		try {
			Marshaller marshaller = jc.createMarshaller();
			marshaller.marshal(obj, writer);
		} catch (JAXBException e) {
			throw new CoreException("An error occurred when marshalling.");
		}
	}

	/**
	 * Generates java objects from a <code>InputStream</code> of XML data.
	 * 
	 * @param is <code>InputStream</code>.
	 * @return java objects root.
	 * @throws CoreException If unmarshalling failed.
	 */
	public Object unmarshall(InputStream is) throws CoreException {
		Object obj = null;
		try {
			// A new Unmarshaller per call keeps calls from sharing unmarshaller state.
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			obj = unmarshaller.unmarshal(is);
		} catch (JAXBException e) {
			throw new CoreException("An error occurred when unmarshalling.");
		}
		// Returns the root produced by unmarshal; any JAXBException has already been turned into a
		// CoreException, so this only runs on success.
		return obj;
	}

	/**
	 * Generates java objects from a <code>Reader</code> of XML data.
	 * 
	 * @param reader <code>Reader</code>.
	 * @return java objects root.
	 * @throws CoreException If unmarshalling failed.
	 */
	public Object unmarshall(Reader reader) throws CoreException {
		Object obj = null;
		try {
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			obj = unmarshaller.unmarshal(reader);
		} catch (JAXBException e) {
			throw new CoreException("An error occurred when unmarshalling.");
		}
		return obj;
	}

	/**
	 * Generates java objects from a <code>XMLStreamReader</code> of XML data.
	 * 
	 * @param reader <code>XMLStreamReader</code>.
	 * @return java objects root.
	 * @throws CoreException If unmarshalling failed.
	 */
	public Object unmarshall(XMLStreamReader reader) throws CoreException {
		Object obj = null;
		try {
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			obj = unmarshaller.unmarshal(reader);
		} catch (JAXBException e) {
			throw new CoreException("An error occurred when unmarshalling.");
		}
		return obj;
	}

	/**
	 * Loads objects from XML file.
	 * 
	 * @param file XML file.
	 * @return java objects root, or null if the file is empty.
	 * @throws CoreException If the file could not load.
	 */
	public Object loadFile(File file) throws CoreException {
		// An empty file is treated as no data and never reaches the unmarshaller, which would
		// reject it as malformed XML.
		if (file.length() == 0) {
			return null;
		}

		FileInputStream fis = null;
		try {
			// The inner try keeps the open failure separate so its message can name the file;
			// unmarshalling errors pass through as they are.
			try {
				fis = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				throw new CoreException("The file is not found. : " + file.getAbsolutePath());
			}
			return this.unmarshall(fis);
		} finally {
			// fis stays null when opening failed, so the close is skipped in that case.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	/**
	 * Save java objects to XML file.
	 * 
	 * @param file XML file.
	 * @param obj java objects root.
	 * @throws CoreException If the file could not save.
	 */
	public void saveFile(File file, Object obj) throws CoreException {
		FileOutputStream fos = null;
		try {
			try {
				// Opening creates or truncates the file before marshalling, so a failed marshal
				// leaves it empty or partly written.
				fos = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				throw new CoreException("The file is not found. : " + file.getAbsolutePath());
			}
			this.marshall(fos, obj);
		} finally {
			// fos stays null when opening failed, so the close is skipped in that case.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
