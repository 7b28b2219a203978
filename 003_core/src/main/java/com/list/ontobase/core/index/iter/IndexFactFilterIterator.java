/*
 * Passes through only those NodeIDs from the wrapped iterator whose tid is positive, skipping zero
 * and negative ones. It reads one match ahead into slot, first in the constructor and then after
 * each next, so hasNext only checks slot.
 */
package com.list.ontobase.core.index.iter;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.index.IndexIterator;
import com.list.ontobase.core.repository.NodeID;

public class IndexFactFilterIterator implements IndexIterator {
	private IndexIterator iter;
	private NodeID slot;
	
	public IndexFactFilterIterator(IndexIterator iter) throws CoreException {
		this.iter = iter;
		findNext();
	}
	
	private void findNext() throws CoreException {
		while (iter.hasNext()) {
			NodeID next = iter.next();
			if (next.tid > 0) {
				slot = next;
				return;
			}
		}
		
		// A null slot marks the end, so hasNext turns false once the source is drained.
		slot = null;
	}
	
	public boolean hasNext() throws CoreException {
		if (slot == null) return false;
		return true;
	}
	
	public NodeID next() throws CoreException {
		NodeID ret = slot;
		findNext();
		
		return ret;
	}
	
	public void close() {
		iter.close();
	}
}
