/*
 * Converts literals of DatatypeManager-registered datatypes into byte records and back. Both
 * encoders write the type byte followed by the string form of the node's indexing value. toNode
 * reads the string past that byte, asks the manager for the datatype registered under the type
 * byte, and splits off a language tag at the last '@'.
 */
package com.list.ontobase.core.repository.convert;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.util.array.ByteArrayUtil;

public class CustomTypeCoverter implements NodeConverter {
	private DatatypeManager dm;

	public CustomTypeCoverter(DatatypeManager dm) {
		this.dm = dm;
	}

	@Override
	public byte[] toNormalize(byte type, Node node) throws CoreException {
		return toByte(type, node);
	}

	@Override
	public byte[] toByte(byte type, Node node) throws CoreException {
		Object lex = node.getIndexingValue();
		String str = lex.toString();
		byte[] ret = new byte[str.length() * 2 + 1];
		ret[0] = type;
		ByteArrayUtil.writeString(ret, 1, str);
		return ret;
	}

	@Override
	public Node toNode(byte[] data, int off, int len) throws CoreException {
		byte type = data[off];
		String lex = ByteArrayUtil.readString(data, off + 1, len - 1);
		RDFDatatype dtype = dm.getRDFDatatypeByType(type);

		// Any '@' counts as a tag separator, so a stored "a@b" decodes to lexical "a" with
		// language "b".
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
