package com.list.ontobase.core.repository.convert.typed;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.util.array.ByteArrayUtil;

/**
 * <p>
 * Only using <code>EntityConverter</code> to converter literals whose indexing
 * value is a {@link java.lang.String} to internal indexing in JUJO System.
 * </p>
 */
public class EntityConverter implements NodeConverter {
    private DatatypeManager dm;

    /**
     * Keeps the manager used by toNode to resolve the type byte.
     */
    public EntityConverter(DatatypeManager dm) {
        this.dm = dm;
    }

    /**
     * The indexing value must be a String. Any other class throws ClassCastException instead of
     * CoreException, and a null value fails at length().
     */
    public byte[] toNormalize(byte type, Node node) throws CoreException {

        String idxValue = (String) node.getIndexingValue();
        // Two bytes per char plus the type byte.
        byte[] ret = new byte[idxValue.length() * 2 + 1];
        ret[0] = type;
        ByteArrayUtil.writeString(ret, 1, idxValue);

        return ret;
    }

    @Override
    public byte[] toByte(byte type, Node node) throws CoreException {

        String lex = node.getLiteralLexicalForm();
        String lang = node.getLiteralLanguage();
        if ((lang != null) && (!lang.equals(""))) {
            lex += ("@" + lang);
        }
        byte[] ret = new byte[lex.length() * 2 + 1];
        ret[0] = type;
        ByteArrayUtil.writeString(ret, 1, lex);

        return ret;
    }

    /**
     * Reverses toByte. A typed literal has no language tag, so the stored text is the whole
     * lexical form and an '@' in it is kept.
     */
    @Override
    public Node toNode(byte[] data, int off, int len) throws CoreException {

        byte type = data[off];
        String lex = ByteArrayUtil.readString(data, off + 1, len - 1);
        RDFDatatype dtype = dm.getRDFDatatypeByType(type);
        int i = -1;
        if (i != -1) {
            int index = lex.length();
            String le = lex.substring(0, i);
            String lang = lex.substring(i + 1, index);

            return Node.createLiteral(le, lang, dtype);
        } else {

            return Node.createLiteral(lex, null, dtype);
        }
    }

}
