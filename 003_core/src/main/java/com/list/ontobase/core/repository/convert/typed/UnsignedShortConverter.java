/*
 * Converts unsignedShort literals between Jena nodes and byte arrays led by the caller's type
 * code. toNormalize writes an Integer indexing value with writeInt and a String one as text, and
 * rejects other types. toByte stores the lexical form with any '@lang' suffix. toNode rebuilds a
 * literal from that layout, using the datatype the DatatypeManager maps to the type code.
 */
package com.list.ontobase.core.repository.convert.typed;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.util.array.ByteArrayUtil;

public class UnsignedShortConverter implements NodeConverter {
    private DatatypeManager dm;

    public UnsignedShortConverter(DatatypeManager dm)
    {
        this.dm = dm;
    }

    @Override
    public byte[] toNormalize(byte type, Node node) throws CoreException {
        byte[] ret;

        Object idxValue = node.getIndexingValue();

        // An Integer is written with writeInt, so the key is 1 + 4 = 5 bytes.
        if (idxValue instanceof Integer) {
            Integer value = (Integer) idxValue;
            ret = new byte[1 + 4];
            ret[0] = type;
            ByteArrayUtil.writeInt(ret, 1, value);
            return ret;
        } else if (idxValue instanceof String) {
            String lex = (String) idxValue;
            ret = new byte[1 + lex.length() * 2];
            ret[0] = type;
            ByteArrayUtil.writeString(ret, 1, lex);
            return ret;
        } else {
            // Types other than Integer and String are rejected.
            throw new CoreException(30305);
        }
    }

    @Override
    public byte[] toByte(byte type, Node node) throws CoreException {
        String lex = node.getLiteralLexicalForm();
        String lang = node.getLiteralLanguage();

        // An empty language tag adds no '@', so the stored text is just the lexical form.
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
        // For example, stored text "65535" has no '@' and becomes a literal with no language tag.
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
