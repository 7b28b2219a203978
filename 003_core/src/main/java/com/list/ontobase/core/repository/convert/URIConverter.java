/*
 * Encodes URI nodes as a type byte followed by the URI string, and decodes them with
 * Node.createURI. toByte passes the URI through PrefixMappingManager.expandPrefix when any mapping
 * exists, and toNode does no reverse step, so decoding returns the expanded text.
 */
package com.list.ontobase.core.repository.convert;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeConverter;
import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.core.util.array.ByteArrayUtil;

public class URIConverter implements NodeConverter {
	private PrefixMappingManager prefix;

	public URIConverter(PrefixMappingManager prefix) {
		this.prefix = prefix;
	}

	@Override
	public byte[] toNormalize(byte type, Node node) throws CoreException {
		return toByte(type, node);
	}

	@Override
	public byte[] toByte(byte type, Node node) throws CoreException {
		String lex = node.getURI();

		if (prefix.getCount() > 0)
			lex = prefix.expandPrefix(lex);

		byte[] ret = new byte[lex.length() * 2 + 1];
		ret[0] = type;
		ByteArrayUtil.writeString(ret, 1, lex);
		return ret;
	}

	@Override
	public Node toNode(byte[] data, int off, int len) throws CoreException {
		// Skips the type byte by reading len - 1 bytes that start right after off.
		String lex = ByteArrayUtil.readString(data, off + 1, len - 1);
		return Node.createURI(lex);
	}

}
