package com.list.ontobase.core.common.btree;

import com.list.ontobase.core.common.CoreException;

/**
 * Factory for BTreeNodeVariableKey nodes.
 *
 */
public class BTreeNodeVariableKeyFactory implements BTreeNodeFactory {

	private int nodeLen;

	private int valueLen;
	
	private BTreeComparator comparator;

	/**
	 * constructor.
	 *
	 * @param nodeLen
	 *            node byte length.
	 * @param valueLen
	 *            value byte length.
	 */
	public BTreeNodeVariableKeyFactory(int nodeLen, int valueLen) throws CoreException{
		this(nodeLen, valueLen, null);
	}
	
	/**
	 * constructor.
	 *
	 * @param nodeLen
	 *            node byte length.
	 * @param valueLen
	 *            value byte length.
	 * @param comparator
	 *            key comparator, or null for the default one.
	 */
	public BTreeNodeVariableKeyFactory(int nodeLen, 
			int valueLen, BTreeComparator comparator) throws CoreException{
		// This factory demands at least 4096 bytes, which is stricter than the node's own
		// 1024-byte minimum.
		if(nodeLen < 4096)
			throw new CoreException("Size of tree node is too small.");
		this.nodeLen = nodeLen;
		this.valueLen = valueLen;
		this.comparator = comparator;
	}

	public int getSize(){
		return nodeLen;
	}
	
	public BTreeNode create( int id, boolean leaf ) throws CoreException {
		// Inner nodes store 4-byte child ids as values, whatever the leaf value length is.
		if (leaf)
			return new BTreeNodeVariableKey(id, nodeLen, valueLen, leaf, comparator);
		else
			return new BTreeNodeVariableKey(id, nodeLen, 4, leaf, comparator);
	}

	public BTreeNode create( int id, byte[] node ) throws CoreException {
		// Byte 0 of a stored node is its leaf flag, so the value length is chosen from the
		// serialized header.
		if (node[0] == 1)
			return new BTreeNodeVariableKey(id, nodeLen, valueLen, node, comparator);
		else
			return new BTreeNodeVariableKey(id, nodeLen, 4, node, comparator);
	}
}
