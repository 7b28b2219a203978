package com.list.ontobase.client.mgr;

import com.hp.hpl.jena.graph.Triple;

import java.io.IOException;
import java.util.Map;

/**
 * Sink for exported triples: set base URI and prefixes, add triples, then flush and close.
 */
public interface RDFExport {
	
	/**
	 *  define export RDF Type
	 */
	public static final String EXPORT_RDFXML = "RDF/XML";
	public static final String EXPORT_NTRIPLE = "N-TRIPLE";
	public static final String EXPORT_TURTLE = "TURTLE";
	public static final String EXPORT_N3 = "N3";
	
	/**
	 * kinds of data to export
	 */
	public static final int DATA_ALL = 0;
	public static final int DATA_FACT = 1;
	public static final int DATA_AXIOM = 2;
	public static final int DATA_INFERENCE = 3;

	/**
	 *  get RDF Export Type
	 *  @return rdfType rdfType
	 */
	public String getRDFType();

	/**
	 * set Baseurl
	 * @param baseurl label The String that is the base url
	 */
	public void setBaseURI(String baseurl);

	/**
	 * set Namespace and Prefix as Map
	 * @param prefixmap label The namespace and prefix Map
	 */
	public void setPrefixMap(Map<String, String> prefixmap);

	/**
	 * add Triple for export
	 * @param triple  label The Triple that will be exported
	 */
	public void addTriple(Triple triple);

	/**
	 *  flush data
	 *  @throws IOException
	 */
	public void flush() throws IOException;
	
	/**
	 * close the exporter
	 * @throws IOException
	 */
	public void close() throws IOException;
}
