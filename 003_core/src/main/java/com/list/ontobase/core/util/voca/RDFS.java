/*
 * URI constants for RDF Schema vocabulary terms, each formed as the namespace PREFIX plus a local
 * name equal to the field name.
 */
package com.list.ontobase.core.util.voca;

public class RDFS {

	/**
	 * All other fields are compile-time constants derived from this value, so they are inlined
	 * into calling classes.
	 */
	public final static String PREFIX = "http://www.w3.org/2000/01/rdf-schema#";
	
	public static final String Class =  PREFIX +  "Class";
	public static final String Datatype =  PREFIX +  "Datatype";
	public static final String Container =  PREFIX +  "Container";
	public static final String ContainerMembershipProperty =  PREFIX +  "ContainerMembershipProperty";
	public static final String comment =  PREFIX +  "comment";
	public static final String domain =  PREFIX +  "domain";
	public static final String label =  PREFIX +  "label";
	public static final String isDefinedBy =  PREFIX +  "isDefinedBy";
	public static final String range =  PREFIX +  "range";
	public static final String seeAlso =  PREFIX +  "seeAlso";
	public static final String subClassOf =  PREFIX +  "subClassOf";
	public static final String subPropertyOf =  PREFIX +  "subPropertyOf";
	public static final String member =  PREFIX +  "member";
	
}
