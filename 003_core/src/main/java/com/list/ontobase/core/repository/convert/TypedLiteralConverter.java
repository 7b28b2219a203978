/*
 * Stores typed literals as a type byte plus a string, and rebuilds them with the datatype that
 * DatatypeManager registers for that byte. toNormalize writes the string form of the node's
 * indexing value, while toByte writes the literal's lexical form, so the two byte arrays can
 * differ for the same node.
 */
package com.list.ontobase.core.repository.convert;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.util.array.ByteArrayUtil;

public class TypedLiteralConverter implements NodeConverter {
	private DatatypeManager dm;

	public TypedLiteralConverter(DatatypeManager dm) {
		this.dm = dm;
	}

	@Override
	public byte[] toNormalize(byte type, Node node) throws CoreException {
		Object lex = node.getIndexingValue();

		String str = lex.toString();
		byte[] ret = new byte[str.length() * 2 + 1];
		ret[0] = type;
		ByteArrayUtil.writeString(ret, 1, str);
		return ret;
	}

	@Override
	public byte[] toByte(byte type, Node node) throws CoreException {
		// Only the lexical form is stored, and toNode turns exactly that text back into a literal.
		String lex = node.getLiteralLexicalForm();

		byte[] ret = new byte[lex.length() * 2 + 1];
		ret[0] = type;
		ByteArrayUtil.writeString(ret, 1, lex);
		return ret;
	}

	@Override
	public Node toNode(byte[] data, int off, int len) throws CoreException {
		byte type = data[off];
		String lex = ByteArrayUtil.readString(data, off + 1, len - 1);
		// The type byte at off is the key for the datatype lookup, so it must match the byte
		// passed to the encoder.
		RDFDatatype dtype = dm.getRDFDatatypeByType(type);

		// toByte stores no language tag, so the stored text is the whole lexical form and a
		// '@' in it is not taken as a language separator.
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
