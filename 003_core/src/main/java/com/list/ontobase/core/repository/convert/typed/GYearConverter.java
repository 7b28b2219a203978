/*
 * Encodes xsd:gYear literals as byte keys and decodes them into literal nodes. toNormalize stores
 * the toString text of a parsed XSDDateTime, or a String indexing value unchanged, after a type
 * byte. toByte stores the lexical form with any language tag. toNode reads the text back, turns
 * the type byte into a datatype through the DatatypeManager, and splits a tag off at the last '@'.
 */
package com.list.ontobase.core.repository.convert.typed;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.util.array.ByteArrayUtil;

/**
 * <p>
 * Only using <code>GYearConverter</code> to converter <code>xsd:gYear</code> to
 * Internal Indexing in JUJO System.
 * </p>
 * Notice that, <em>xsd:gYear</em> map to XSDDateTime
 * {@link com.hp.hpl.jena.datatypes.xsd.XSDDateTime}
 */
public class GYearConverter implements NodeConverter {
    /**
     * Only toNode reads this, to map the leading type byte to an RDF datatype.
     */
    private DatatypeManager dm;

    public GYearConverter(DatatypeManager dm) {
        this.dm = dm;
    }

    @Override
    public byte[] toNormalize(byte type, Node node) throws CoreException {

        Object idxValue = node.getIndexingValue();
        if (idxValue instanceof XSDDateTime) {
            XSDDateTime lex = (XSDDateTime)idxValue;
            // The key is XSDDateTime.toString of the parsed value, not the text as written.
            String str = lex.toString();
            // Two bytes are reserved per character after the type byte, so a 4-character year text
            // takes 9 bytes.
            byte[] ret = new byte[str.length() * 2 + 1];
            ret[0] = type;
            ByteArrayUtil.writeString(ret, 1, str);
            return ret;
        } else if (idxValue instanceof String) {
            String lex = (String)idxValue;
            byte[] ret = new byte[lex.length() * 2 + 1];
            ret[0] = type;
            ByteArrayUtil.writeString(ret, 1, lex);

            return ret;
        } else {
            // Any other indexing-value class, including a null value, is refused with code 30305.
            throw new CoreException(30305);
        }
    }

    @Override
    public byte[] toByte(byte type, Node node) throws CoreException {
        String lex = node.getLiteralLexicalForm();
        String lang = node.getLiteralLanguage();
        // A non-empty language tag is appended after '@'; an empty or null tag adds nothing.
        if ((lang != null) && (!lang.equals(""))) {
            lex += ("@" + lang);
        }
        byte[] ret = new byte[lex.length() * 2 + 1];
        ret[0] = type;
        ByteArrayUtil.writeString(ret, 1, lex);

        return ret;
    }

    @Override
    public Node toNode(byte[] data, int off, int len) throws CoreException {
        byte type = data[off];
        // len counts the type byte, so the text spans len - 1 bytes starting at off + 1.
        String lex = ByteArrayUtil.readString(data, off + 1, len - 1);
        RDFDatatype dtype = dm.getRDFDatatypeByType(type);
        // The last '@' separates a tag, so text ending in "@en" yields tag "en" and the text
        // before it; with no '@' the tag is null.
        int i = lex.lastIndexOf('@');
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
