/*
 * Concatenates iterators in list order, reading one element ahead into slot. Each source is
 * removed from the front of the list when it becomes current and is closed once it is drained. The
 * given list is therefore consumed, and close shuts both the current source and any still waiting.
 */
package com.list.ontobase.core.index.iter;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.index.IndexIterator;
import com.list.ontobase.core.repository.NodeID;

import java.util.List;

public class IndexSequenceIterator implements IndexIterator {
	private List<IndexIterator> itList;
	
	private IndexIterator slotIter;
	private NodeID slot;
	
	public IndexSequenceIterator(List<IndexIterator> itList) throws CoreException {
		this.itList = itList;
		findNext();
	}
	
	private void findNext() throws CoreException {
		if (slotIter == null) {
			if (itList.size() > 0) {
				// Removing the source from the list keeps close from reaching it through itList;
				// it is closed through slotIter instead.
				slotIter = itList.remove(0);
			} else {
				slot = null;
				return;
			}
		}
		if (slotIter.hasNext()) slot = slotIter.next();
		else {
			slotIter.close();
			slotIter = null;
			// The recursion skips any number of empty sources in a row and stops once a source
			// yields an element or the list is empty.
			findNext();
		}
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
		if (itList != null) {
			for (IndexIterator iter : itList) {
				if (iter != null) {
					iter.close();
					iter = null;
				}
			}
		}
		if (slotIter != null) slotIter.close();
		itList = null;
		slotIter = null;
		slot = null;
	}
}
