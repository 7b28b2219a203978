/*
 * Iterator over a single NodeID: next returns it once and clears slot, so later calls return null.
 * A null argument gives an empty iterator.
 */
package com.list.ontobase.core.index.iter;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.index.IndexIterator;
import com.list.ontobase.core.repository.NodeID;

public class IndexNodeIDIterator implements IndexIterator {
	private NodeID slot;
	
	public IndexNodeIDIterator(NodeID info) {
		slot = info;
	}
	
	public boolean hasNext() throws CoreException {
		if (slot == null) return false;
		return true;
	}
	
	public NodeID next() throws CoreException {
		NodeID ret = slot;
		slot = null;
		
		return ret;
	}
	
	public void close() {
		slot = null;
	}
}
