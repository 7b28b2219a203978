/*
 * Converts literals of custom datatypes to byte records and back, mapping the leading type byte to
 * a datatype through DatatypeManager. toNormalize stores the lexical text carried in the node's
 * BaseDatatype.TypedValue, toByte stores the lexical form plus any '@'-joined language tag, and
 * toNode splits at the last '@' to rebuild the literal.
 */
package com.list.ontobase.core.repository.convert.typed;

import com.hp.hpl.jena.datatypes.BaseDatatype;
import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.util.array.ByteArrayUtil;

public class CustomTypeCoverter implements NodeConverter {

    private DatatypeManager dm;

    public CustomTypeCoverter(DatatypeManager dm) {
        this.dm = dm;
    }

    @Override
    public byte[] toNormalize(byte type, Node node) throws CoreException {
        // The cast expects the indexing value to be a TypedValue; a value of any other class fails
        // here with ClassCastException, not CoreException.
        BaseDatatype.TypedValue idxValue = (BaseDatatype.TypedValue) node.getIndexingValue();
        String value = idxValue.lexicalValue;
        byte[] ret = new byte[value.length() * 2 + 1];
        ret[0] = type;
        ByteArrayUtil.writeString(ret, 1, value);
        return ret;

    }

    @Override
    public byte[] toByte(byte type, Node node) throws CoreException {
        String lex = node.getLiteralLexicalForm();
        String lang = node.getLiteralLanguage();
        if (lang != null && !lang.equals("")) {
            lex += "@" + lang;
        }
        byte[] ret = new byte[lex.length() * 2 + 1];
        ret[0] = type;
        ByteArrayUtil.writeString(ret, 1, lex);
        return ret;
    }

    @Override
    public Node toNode(byte[] data, int off, int len) throws CoreException {
        byte type = data[off];
        String lex = ByteArrayUtil.readString(data, off + 1, len - 1);
        RDFDatatype dtype = dm.getRDFDatatypeByType(type);
        // Every '@' counts as a separator, so a lexical form "a@b" stored with no tag decodes as
        // "a" tagged "b".
        int i = lex.lastIndexOf('@');
        if (i != -1) {
            int length = lex.length();
            String le = lex.substring(0, i);
            String lang = lex.substring(i + 1, length);
            return Node.createLiteral(le, lang, dtype);
        } else {
            return Node.createLiteral(lex, null, dtype);
        }
    }
}
