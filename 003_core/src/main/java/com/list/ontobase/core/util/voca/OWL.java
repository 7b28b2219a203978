/*
 * String constants for the full URIs of OWL vocabulary terms. Each one is the namespace PREFIX
 * followed by a local name, and the Java field name matches that local name exactly. The first
 * group holds properties and the second group holds classes. Each field is a static final String
 * built only from literals, so it is a compile-time constant that the compiler copies into every
 * class that uses it.
 */
package com.list.ontobase.core.util.voca;

public class OWL {
	
	/**
	 * Every constant below concatenates this value, so a change here moves all of them. Because
	 * these constants are inlined, classes that use them must be recompiled to see the change.
	 */
	public static final String PREFIX = "http://www.w3.org/2002/07/owl#";
	
	/* Constants -------------------- */
	public static final String maxCardinality = PREFIX + "maxCardinality";
	public static final String versionInfo = PREFIX + "versionInfo";
	public static final String equivalentClass = PREFIX + "equivalentClass";
	public static final String distinctMembers = PREFIX + "distinctMembers";
	public static final String oneOf = PREFIX + "oneOf";
	public static final String sameAs = PREFIX + "sameAs";
	public static final String incompatibleWith = PREFIX + "incompatibleWith";
	public static final String minCardinality = PREFIX + "minCardinality";
	public static final String complementOf = PREFIX + "complementOf";
	public static final String onProperty = PREFIX + "onProperty";
	public static final String equivalentProperty = PREFIX + "equivalentProperty";
	public static final String inverseOf = PREFIX + "inverseOf";
	public static final String backwardCompatibleWith = PREFIX + "backwardCompatibleWith";
	public static final String differentFrom = PREFIX + "differentFrom";
	public static final String priorVersion = PREFIX + "priorVersion";
	public static final String imports = PREFIX + "imports";
	public static final String allValuesFrom = PREFIX + "allValuesFrom";
	public static final String unionOf = PREFIX + "unionOf";
	public static final String hasValue = PREFIX + "hasValue";
	public static final String someValuesFrom = PREFIX + "someValuesFrom";
	public static final String disjointWith = PREFIX + "disjointWith";
	public static final String cardinality = PREFIX + "cardinality";
	public static final String intersectionOf = PREFIX + "intersectionOf";
	
	/* Classes   -------------------- */
	
	public static final String Thing = PREFIX + "Thing";
	public static final String DataRange = PREFIX + "DataRange";
	public static final String Ontology = PREFIX + "Ontology";
	public static final String DeprecatedClass = PREFIX + "DeprecatedClass";
	public static final String AllDifferent = PREFIX + "AllDifferent";
	public static final String DatatypeProperty = PREFIX + "DatatypeProperty";
	public static final String SymmetricProperty = PREFIX + "SymmetricProperty";
	public static final String TransitiveProperty = PREFIX + "TransitiveProperty";
	public static final String DeprecatedProperty = PREFIX + "DeprecatedProperty";
	public static final String AnnotationProperty = PREFIX + "AnnotationProperty";
	public static final String Restriction = PREFIX + "Restriction";
	public static final String Class = PREFIX + "Class";
	public static final String OntologyProperty = PREFIX + "OntologyProperty";
	public static final String ObjectProperty = PREFIX + "ObjectProperty";
	public static final String FunctionalProperty = PREFIX + "FunctionalProperty";
	public static final String InverseFunctionalProperty = PREFIX + "InverseFunctionalProperty";
	public static final String Nothing = PREFIX + "Nothing";
	


}
