/*
 * Converts time literals between Jena nodes and byte arrays whose first byte is the caller's type
 * code. toNormalize builds an index key from the node's indexing value, and toByte stores the
 * lexical form with any language tag appended after '@'. toNode reverses the toByte layout, using
 * the DatatypeManager to map the type code to a datatype.
 */
package com.list.ontobase.core.repository.convert.typed;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.util.array.ByteArrayUtil;

public class TimeConverter implements NodeConverter {
    /**
     * Maps a stored type byte back to its RDF datatype in toNode; the encoding methods do not use
     * it.
     */
    private DatatypeManager dm;

    public TimeConverter(DatatypeManager dm)
    {
        this.dm = dm;
    }

    @Override
    public byte[] toNormalize(byte type, Node node) throws CoreException {
         // The key text is the XSDDateTime's toString form when Jena yields a parsed date-time,
         // and the raw string when it yields a String.
         Object idxValue = node.getIndexingValue();

         if (idxValue instanceof XSDDateTime) {
             XSDDateTime dateTime = (XSDDateTime) idxValue;
             String str = dateTime.toString();
             byte[] ret = new byte[1 + str.length() * 2];
             ret[0] = type;
             ByteArrayUtil.writeString(ret, 1, str);
             return ret;
         } else if (idxValue instanceof String) {
             String lex = (String) idxValue;
             // Two bytes are reserved per char after the type code, so "12:30:00" gives 1 + 8*2 =
             // 17 bytes.
             byte[] ret = new byte[1 + lex.length() * 2];
             ret[0] = type;
             ByteArrayUtil.writeString(ret, 1, lex);
             return ret;
         } else {
             // Any other indexing value type cannot be keyed and is rejected.
             throw new CoreException(30305);
         }
    }

    @Override
    public byte[] toByte(byte type, Node node) throws CoreException {
        String lex = node.getLiteralLexicalForm();
        String lang = node.getLiteralLanguage();

        // An empty language tag is treated like none, so no '@' is appended.
        if (lang != null && !lang.equals("")) {
            lex = lex + '@' + lang;
        }
        byte[] ret = new byte[1 + lex.length() * 2];
        ret[0] = (byte) type;
        ByteArrayUtil.writeString(ret, 1, lex);

        return ret;
    }

    @Override
    public Node toNode(byte[] data, int off, int len) throws CoreException {
        byte type = data[off];
        String lex = ByteArrayUtil.readString(data, off + 1, len - 1);
        RDFDatatype dtype = dm.getRDFDatatypeByType(type);
        // a language tag, if present, follows the last '@'
        int atIndex = lex.lastIndexOf('@');

        if (atIndex != -1) {
            int length = lex.length();
            String lexical = lex.substring(0, atIndex);
            String lang = lex.substring(atIndex + 1, length);

            return Node.createLiteral(lexical, lang, dtype);
         } else {
            return Node.createLiteral(lex, null, dtype);
         }
    }
}
