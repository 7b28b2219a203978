/*
 * Builds nodes for BTree: create(id, leaf) makes a new leaf or internal node under that block id.
 */
package com.list.ontobase.core.common.btree;

import com.list.ontobase.core.common.BlockFactory;
import com.list.ontobase.core.common.CoreException;

public interface BTreeNodeFactory extends BlockFactory {
	public static final int NODE_LEN = 8 * 1024;
	
	public BTreeNode create(int id, boolean leaf) throws CoreException;
}
