/*
 * Turns xsd:decimal-family literals into byte keys and rebuilds literal nodes from stored bytes.
 * toNormalize encodes the parsed indexing value with a layout chosen by its Java class, while
 * toByte stores the lexical form plus any language tag. Both put the caller's type byte first.
 * toNode reads that byte back, asks the DatatypeManager for the matching RDF datatype, and splits
 * the text at the last '@' to recover a language tag.
 */
package com.list.ontobase.core.repository.convert.typed;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.util.array.ByteArrayUtil;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * <p>
 * Only using <code>DecimalConverter</code> to converter <code>xsd:Decimal</code> to
 * internal indexing in JUJO System.
 * </p>
 * Notice that, <em>xsd:Integer</em> map to {@link java.math.BigInteger};
 * <em>xsd:Decimal</em> map to {@link java.math.BigDecimal};
 * <em>xsd:Long</em> map to {@link java.lang.Long};
 * <em>xsd:Int</em> map to {@link java.lang.Integer}.
 */

public class DecimalConverter implements NodeConverter {

    /**
     * Maps a stored type byte to its RDF datatype; only toNode reads it.
     */
    private DatatypeManager dm;

    public DecimalConverter(DatatypeManager dm) {
        this.dm = dm;
    }

    @Override
    public byte[] toNormalize(byte type, Node node) throws CoreException {
        Object idxValue = node.getIndexingValue();
        if (idxValue instanceof Integer) {
            Integer value = (Integer)idxValue;
            // Type byte plus four int bytes, so every Integer key is exactly five bytes long.
            byte[] ret = new byte[5];
            ret[0] = type;
            ByteArrayUtil.writeInt(ret, 1, value);

            return ret;
        } else if (idxValue instanceof BigDecimal) {
            BigDecimal value = (BigDecimal)idxValue;
            // Engineering notation keeps exponents a multiple of three: unscaled 15 with scale -3
            // gives "15E+3" instead of "1.5E+4".
            String lex = value.toEngineeringString();
            // Two bytes are reserved per character after the type byte, so "15E+3" (5 characters)
            // needs 11 bytes.
            byte[] ret = new byte[lex.length() * 2 + 1];
            ret[0] = type;
            ByteArrayUtil.writeString(ret, 1, lex);

            return ret;
        } else if (idxValue instanceof BigInteger) {
            BigInteger value = (BigInteger)idxValue;
            // Big-endian two's-complement bytes, so the key length grows with magnitude; 255 gives
            // {0x00, 0xFF} and a 3-byte key.
            byte[] lex = value.toByteArray();
            byte[] ret = new byte[lex.length + 1];
            ret[0] = type;
            System.arraycopy(lex, 0, ret, 1, lex.length);

            return ret;
        } else if (idxValue instanceof Long) {
            Long value = (Long)idxValue;
            // Type byte plus eight long bytes, nine in all.
            byte[] ret = new byte[9];
            ret[0] = type;
            ByteArrayUtil.writeLong(ret, 1, value);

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
        // Stores the literal text as written, not the parsed value that toNormalize uses.
        String lex = node.getLiteralLexicalForm();
        String lang = node.getLiteralLanguage();
        if ((lang != null) && (!lang.equals(""))) {
            // A non-empty tag is appended after '@', so "12" tagged "en" becomes "12@en"; an empty
            // tag adds nothing.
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
        // The last '@' marks the tag: "12@en" yields lexical "12" and language "en"; with no '@'
        // the language is null.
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
