/*
 * DOM helpers. createDocument makes an empty Document from a default DocumentBuilderFactory.
 * toString turns a Document into a String by sending it through serialiseDocument into a
 * StringWriter, and serialiseDocument uses a Xerces XMLSerializer set up by createXMLFormatter.
 */
package com.list.ontobase.client.util;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

public class XMLUtil {
	

	
	public static DocumentBuilder createDocumentBuilder() throws ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		return factory.newDocumentBuilder();
	}
	
	public static Document createDocument() throws ParserConfigurationException
	{
		DocumentBuilder builder = createDocumentBuilder();
		return builder.newDocument();
	}
	
	public static void serialiseDocument(Document doc, String encoding, Writer out) throws IOException
	{
		// The serializer writes to the given Writer using the OutputFormat built for this document
		// and encoding.
		XMLSerializer serializer = new XMLSerializer(out, createXMLFormatter(doc, encoding));
		serializer.asDOMSerializer();
		serializer.serialize(doc);
	}
	
	/**
	 * Output is indented, whitespace is not preserved, and a line width of 0 turns off line
	 * wrapping in Xerces OutputFormat.
	 */
	public static OutputFormat createXMLFormatter(Document doc, String encoding)
	{
		OutputFormat format = new OutputFormat(doc);
		// The encoding is taken as given; with a Writer target it names the encoding in the output
		// format rather than producing bytes.
		format.setEncoding(encoding);
		format.setIndenting(true);
		format.setLineWidth(0);
		format.setPreserveSpace(false);
		return format;
	}


	/**
	 * Collects the serialised text in memory, so the result holds the whole document.
	 */
	public static String toString(Document doc, String encoding) throws IOException
	{
		StringWriter writer = new StringWriter();
		
		serialiseDocument(doc, encoding, writer);

		return writer.toString();

	}	

}
