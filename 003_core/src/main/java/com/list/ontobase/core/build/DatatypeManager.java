/*
 * Keeps a two-way map between datatype URIs and one-byte NodeType codes. It is seeded with the XSD
 * built-ins and the XMLLiteral type, then with the custom entries saved by DatatypeManagerFile.
 * NodeType adds new custom codes from TYPED_CUSTOM upward at run time. flush writes those custom
 * codes back to the file, and clear removes them from both memory and the file. After close the
 * fields are null, so the instance cannot be used again.
 */
package com.list.ontobase.core.build;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.TypeMapper;
import com.hp.hpl.jena.vocabulary.RDF;
import com.list.ontobase.core.common.CoreException;

import java.util.HashMap;

public class DatatypeManager {
    
    private HashMap<String, Byte> uriToTypeMap;
    private HashMap<Byte, String> typeToURIMap;
    private TypeMapper mapper;
    
    private DatatypeManagerFile file;
    
    public DatatypeManager(DatatypeManagerFile file) throws CoreException
    {
        this.file = file;
        
        this.mapper = TypeMapper.getInstance();
        this.uriToTypeMap = new HashMap<String, Byte>();
        this.typeToURIMap = new HashMap<Byte, String>();
        
        // The namespace has no trailing '#', so each built-in below appends "#name" to form the
        // full datatype URI.
        String XSD = "http://www.w3.org/2001/XMLSchema";

        this.loadBuiltIn(XSD+"#anyURI", NodeType.TYPED_ANYURI);
        this.loadBuiltIn(XSD+"#base64Binary", NodeType.TYPED_BASE64BINARY);
        this.loadBuiltIn(XSD+"#boolean", NodeType.TYPED_BOOLEAN);
        this.loadBuiltIn(XSD+"#byte", NodeType.TYPED_BYTE);
        this.loadBuiltIn(XSD+"#date", NodeType.TYPED_DATE);
        this.loadBuiltIn(XSD+"#dateTime", NodeType.TYPED_DATETIME);
        this.loadBuiltIn(XSD+"#decimal", NodeType.TYPED_DECIMAL);
        this.loadBuiltIn(XSD+"#double", NodeType.TYPED_DOUBLE);
        this.loadBuiltIn(XSD+"#duration", NodeType.TYPED_DURATION);
        this.loadBuiltIn(XSD+"#float", NodeType.TYPED_FLOAT);
        this.loadBuiltIn(XSD+"#gDay", NodeType.TYPED_GDAY);
        this.loadBuiltIn(XSD+"#gMonth", NodeType.TYPED_GMONTH);
        this.loadBuiltIn(XSD+"#gMonthDay", NodeType.TYPED_GMONTHDAY);
        this.loadBuiltIn(XSD+"#gYear", NodeType.TYPED_GYEAR);
        this.loadBuiltIn(XSD+"#gYearMonth", NodeType.TYPED_GYEARMONTH);
        this.loadBuiltIn(XSD+"#hexBinary", NodeType.TYPED_HEXBINARY);
        this.loadBuiltIn(XSD+"#int", NodeType.TYPED_INT);
        this.loadBuiltIn(XSD+"#integer", NodeType.TYPED_INTEGER);
        this.loadBuiltIn(XSD+"#language", NodeType.TYPED_LANGUAGE);
        this.loadBuiltIn(XSD+"#long", NodeType.TYPED_LONG);
        this.loadBuiltIn(XSD+"#Name", NodeType.TYPED_NAME);
        this.loadBuiltIn(XSD+"#NCName", NodeType.TYPED_NCNAME);
        this.loadBuiltIn(XSD+"#negativeInteger", NodeType.TYPED_NEGATIVEINTEGER);
        this.loadBuiltIn(XSD+"#NMTOKEN", NodeType.TYPED_NMTOKEN);
        this.loadBuiltIn(XSD+"#nonNegativeInteger", NodeType.TYPED_NONNEGATIVEINTEGER);
        this.loadBuiltIn(XSD+"#nonPositiveInteger", NodeType.TYPED_NONPOSITIVEINTEGER);
        this.loadBuiltIn(XSD+"#normalizedString", NodeType.TYPED_NORMALIZEDSTRING);
        this.loadBuiltIn(XSD+"#positiveInteger", NodeType.TYPED_POSITIVEINTEGER);
        this.loadBuiltIn(XSD+"#short", NodeType.TYPED_SHORT);
        this.loadBuiltIn(XSD+"#string", NodeType.TYPED_STRING);
        this.loadBuiltIn(XSD+"#time", NodeType.TYPED_TIME);
        this.loadBuiltIn(XSD+"#token", NodeType.TYPED_TOKEN);
        this.loadBuiltIn(XSD+"#unsignedByte", NodeType.TYPED_UNSIGNEDBYTE);
        this.loadBuiltIn(XSD+"#unsignedInt", NodeType.TYPED_UNSIGNEDINT);
        this.loadBuiltIn(XSD+"#unsignedLong", NodeType.TYPED_UNSIGNEDLONG);
        this.loadBuiltIn(XSD+"#unsignedShort", NodeType.TYPED_UNSIGNEDSHORT);
        
        this.loadBuiltIn(XSD+"#ID", NodeType.TYPED_ID);
        this.loadBuiltIn(XSD+"#QName", NodeType.TYPED_QNAME);
        this.loadBuiltIn(XSD+"#NOTATION", NodeType.TYPED_NOTATION);
        this.loadBuiltIn(XSD+"#IDREF", NodeType.TYPED_IDREF);
        this.loadBuiltIn(XSD+"#ENTITY", NodeType.TYPED_ENTITY);
        
        this.loadBuiltIn(RDF.getURI()+"#"+"XMLLiteral", NodeType.PLAIN_XML);
        
        // The file is read only after the built-ins are in place, because load calls back into
        // loadBuiltIn for each saved record, adding custom codes on top of the seeded ones.
        file.load(this);
    }
    
