/*
 * Turns string literal nodes into byte arrays that start with the caller's type byte, and turns
 * them back into nodes. toNormalize casts the Jena indexing value straight to String and writes it
 * as text, so a value of any other non-null class throws ClassCastException. toByte writes the
 * lexical form with any language tag appended after '@'. toNode reads that text back and maps the
 * type byte to an RDFDatatype through the DatatypeManager.
 */
package com.list.ontobase.core.repository.convert.typed;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.util.array.ByteArrayUtil;

public class StringConverter implements NodeConverter
{
    private DatatypeManager dm;

    public StringConverter(DatatypeManager dm)
    {
        this.dm = dm;
    }

    public byte[] toNormalize(byte type, Node node) throws CoreException
    {
        String idxValue = (String) node.getIndexingValue();
        // One type byte plus two bytes per character, so "abc" needs 7 bytes.
        byte[] ret = new byte[1 + idxValue.length() * 2];
        ret[0] = type;
        ByteArrayUtil.writeString(ret, 1, idxValue);
        return ret;
    }

    public byte[] toByte(byte type, Node node) throws CoreException
    {
        String lex = node.getLiteralLexicalForm();
        String lang = node.getLiteralLanguage();
        if ((lang != null) && (!lang.equals("")))
        {
            lex += "@" + lang;
        }
        // Lexical "hi" with tag "en" becomes "hi@en", which takes 1 + 5*2 = 11 bytes.
        byte[] ret = new byte[1 + lex.length() * 2];
        ret[0] = type;
        ByteArrayUtil.writeString(ret, 1, lex);
        return ret;
    }

    /**
     * A typed literal has no language tag, so the stored text is the whole lexical form and an
     * '@' in it is kept.
     */
    public Node toNode(byte[] data, int off, int len) throws CoreException
    {
        byte type = data[off];
        // The text starts just after the type byte and spans len - 1 bytes.
        String lex = ByteArrayUtil.readString(data, off + 1, len - 1);
        RDFDatatype dtype = dm.getRDFDatatypeByType(type);
        int at = -1;
        if (at != -1)
        {
            int end = lex.length();
            String _lex = lex.substring(0, at);
            String lang = lex.substring(at + 1, end);
            return Node.createLiteral(_lex, lang, dtype);
        }
        return Node.createLiteral(lex, null, dtype);
    }
}
