/*
 * Declares the node operations BTree uses. Keys and values travel as array, offset and length, and
 * in internal nodes a value is a 4-byte child id.
 */
package com.list.ontobase.core.common.btree;

import com.list.ontobase.core.common.Block;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.util.vector.ByteVector;

public interface BTreeNode extends Block {
    public static final int DEFAULT_SIZE = 16 * 1024;
    public static final int MIN_SIZE = 1024;
    public static final int MAX_SIZE = 64 * 1024;

    public int getCount();

    public boolean isLeaf();
    public boolean isUnderflow();

    /**
     * BTree reads this as the next leaf for a leaf node, and as the first child for an internal
     * node.
     */
    public int getLink();
    public void setLink(int link);

    /**
     * Set by BTree.splitAppend to the previous leaf.
     */
    public int getPLink();
    public void setPLink(int link);
    
    public byte[] getKey(int idx);
    public byte[] getValue(int idx);

    /**
     * BTree treats a negative result as no entry whose value holds this id.
     */
    public int findValue(int id);
    public int beforeSibling(int id);
    public int afterSibling(int id);

    /**
     * Returns the child id to descend into for the key; BTree treats a negative result as an
     * error.
     */
    public int next(byte[] b, int k, int l) throws CoreException;
    public int moreThan(byte[] b, int k, int l) throws CoreException;
    public int lessThan(byte[] b, int k, int l) throws CoreException;

    public boolean isExist(byte[] b, int k, int l) throws CoreException;
    public byte[] find(byte[] b, int k, int l) throws CoreException;
    /**
     * BTree reads false from add, insert or append as no room, and answers by splitting.
     */
    public boolean add(byte[] kb, int kk, int kl, byte[] vb, int vk, int vl) throws CoreException;
    public boolean update(byte[] kb, int kk, int kl, byte[] vb, int vk, int vl) throws CoreException;
    public boolean insert(byte[] kb, int kk, int kl, byte[] vb, int vk, int vl) throws CoreException;
    public boolean delete(int idx) throws CoreException;
    public boolean delete(byte[] b, int k, int l) throws CoreException;

    /**
     * Divides this node's entries with node while adding the key, and returns the separator in v.
     */
    public boolean split(byte[] b, int k, int l, byte[] value, int vk, int vl, BTreeNode node, BTreeNode right, ByteVector v) throws CoreException;
    /**
     * vec is the separator key for internal nodes, or null for leaves; right is the leaf after
     * node.
     */
    public boolean merge(BTreeNode node, BTreeNode right, byte[] vec) throws CoreException;

    public boolean append(byte[] shared, int sk, int sl, byte[] first, int fk, int fl) throws CoreException;
}
