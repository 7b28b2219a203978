/*
 * Maps Jena nodes to one-byte codes: 0x00 for URIs, 0x10 for blank nodes, 0x20–0x22 for plain and
 * XML literals, 0x30–0x59 for XSD datatypes, and 0x70 upward for custom datatypes. Custom codes
 * are handed out on demand and recorded in the DatatypeManager. The is*Type helpers each call
 * getNodeType and test the code against a fixed family, so classifying a literal with an unseen
 * datatype also registers that datatype.
 */
package com.list.ontobase.core.build;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;

public class NodeType {
    
    public static final byte URI = 0x00;
    public static final byte BLANK = 0x10;
    public static final byte PLAIN = 0x20;
    public static final byte PLAIN_HASLANG = 0x21;
    public static final byte PLAIN_XML = 0x22;

    public static final byte TYPED_UNKNOWN = 0x30;
    public static final byte TYPED_ANYURI = 0x31;
    public static final byte TYPED_BASE64BINARY = 0x32;
    public static final byte TYPED_BOOLEAN = 0x33;
    public static final byte TYPED_BYTE = 0x34;
    public static final byte TYPED_DATE = 0x35;
    public static final byte TYPED_DATETIME = 0x36;
    public static final byte TYPED_DECIMAL = 0x37;
    public static final byte TYPED_DOUBLE = 0x38;
    public static final byte TYPED_DURATION = 0x39;
    public static final byte TYPED_FLOAT = 0x3A;
    public static final byte TYPED_GDAY = 0x3B;
    public static final byte TYPED_GMONTH = 0x3C;
    public static final byte TYPED_GMONTHDAY = 0x3D;
    public static final byte TYPED_GYEAR = 0x3E;
    public static final byte TYPED_GYEARMONTH = 0x3F;
    public static final byte TYPED_HEXBINARY = 0x40;
    public static final byte TYPED_INT = 0x41;
    public static final byte TYPED_INTEGER = 0x42;
    public static final byte TYPED_LANGUAGE = 0x43;
    public static final byte TYPED_LONG = 0x44;
    public static final byte TYPED_NAME = 0x45;
    public static final byte TYPED_NCNAME = 0x46;
    public static final byte TYPED_NEGATIVEINTEGER = 0x47;
    public static final byte TYPED_NMTOKEN = 0x48;
    public static final byte TYPED_NONNEGATIVEINTEGER = 0x49;
    public static final byte TYPED_NONPOSITIVEINTEGER = 0x4A;
    public static final byte TYPED_NORMALIZEDSTRING = 0x4B;
    public static final byte TYPED_POSITIVEINTEGER = 0x4C;
    public static final byte TYPED_SHORT = 0x4D;
    public static final byte TYPED_STRING = 0x4E;
    public static final byte TYPED_TIME = 0x4F;
    public static final byte TYPED_TOKEN = 0x50;
    public static final byte TYPED_UNSIGNEDBYTE = 0x51;
    public static final byte TYPED_UNSIGNEDINT = 0x52;
    public static final byte TYPED_UNSIGNEDLONG = 0x53;
    public static final byte TYPED_UNSIGNEDSHORT = 0x54;
    public static final byte TYPED_ID = 0x55;
    public static final byte TYPED_QNAME = 0x56;
    public static final byte TYPED_NOTATION = 0x57;
    public static final byte TYPED_IDREF = 0x58;
    public static final byte TYPED_ENTITY = 0x59;
    
    /**
     * The allocation loop stops before 127, so custom codes run from 0x70 to 0x7E, which is 15
     * values.
     */
    public static final byte TYPED_CUSTOM = 0x70;
    
    /**
     * Returns the lowest code with no URI, keeping custom codes contiguous, which
     * DatatypeManager.clear and flush rely on when they stop at the first gap. It throws once all
     * 15 codes are in use.
     */
    private static byte createCustomNodeType(DatatypeManager dm)throws CoreException
    {
        for(byte type = TYPED_CUSTOM; type != 127; type++){
            String uri = dm.getURIByType(type);
            if(null == uri)return type;
        }
        
        throw new CoreException("Cannot the create custom node type.");
    }
    
