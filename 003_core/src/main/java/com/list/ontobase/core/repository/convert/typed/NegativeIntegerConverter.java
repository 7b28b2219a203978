/*
 * Turns literal nodes into byte arrays that start with the caller's type byte, and turns them back
 * into nodes. toNormalize builds an index key whose layout depends on the Java class of the node's
 * Jena indexing value. toByte stores the lexical form, plus any language tag, as text. toNode
 * reads only the toByte layout and maps the leading type byte back to an RDFDatatype through the
 * DatatypeManager.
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

public class NegativeIntegerConverter implements NodeConverter
{
    private DatatypeManager dm;

    public NegativeIntegerConverter(DatatypeManager dm)
    {
        this.dm = dm;
    }

    /**
     * Classes are tested in this order: Integer, BigDecimal, BigInteger, Long, String. An Integer
     * key is always 5 bytes and a Long key 9; null or any other class reaches the CoreException.
     */
    public byte[] toNormalize(byte type, Node node) throws CoreException
    {
        Object idxValue = node.getIndexingValue();
        if(idxValue instanceof Integer)
        {
            Integer value = (Integer)idxValue;
            byte[] ret = new byte[5];
            ret[0] = type;
            ByteArrayUtil.writeInt(ret, 1, value);
            return ret;
        }
        if(idxValue instanceof BigDecimal)
        {
            BigDecimal value = (BigDecimal)idxValue;
            // Engineering notation keeps the exponent a multiple of three, so unscaled 15 with
            // scale -3 gives "15E+3", an 11-byte key.
            String lex = value.toEngineeringString();
            byte[] ret = new byte[1 + lex.length() * 2];
            ret[0] = type;
            ByteArrayUtil.writeString(ret, 1, lex);
            return ret;
        }
        if(idxValue instanceof BigInteger)
        {
            BigInteger value = (BigInteger)idxValue;
            // Minimal two's-complement big-endian bytes: -129 gives {0xFF, 0x7F}, so the key is 3
            // bytes.
            byte[] lex = value.toByteArray();
            byte[] ret = new byte[lex.length + 1];
            ret[0] = type;
            System.arraycopy(lex, 0, ret, 1, lex.length);
            return ret;
        }
        if(idxValue instanceof Long)
        {
            Long value = (Long)idxValue;
            byte[] ret = new byte[9];
            ret[0] = type;
            ByteArrayUtil.writeLong(ret, 1, value);
            return ret;
        }
        if(idxValue instanceof String)
        {
            String lex = (String)idxValue;
            byte[] ret = new byte[1 + lex.length() * 2];
            ret[0] = type;
            ByteArrayUtil.writeString(ret, 1, lex);
            return ret;
        }

        // indexing value of an unsupported type
        throw new CoreException(30305);
    }

    public byte[] toByte(byte type, Node node) throws CoreException
    {
        // Lexical "5" with tag "en" is stored as "5@en", which takes 1 + 4*2 = 9 bytes; a null or
        // empty tag adds nothing.
        String lex = node.getLiteralLexicalForm();
        String lang = node.getLiteralLanguage();
        if((lang != null) && (!lang.equals("")))
            lex += "@" + lang;
        byte[] ret = new byte[1 + lex.length() * 2];
        ret[0] = type;
        ByteArrayUtil.writeString(ret, 1, lex);
        return ret;
    }

    public Node toNode(byte[] data, int off, int len) throws CoreException
    {
        byte type = data[off];
        String lex = ByteArrayUtil.readString(data, off + 1, len - 1);
        RDFDatatype dtype = dm.getRDFDatatypeByType(type);
        // Splits at the last '@', so "5@en" gives lexical "5" and language "en"; text with no '@'
        // gets no language.
        int at = lex.lastIndexOf('@');
        if(at != -1)
        {
            int end = lex.length();
            String _lex = lex.substring(0, at);
            String lang = lex.substring(at + 1, end);
            return Node.createLiteral(_lex, lang, dtype);
        }
        return Node.createLiteral(lex, null, dtype);
    }
}
