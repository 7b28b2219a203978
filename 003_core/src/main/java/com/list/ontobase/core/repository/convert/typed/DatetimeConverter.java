/*
 * Converts dateTime literals to byte records and back, with DatatypeManager mapping the leading
 * type byte to a datatype. toNormalize stores the text of an XSDDateTime or String indexing value
 * and throws CoreException for anything else. toByte writes the lexical form, adding an '@' and
 * the tag when a non-empty language is set. toNode reads the text after the type byte and splits
 * at the last '@' to rebuild the literal.
 */
package com.list.ontobase.core.repository.convert.typed;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.util.array.ByteArrayUtil;

public class DatetimeConverter implements NodeConverter {

    private DatatypeManager dm;

    public DatetimeConverter(DatatypeManager dm) {
        this.dm = dm;
    }

    @Override
    public byte[] toNormalize(byte type, Node node) throws CoreException {
        Object idxValue = node.getIndexingValue();

        if (idxValue instanceof XSDDateTime) {
            XSDDateTime lex = (XSDDateTime) idxValue;
            // The XSDDateTime goes in as its toString text, written after the type byte at two
            // bytes per char.
            String str = lex.toString();
            byte[] ret = new byte[str.length() * 2 + 1];
            ret[0] = type;
            ByteArrayUtil.writeString(ret, 1, str);
            return ret;
        } else if (idxValue instanceof String) {
            String lex = (String) idxValue;
            byte[] ret = new byte[lex.length() * 2 + 1];
            ret[0] = type;
            ByteArrayUtil.writeString(ret, 1, lex);
            return ret;
        } else {
            // An indexing value that is neither an XSDDateTime nor a String ends the call with
            // error code 30305.
            throw new CoreException(30305);
        }
    }

    @Override
    public byte[] toByte(byte type, Node node) throws CoreException {
        String lex = node.getLiteralLexicalForm();
        String lang = node.getLiteralLanguage();
        // A null or empty language leaves the lexical form unchanged, so most dateTime records
        // hold just the lexical form.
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
        // dateTime text has no '@', so "2000-01-01T00:00:00" keeps its whole text, and only an
        // appended tag is split off.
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
