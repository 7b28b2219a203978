/*
 * Stores each NodeID in a B-tree of fixed 12-byte keys and 4-byte values, ordered by a comparator
 * built from the repository. A subclass supplies the keys for a node, the search iterator and the
 * cost estimate. insert and delete apply every key from makeKey to the tree and then call the
 * matching notify hook. close nulls the tree, so no method may be called afterwards.
 */
package com.list.ontobase.core.index;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.btree.BTreeNodeFixedFactory;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.util.array.ByteArrayUtil;

import java.io.File;

public abstract class IndexManager {
	protected static final int KEY_LEN = 12;
	protected static final int VALUE_LEN = 4;

	protected String name;
	protected int cacheSize;
	protected int divSize;
	protected int nodeValueLength;

	protected IndexTree tree;

	public IndexManager(RepositoryService rs, boolean create, String name,
			int divSize, int cacheSize, int nodeLength) throws CoreException {
		this.name = name;
		this.divSize = divSize;
		this.cacheSize = cacheSize;

		// The lengths given to the factory must match the KEY_LEN and VALUE_LEN that insert
		// writes.
		BTreeNodeFixedFactory factory = new BTreeNodeFixedFactory(nodeLength,
				KEY_LEN, VALUE_LEN, new IndexTreeComparator(rs));

		this.tree = new IndexTree(create, name, divSize, cacheSize, factory, rs);
	}

	public String[] getSubFileName() {
		// Returns only the last path component of name, so a/b/idx gives idx.
		return new String[] { new File(name).getName() };
	}

	public int getKeyLength() {
		return KEY_LEN;
	}

	public int getCacheSize() {
		return cacheSize;
	}

	public IndexTree getTree() {
		return tree;
	}
	
	public IndexIterator find(int s, int p, int o, IndexOrder io1,
			IndexOrder io2, IndexOrder io3) throws CoreException {
		return makeIterator(s, p, o, io1, io2, io3);
	}

	public void insert(NodeID info) throws CoreException {
		// One node may yield several keys; each is stored with the same value, the node's tid as a
		// 4-byte int.
		byte[][] keys = makeKey(info);
		byte[] value = new byte[VALUE_LEN];
		ByteArrayUtil.writeInt(value, 0, info.tid);

		for (int i = 0; i < keys.length; i++) {
			byte[] key = keys[i];

			// Only the first KEY_LEN bytes of each key are stored.
			tree.insert(key, 0, KEY_LEN, value, 0, VALUE_LEN);
		}

		// The hook runs only after every key is inserted; an exception from tree.insert skips it.
		notifyInsert(info);
	}

	public void delete(NodeID info) throws CoreException {
		byte[][] keys = makeKey(info);

		for (int i = 0; i < keys.length; i++) {
			byte[] key = keys[i];

			this.tree.delete(key, 0, key.length);
		}

		notifyDelete(info);
	}

	public double getCost(int s, int p, int o) throws CoreException {
		return getSearchCost(s, p, o);
	}

	public void resetCacheSize(int cacheSize) throws CoreException {
		this.tree.resetCacheSize(cacheSize);
	}

	public void flush() throws CoreException {
		this.tree.flush();
	}

	public void clear() throws CoreException {
		this.tree.clear();
	}

	public void close() throws CoreException {
		this.tree.close();
		this.tree = null;
	}

	public void cacheClear() throws CoreException {
		this.tree.cacheClear();
	}

	public abstract void notifyInsert(NodeID node) throws CoreException;

	public abstract void notifyDelete(NodeID node) throws CoreException;

	public abstract byte[][] makeKey(NodeID node);

	protected abstract IndexIterator makeIterator(int s, int p, int o,
			IndexOrder io1, IndexOrder io2, IndexOrder io3)
			throws CoreException;

	protected abstract double getSearchCost(int s, int p, int o)
			throws CoreException;
}
