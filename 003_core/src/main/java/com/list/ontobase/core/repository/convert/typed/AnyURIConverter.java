package com.list.ontobase.core.repository.convert.typed;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.util.array.ByteArrayUtil;

public class AnyURIConverter implements NodeConverter {

    private DatatypeManager dm;

    public AnyURIConverter(DatatypeManager dm) {
        this.dm = dm;
    }

    @Override
    public byte[] toNormalize(byte type, Node node) throws CoreException {
        // The indexing value is cast to String, so a non-String value here throws
        // ClassCastException.
        String idxValue = (String) node.getIndexingValue();

        byte[] ret = new byte[idxValue.length() * 2 + 1];
        ret[0] = type;

        ByteArrayUtil.writeString(ret, 1, idxValue);
        return ret;

    }

    @Override
    public byte[] toByte(byte type, Node node) throws CoreException {
        String lex = node.getLiteralLexicalForm();
        String lang = node.getLiteralLanguage();
        // A non-empty language tag is appended after '@'; a typed literal has none, so nothing is
        // added.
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
        // A typed literal has no language tag, so the stored text is the whole lexical form and an
        // '@' in it is kept.
        int i = -1;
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