    public static byte getNodeType(DatatypeManager dm, Node node)
        throws CoreException
    {
        if(node.isURI())
            return URI;
        else if(node.isBlank())
            return BLANK;
        else if(node.isLiteral())
        {
            String dtURI = node.getLiteralDatatypeURI();
            String lang = node.getLiteralLanguage();
            
            // A literal with no datatype URI is plain; an empty language tag gives PLAIN, while
            // "chat"@fr gives PLAIN_HASLANG.
            if(null == dtURI)
            {
                if(lang.equals(""))
                    return NodeType.PLAIN;
                else
                    return NodeType.PLAIN_HASLANG;
            }
            else{
                
                // XML literals are answered before the datatype map is consulted, so they never
                // use up a custom code.
                if(node.getLiteralIsXML())
                    return PLAIN_XML;
                
                Byte type = dm.getTypeByURI(dtURI);
                
                // An unseen datatype URI gets the next free custom code and is registered at once,
                // so later nodes with that URI reuse it; the first two unseen URIs get 0x70 and
                // 0x71. The mapping is saved only when DatatypeManager.flush runs.
                if(null == type){
                    type = createCustomNodeType(dm);
                    dm.loadBuiltIn(dtURI, type);
                }
                
                return type;
            }
        }
        else
            throw new CoreException(30400);
    }
    
    /**
     * Custom codes and TYPED_UNKNOWN are in none of the families, so they test false in every
     * helper.
     */
    public static boolean isNumericType(DatatypeManager dm, Node node) throws CoreException {
        byte type = getNodeType(dm, node);
        switch (type) {
        case NodeType.TYPED_BYTE:
        case NodeType.TYPED_DECIMAL:
        case NodeType.TYPED_DOUBLE:
        case NodeType.TYPED_FLOAT:
        case NodeType.TYPED_INT:
        case NodeType.TYPED_INTEGER:
        case NodeType.TYPED_LONG:
        case NodeType.TYPED_NEGATIVEINTEGER:
        case NodeType.TYPED_NONNEGATIVEINTEGER:
        case NodeType.TYPED_NONPOSITIVEINTEGER:
        case NodeType.TYPED_POSITIVEINTEGER:
        case NodeType.TYPED_SHORT:
        case NodeType.TYPED_UNSIGNEDBYTE:
        case NodeType.TYPED_UNSIGNEDINT:
        case NodeType.TYPED_UNSIGNEDLONG:
        case NodeType.TYPED_UNSIGNEDSHORT:
            return true;
        default:
            break;
        }
        return false;
    }
    
    /**
     * Besides calendar values, this family includes durations and times.
     */
    public static boolean isDateType(DatatypeManager dm, Node node) throws CoreException {
        byte type = getNodeType(dm, node);
        switch (type) {
        case NodeType.TYPED_DATE:
        case NodeType.TYPED_DATETIME:
        case NodeType.TYPED_DURATION:
        case NodeType.TYPED_GDAY:
        case NodeType.TYPED_GMONTH:
        case NodeType.TYPED_GMONTHDAY:
        case NodeType.TYPED_GYEAR:
        case NodeType.TYPED_GYEARMONTH:
        case NodeType.TYPED_TIME:
            return true;
        default:
            break;
        }
        return false;
    }
    
    public static boolean isBooleanType(DatatypeManager dm, Node node) throws CoreException {
        byte type = getNodeType(dm, node);
        switch (type) {
        case NodeType.TYPED_BOOLEAN:
            return true;
        default:
            break;
        }
        return false;
    }
    
    /**
     * URI and blank codes count as strings here too, not only string-like literals.
     */
    public static boolean isStringType(DatatypeManager dm, Node node) throws CoreException {
        byte type = getNodeType(dm, node);
        switch (type) {
        case NodeType.BLANK:
        case NodeType.PLAIN:
        case NodeType.PLAIN_HASLANG:
        case NodeType.PLAIN_XML:
        case NodeType.URI:
        case NodeType.TYPED_ANYURI:
        case NodeType.TYPED_BASE64BINARY:
        case NodeType.TYPED_HEXBINARY:
        case NodeType.TYPED_LANGUAGE:
        case NodeType.TYPED_NAME:
        case NodeType.TYPED_NCNAME:
        case NodeType.TYPED_NMTOKEN:
        case NodeType.TYPED_NORMALIZEDSTRING:
        case NodeType.TYPED_STRING:
        case NodeType.TYPED_TOKEN:
        case NodeType.TYPED_ID:
        case NodeType.TYPED_QNAME:
        case NodeType.TYPED_NOTATION:
        case NodeType.TYPED_IDREF:
        case NodeType.TYPED_ENTITY:
            return true;
        default:
            break;
        }
        return false;
    }

}
