/*
 * URI constants for XML Schema datatypes, each formed as the namespace PREFIX plus the datatype's
 * local name. A Type suffix is added to each field name, which lets fields such as intType and
 * booleanType exist even though int and boolean are Java keywords. The values are compile-time
 * constants and are inlined wherever they are used.
 */
package com.list.ontobase.core.util.voca;

public class XSD {

	/**
	 * Ends with '#', so appending a local name such as string yields the full datatype URI.
	 */
	public final static String PREFIX = "http://www.w3.org/2001/XMLSchema#";

	/**
	 * Primitive datatypes: string, boolean and the numeric, temporal and binary types follow.
	 */
	public final static String stringType =  PREFIX +  "string";
	public final static String booleanType =  PREFIX +  "boolean";
	public final static String decimalType =  PREFIX + "decimal";
	public final static String floatType =  PREFIX + "float";
	public final static String doubleType =  PREFIX + "double";
	public final static String durationType =  PREFIX + "duration";
	public final static String dataTimeType =  PREFIX + "dateTime";
	public final static String timeType =  PREFIX +  "time";
	public final static String dateType =  PREFIX +  "date";
	public final static String gYearMonthType =  PREFIX +  "gYearMonth";
	public final static String gYearType =  PREFIX +  "gYear";
	public final static String gMonthDayType =  PREFIX +  "gMonthDay";
	public final static String gDayType =  PREFIX +  "gDay";
	public final static String gMonthType = PREFIX +  "gMonth";
	public final static String hexBinaryType =  PREFIX +  "hexBinary";
	public final static String base64BinaryType =  PREFIX +  "base64Binary";
	public final static String anyURIType =  PREFIX +  "anyURI";
	public final static String QNameType =  PREFIX + "QName";
	public final static String NOTATIONType =  PREFIX +  "NOTATION";
	/**
	 * Datatypes derived from string, from normalizedString down to ENTITIES.
	 */
	public final static String normalizedStringType =  PREFIX +  "normalizedString";
	public final static String tokenType =  PREFIX +  "token";
	public final static String languageType =  PREFIX +  "language";
	public final static String NMTOKENType =  PREFIX +  "NMTOKEN";
	public final static String NMTOKENSType =  PREFIX +  "NMTOKENS";
	public final static String NameType =  PREFIX +  "Name";
	public final static String NCNameType =  PREFIX +  "NCName";
	public final static String IDType =   PREFIX +  "ID";
	public final static String IDREFType =  PREFIX + "IDREF";
	public final static String IDREFSType =  PREFIX + "IDREFS";
	public final static String ENTITYType =  PREFIX +  "ENTITY";
	public final static String ENTITIESType  =  PREFIX +  "ENTITIES";
	/**
	 * The integer-derived numeric datatypes follow, including the signed, unsigned and
	 * range-restricted integer kinds.
	 */
	public final static String integerType =  PREFIX +  "integer";
	public final static String nonPositiveIntegerType =  PREFIX + "nonPositiveInteger";
	public final static String negativeIntegerType =  PREFIX +  "negativeInteger";
	public final static String longType =  PREFIX +  "long";
	public final static String intType =  PREFIX +  "int";
	public final static String shortType =  PREFIX +  "short";
	public final static String byteType =  PREFIX +  "byte";
	public final static String nonNegativeIntegerType =  PREFIX + "nonNegativeInteger";
	/**
	 * The unsigned types share the PREFIX with all the others; only the local name differs.
	 */
	public final static String unsignedLongType = PREFIX +  "unsignedLong";
	public final static String unsignedIntType =  PREFIX +  "unsignedInt";
	public final static String unsignedShortType =  PREFIX +  "unsignedShort";
	public final static String unsignedByteType =  PREFIX +  "unsignedByte";
	public final static String positiveIntegerType =  PREFIX + "positiveInteger";


}
