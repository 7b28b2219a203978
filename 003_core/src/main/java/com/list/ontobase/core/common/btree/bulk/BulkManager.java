/*
 * Bulk-load steps: store a sorted run taken from a sorter, merge the stored runs into a tree, and
 * release resources.
 */
package com.list.ontobase.core.common.btree.bulk;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.btree.BTree;

public interface BulkManager {
	public void makeRun(BulkSorter sorter) throws CoreException;
	public void doMerge(BTree tree) throws CoreException;
	public void close() throws CoreException;
}
