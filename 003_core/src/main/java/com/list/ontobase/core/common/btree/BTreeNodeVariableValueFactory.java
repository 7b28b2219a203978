package com.list.ontobase.core.common.btree;

import com.list.ontobase.core.common.CoreException;

/**
 * Generates BTreeNodes with variable-format values.
 * 
 */
public class BTreeNodeVariableValueFactory implements BTreeNodeFactory {

	private int nodeLen;
	private int keyLen;
	private BTreeComparator comparator;

	/**
	 * Constructs node factory.
	 * 
	 * @param nodeLen
	 *            Node size.
	 * @param keyLen
	 *            Key size.
	 * @throws CoreException
	 */
	public BTreeNodeVariableValueFactory(int nodeLen, int keyLen)
			throws CoreException {
		this(nodeLen, keyLen, null);
	}

	/**
	 * Constructs node factory with user-defined key comparator.
	 * 
	 * @param nodeLen
	 *            Node size.
	 * @param keyLen
	 *            Key size.
	 * @param comparator
	 *            User-defined key comparator.
	 * @throws CoreException
	 */
	public BTreeNodeVariableValueFactory(int nodeLen, int keyLen,
			BTreeComparator comparator) throws CoreException {
		// The factory requires at least 4096 bytes, which is stricter than the node minimum of
		// 1024.
		if (nodeLen < 4096) {
			throw new CoreException("Size of tree node is too small.");
		}
		this.nodeLen = nodeLen;
		this.keyLen = keyLen;
		this.comparator = comparator;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.core.common.btree.BTreeNodeFactory#getSize()
	 */
	public int getSize() {
		return nodeLen;
	}

	/**
	 * Creates an empty node by parameters.
	 * 
	 * @param id
	 *            The node ID.
	 * @param leaf
	 *            Flag that the node is a leaf.
	 * @return The created node.
	 * @throws CoreException
	 */
	public BTreeNode create(int id, boolean leaf) throws CoreException {

		// Only leaves use variable-length values. Inner nodes use BTreeNodeFixed with four-byte
		// values, the width of a child node ID.
		if (leaf) {
			return new BTreeNodeVariableValue(id, nodeLen, keyLen, leaf,
					comparator);
		}
		return new BTreeNodeFixed(id, nodeLen, keyLen, 4, leaf, comparator);
	}

	/**
	 * Creates a node from the data.
	 * 
	 * @param id
	 *            The node id.
	 * @param data
	 *            The node's data.
	 * @return The created node.
	 * @throws CoreException
	 */
	public BTreeNode create(int id, byte[] data) throws CoreException {

		// Byte 0 of stored data is the leaf flag, and 1 means a leaf. This must stay consistent
		// with the header layout of both node classes.
		if (data[0] == 1) {
			return new BTreeNodeVariableValue(id, nodeLen, keyLen, data,
					comparator);
		}
		return new BTreeNodeFixed(id, nodeLen, keyLen, 4, data, comparator);
	}

}
