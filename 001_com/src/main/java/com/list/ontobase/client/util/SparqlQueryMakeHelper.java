/*
 * Builds SPARQL text from two buffers: prefix declarations, seeded with owl, rdf and rdfs, and
 * query lines that are appended one at a time. getQuery joins the prefixes and the query.
 * clearQuery empties only the query, while clear also resets the prefixes to the three defaults.
 */
package com.list.ontobase.client.util;

public class SparqlQueryMakeHelper {
	private final String ENTER = "\n"; 
	
	private StringBuffer prefix = new StringBuffer();
	private StringBuffer query = new StringBuffer();
	
	
	public SparqlQueryMakeHelper()
	{
		initPrefix();
	}
	
	private void initPrefix()
	{
		// Truncating first lets clear() rebuild the defaults without stacking duplicate
		// declarations.
		prefix.setLength(0);
		prefix.append("prefix owl: <http://www.w3.org/2002/07/owl#> ");
		prefix.append(ENTER);
		prefix.append("prefix rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> ");
		prefix.append(ENTER);
		prefix.append("prefix rdfs: <http://www.w3.org/2000/01/rdf-schema#> ");
		prefix.append(ENTER);
	}
	
	public void setPrefix(String _frefix)
	{
		if(_frefix.toLowerCase().indexOf("prefix") == -1 )
		{
			prefix.append("prefix ");
		}
		prefix.append(_frefix);
		prefix.append(ENTER);
	}
	
	public void setQuery(String _sparqlLineQuery)
	{
		query.append(_sparqlLineQuery);
		query.append(ENTER);
	}
	

	/**
	 * One buffer is reset and refilled on every getQuery call, so earlier returned strings are not
	 * affected.
	 */
	private StringBuffer queryResult = new StringBuffer();
	
	public String getQuery()
	{
		queryResult.setLength(0);
		queryResult.append(this.prefix);
		queryResult.append(this.query);
		return queryResult.toString();
	}
	
	public void clearQuery()
	{
		query.setLength(0);
	}
	
	
	public void clear()
	{
		initPrefix();
		query.setLength(0);
	}
	
	public String toString()
	{
		return this.getQuery();
	}
	

}
