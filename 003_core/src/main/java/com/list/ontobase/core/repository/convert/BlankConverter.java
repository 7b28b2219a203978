/*
 * Turns blank nodes into byte records and back: one type byte followed by the node's label as a
 * string, and toNode rebuilds an anonymous node from that label; toNormalize and toByte give
 * identical bytes.
 */
package com.list.ontobase.core.repository.convert;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.util.array.ByteArrayUtil;

public class BlankConverter implements NodeConverter {

	@Override
	public byte[] toNormalize(byte type, Node node) throws CoreException {
		return toByte(type, node);
	}

	@Override
	public byte[] toByte(byte type, Node node) throws CoreException {
		String lex = node.getBlankNodeLabel();

		// Sized for two bytes per char plus the type byte, so a label "b1" needs a 5-byte array.
		byte[] ret = new byte[lex.length() * 2 + 1];
		ret[0] = type;
		ByteArrayUtil.writeString(ret, 1, lex);
		return ret;
	}

	@Override
	public Node toNode(byte[] data, int off, int len) throws CoreException {
		String lex = ByteArrayUtil.readString(data, off + 1, len - 1);

		return Node.createAnon(AnonId.create(lex));
	}

}
