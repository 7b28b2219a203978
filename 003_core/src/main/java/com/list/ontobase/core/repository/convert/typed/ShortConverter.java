/*
 * Turns literal nodes into byte arrays that start with the caller's type byte, and turns them back
 * into nodes. toNormalize accepts only an Integer indexing value, written through writeShort, or a
 * String, written as text. toByte stores the lexical form with any language tag appended after
 * '@'. toNode reads that text, splits off the tag and maps the type byte to an RDFDatatype through
 * the DatatypeManager.
 */
package com.list.ontobase.core.repository.convert.typed;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.util.array.ByteArrayUtil;

public class ShortConverter implements NodeConverter
{
    private DatatypeManager dm;

    public ShortConverter(DatatypeManager dm)
    {
        this.dm = dm;
    }

    public byte[] toNormalize(byte type, Node node) throws CoreException
    {
        // Only Integer and String indexing values are handled; null or any other class reaches the
        // CoreException.
        Object idxValue = node.getIndexingValue();
        if(idxValue instanceof Integer)
        {
            Integer value = (Integer)idxValue;
            // One type byte plus two bytes for the value passed to writeShort, so every Integer
            // key is 3 bytes.
            byte[] ret = new byte[3];
            ret[0] = type;
            ByteArrayUtil.writeShort(ret, 1, value);
            return ret;
        }
        if(idxValue instanceof String)
        {
            String lex = (String)idxValue;
            // One type byte plus two bytes per character.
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
        // Lexical "7" with tag "en" is stored as "7@en", which takes 9 bytes; a null or empty tag
        // adds nothing.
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
        // Splits at the last '@', so "7@en" gives lexical "7" and language "en".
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
