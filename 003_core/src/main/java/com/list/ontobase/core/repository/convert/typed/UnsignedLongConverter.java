/*
 * Converts unsignedLong literals between Jena nodes and byte arrays led by the caller's type code.
 * toNormalize picks an encoding by the Java type of the indexing value: fixed width for Integer
 * and Long, engineering-notation text for BigDecimal, two's-complement bytes for BigInteger and
 * raw text for String. toByte stores the lexical form with any '@lang' suffix. toNode rebuilds a
 * literal from that layout using the datatype mapped to the type code.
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

public class UnsignedLongConverter implements NodeConverter {
    private DatatypeManager dm;

    public UnsignedLongConverter(DatatypeManager dm)
    {
        this.dm = dm;
    }

    @Override
    public byte[] toNormalize(byte type, Node node) throws CoreException {
        byte[] ret;

        Object idxValue = node.getIndexingValue();

        if (idxValue instanceof Integer) {
            Integer value = (Integer) idxValue;
            ret = new byte[1 + 4];
            ret[0] = type;
            ByteArrayUtil.writeInt(ret, 1, value);
            return ret;
        } else if (idxValue instanceof BigDecimal) {
            BigDecimal value = (BigDecimal) idxValue;
            // Engineering notation keeps exponents at multiples of three, so new
            // BigDecimal("1E+4") gives "10E+3", stored as 1 + 5*2 = 11 bytes.
            String lex = value.toEngineeringString();
            ret = new byte[1 + 2*lex.length()];
            ret[0] = type;
            ByteArrayUtil.writeString(ret, 1, lex);
            return ret;
        } else if (idxValue instanceof BigInteger) {
            BigInteger value = (BigInteger) idxValue;
            // toByteArray is big-endian two's complement with a sign bit, so 2^64 - 1 takes nine
            // bytes (a leading zero byte) and the key is 1 + 9 = 10 bytes.
            byte[] bytes = value.toByteArray();
            ret = new byte[1 + bytes.length];
            ret[0] = type;

            System.arraycopy(bytes, 0, ret, 1, bytes.length);

            return ret;
        } else if (idxValue instanceof Long) {
            Long value = (Long) idxValue;
            ret = new byte[1 + 8];
            ret[0] = type;
            ByteArrayUtil.writeLong(ret, 1, value);
            return ret;
        } else if (idxValue instanceof String) {
            String lex = (String) idxValue;
            ret = new byte[1 + lex.length() * 2];
            ret[0] = type;
            ByteArrayUtil.writeString(ret, 1, lex);
            return ret;
        } else {
            // Any other value type is rejected.
            throw new CoreException(30305);
        }
    }

    @Override
    public byte[] toByte(byte type, Node node) throws CoreException {
        String lex = node.getLiteralLexicalForm();
        String lang = node.getLiteralLanguage();

        if (lang != null && !lang.equals("")) {
            lex = lex + '@' + lang;
        }
        // Two bytes per char: "18446744073709551615" has 20 chars, so it takes 1 + 20*2 = 41
        // bytes.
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
