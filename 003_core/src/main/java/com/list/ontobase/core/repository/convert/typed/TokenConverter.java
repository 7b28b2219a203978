/*
 * Converts token literals between Jena nodes and byte arrays led by the caller's type code.
 * toNormalize encodes the indexing value, which it casts to String, and toByte encodes the lexical
 * form plus any '@lang' suffix. toNode rebuilds a literal from the toByte layout, with the
 * datatype the DatatypeManager gives for the type code.
 */
package com.list.ontobase.core.repository.convert.typed;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.util.array.ByteArrayUtil;

public class TokenConverter implements NodeConverter {
    private DatatypeManager dm;

    public TokenConverter(DatatypeManager dm)
    {
        this.dm = dm;
    }

    @Override
    public byte[] toNormalize(byte type, Node node) throws CoreException {
        byte[] ret;
        // The cast throws ClassCastException if the indexing value is not a String; the other
        // converters raise CoreException for such values.
        String idxValue = (String) node.getIndexingValue();

        ret = new byte[1 + idxValue.length() * 2];
        ret[0] = type;
        ByteArrayUtil.writeString(ret, 1, idxValue);

        return ret;
    }

    @Override
    public byte[] toByte(byte type, Node node) throws CoreException {
        String lex = node.getLiteralLexicalForm();
        String lang = node.getLiteralLanguage();

        if (lang != null && !lang.equals("")) {
            lex = lex + '@' + lang;
        }
        // Two bytes per char follow the type code, so "ab@en" takes 1 + 5*2 = 11 bytes.
        byte[] ret = new byte[1 + lex.length() * 2];
        ret[0] = (byte) type;
        ByteArrayUtil.writeString(ret, 1, lex);

        return ret;
    }

    @Override
    public Node toNode(byte[] data, int off, int len) throws CoreException {
        byte type = data[off];
        // The text fills all len - 1 bytes after the type byte.
        String lex = ByteArrayUtil.readString(data, off + 1, len - 1);
        RDFDatatype dtype = dm.getRDFDatatypeByType(type);
        // A typed literal has no language tag, so the stored text is the whole lexical form and an
        // '@' in it is kept.
        int atIndex = -1;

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