    /**
     * Writes both directions. Registering a URI or code that already exists replaces the entry in
     * that map, while the entry in the other map stays as it was.
     */
    public void loadBuiltIn(String uri, byte type)throws CoreException
    {
        Byte byteType = type;
        
        this.uriToTypeMap.put(uri, byteType);
        this.typeToURIMap.put(byteType, uri);
    }
    
    /**
     * Returns null for an unregistered URI; NodeType.getNodeType treats that null as the signal to
     * assign a new custom code.
     */
    public Byte getTypeByURI(String uri)
    {
        return this.uriToTypeMap.get(uri);
    }

    public String getURIByType(byte type)
    {
        Byte byteType = type;
        return this.typeToURIMap.get(byteType);
    }
    
    /**
     * Jena's getSafeTypeByName creates and registers a datatype for an unknown name instead of
     * returning null.
     */
    public RDFDatatype getRDFDatatypeByURI(String uri)
    {
        return this.mapper.getSafeTypeByName(uri);
    }
    
    public RDFDatatype getRDFDatatypeByType(byte type)
    {
        return this.mapper.getSafeTypeByName(getURIByType(type));
    }
    
    /**
     * Walks codes upward from TYPED_CUSTOM and stops at the first code with no URI, so it depends
     * on custom codes being contiguous. Built-in entries are kept, and the backing file is then
     * emptied.
     */
    public void clear() throws CoreException {
        for(byte type=NodeType.TYPED_CUSTOM; true; type++){
            String uri = this.getURIByType(type);
            if(uri == null)break;
            
            this.uriToTypeMap.remove(uri);
            // The byte autoboxes to Byte here, which matches the map's key type, so the entry is
            // actually removed.
            this.typeToURIMap.remove(type);
        }
        
        this.file.clear();
    }
    
    /**
     * Rewrites the file from scratch: clear it, append each custom mapping in code order, then
     * write the header. With 0x70 and 0x71 registered, the file ends up with two records and a
     * count of 2.
     */
    public void flush() throws CoreException
    {
        file.clear();
        for(byte type=NodeType.TYPED_CUSTOM; true; type++){
            String uri = this.getURIByType(type);
            if(uri == null)break;
            
            file.add(uri, type);
        }
        file.flush();
    }
    
    public void close() throws CoreException{
        file.close();
        
        this.uriToTypeMap = null;
        this.typeToURIMap = null;
        this.mapper = null;
        this.file = null;
    }
}
