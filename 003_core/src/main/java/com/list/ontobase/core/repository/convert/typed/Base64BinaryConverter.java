/*
 * Converts base64Binary-style literals to byte records and back, using DatatypeManager to map the
 * leading type byte to an RDF datatype. toNormalize stores the raw bytes when the indexing value
 * is a byte[], falls back to its text when it is a String, and rejects any other value with
 * CoreException. toByte stores the lexical form plus any '@'-appended language tag, and toNode
 * reverses that split.
 */
package com.list.ontobase.core.repository.convert.typed;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.util.array.ByteArrayUtil;

public class Base64BinaryConverter implements NodeConverter {

    private DatatypeManager dm;

    public Base64BinaryConverter(DatatypeManager dm) {
        this.dm = dm;
    }

    @Override
    public byte[] toNormalize(byte type, Node node) throws CoreException {
        Object idxValue = node.getIndexingValue();

        if (idxValue instanceof byte[]) {
            byte[] lex = (byte[]) idxValue;
            // Raw bytes are copied one for one after the type byte, so a 3-byte value yields a
            // 4-byte record.
            byte[] ret = new byte[lex.length + 1];
            ret[0] = type;
            System.arraycopy(lex, 0, ret, 1, lex.length);
            return ret;
        } else if (idxValue instanceof String) {
            String lex = (String) idxValue;
            byte[] ret = new byte[lex.length() * 2 + 1];
            ret[0] = type;
            ByteArrayUtil.writeString(ret, 1, lex);
            return ret;
        } else {
            throw new CoreException(30305);
        }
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
        // The base64 alphabet has no '@', so the last '@' can only be an appended tag: "AAAA@en"
        // splits into "AAAA" and "en".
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
