/*
 * Encodes literals as a type byte followed by the indexing value's string, and decodes them by
 * type. Type 32 gives a plain literal, 33 splits a language tag at the last '@', and any other
 * type drops the text from the last "^^" on and builds an XML literal. toNormalize and toByte
 * produce the same bytes.
 */
package com.list.ontobase.core.repository.convert;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.util.array.ByteArrayUtil;

public class PlainLiteralConverter implements NodeConverter {

	// type 32: plain literal, type 33: literal with language tag
	@Override
	public byte[] toNormalize(byte type, Node node) throws CoreException {
		String lex = null;
		if (type == 33
				|| type == 32) {
			// For types 32 and 33 the indexing value is cast to String; a value of another class
			// raises ClassCastException.
			lex = (String) node.getIndexingValue();
		} else {
			lex = node.getIndexingValue().toString();
		}

		byte[] ret = new byte[lex.length() * 2 + 1];
		ret[0] = type;
		ByteArrayUtil.writeString(ret, 1, lex);
		return ret;
	}

	@Override
	public byte[] toByte(byte type, Node node) throws CoreException {
		String lex = null;
		if (type == 33
				|| type == 32) {
			lex = (String) node.getIndexingValue();
		} else {
			lex = node.getIndexingValue().toString();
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

		if (type == 32) {
			return Node.createLiteral(lex, "", false);
		} else if (type == 33) {
			// A type-33 record must contain '@': "hi@en" decodes to "hi" with tag "en", while with
			// no '@' substring(0, -1) throws.
			int i = lex.lastIndexOf('@');
			int length = lex.length();
			String le = lex.substring(0, i);
			String lang = lex.substring(i + 1, length);
			return Node.createLiteral(le, lang, false);
		} else {
			int i = lex.lastIndexOf("^^");
			String le = lex.substring(0, i);
			return Node.createLiteral(le, "", true);
		}
	}

}
