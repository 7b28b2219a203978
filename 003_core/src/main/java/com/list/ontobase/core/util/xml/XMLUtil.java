package com.list.ontobase.core.util.xml;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

/**
 * this class has xml's function.
 * 
 */
public class XMLUtil {
	/**
	 * @return DocumentBuilder
	 * @throws ParserConfigurationException
	 */
	public static DocumentBuilder createDocumentBuilder() throws ParserConfigurationException {
		// A new factory with default settings is made on each call, so builders do not share
		// configuration.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		return factory.newDocumentBuilder();
	}

	/**
	 * @return Document
	 * @throws ParserConfigurationException
	 */
	public static Document createDocument() throws ParserConfigurationException {
		// The new document is empty and gets no root element here.
		DocumentBuilder builder = createDocumentBuilder();
		return builder.newDocument();
	}

	/**
	 * @param doc Document
	 * @param encoding output encoding
	 * @param out Writer
	 * @throws IOException
	 */
	public static void serialiseDocument(Document doc, String encoding, Writer out) throws IOException {

		XMLSerializer serializer;
		serializer = new XMLSerializer(out, createXMLFormatter(doc, encoding));
		// The returned DOM serializer is not used; serialize is called on the XMLSerializer
		// itself.
		serializer.asDOMSerializer();
		serializer.serialize(doc);
	}

	public static OutputFormat createXMLFormatter(Document doc, String encoding) {
		OutputFormat format = new OutputFormat(doc);
		format.setEncoding(encoding);
		format.setIndenting(true);
		// A line width of 0 turns off line wrapping, so long text and attribute values stay on one
		// line even with indenting on.
		format.setLineWidth(0);
		// With space preservation off, whitespace-only text may be dropped or changed by the
		// indenter.
		format.setPreserveSpace(false);
		return format;
	}

	/**
	 * @param doc Document
	 * @param encoding output encoding
	 * @return String expression of XML
	 * @throws IOException
	 */
	public static String toString(Document doc, String encoding) throws IOException {
		// The encoding is only written into the XML declaration here; the characters themselves
		// stay in a Java string.
		StringWriter writer = new StringWriter();
		serialiseDocument(doc, encoding, writer);

		return writer.toString();
	}
}
