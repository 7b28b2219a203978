/*
 * Re-sorts a stream already ordered on a first key, sort1, by a second key, sort2, within each run
 * of equal first-key ids. setSorter reads the source until the first-key id changes, collecting
 * that group in sortList and keeping the element that ended it in nextSlot. createSorter loads the
 * group into a heap, max-first for descending direction2, and empties the list. findNext pops from
 * the heap and loads the next group when the heap is empty, so memory grows with the largest
 * group, not with the whole stream.
 */
package com.list.ontobase.core.index.iter;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.sort.HeapSorter;
import com.list.ontobase.core.common.sort.MaxHeapSorter;
import com.list.ontobase.core.common.sort.MinHeapSorter;
import com.list.ontobase.core.common.sort.SortEntry;
import com.list.ontobase.core.index.IndexIterator;
import com.list.ontobase.core.index.IndexOrder;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.repository.RepositoryService;

import java.util.ArrayList;
import java.util.List;

public class IndexSecondSortIterator implements IndexIterator {
	private RepositoryService rs;
	
	private IndexIterator iter;
	
	private int sort1;
	private int sort2;
	private int direction2;
	
	private List<NodeID> sortList;
	/**
	 * Carries the first element of the current group across setSorter calls; it is either the very
	 * first element read or the element that ended the previous group.
	 */
	private NodeID nextSlot;
	
	private HeapSorter sorter;
	
	private NodeID slot;
	
	public IndexSecondSortIterator(RepositoryService rs, IndexOrder order1, IndexOrder order2, IndexIterator iter) throws CoreException {
		this.rs = rs;
		this.iter = iter;
		
		sort1 = order1.getSort();
		sort2 = order2.getSort();
		direction2 = order2.getDirection();
		
		sortList = new ArrayList<NodeID>();
		
		setSorter();
		
		findNext();
	}
	
	private void createSorter() throws CoreException {
		if (direction2 == IndexOrder.DIRECTION_DESC) sorter = new MaxHeapSorter(sortList.size());
		else sorter = new MinHeapSorter(sortList.size());
		
		for (NodeID nodeID : sortList) {
			IndexSecondSortEntry e = new IndexSecondSortEntry();
			e.nodeID = nodeID;
			sorter.insert(e);
		}
		
		sortList.clear();
	}
	
	private void setSorter() throws CoreException {
		if (iter != null) {
			boolean done = false;
			// Example with source sids 1a, 1b, 2: 1a becomes nextSlot and 1b joins sortList. Then
			// 2 differs, so 1a is added, 2 becomes nextSlot and the loop breaks with group {1b,
			// 1a}. On the next call the source is empty, so 2 forms the last group on its own.
			while (iter.hasNext()) {
				NodeID n = iter.next();
				if (nextSlot == null) nextSlot = n;
				else {
					if (sort1 == IndexOrder.SORT_S) {
						if (nextSlot.sid == n.sid) sortList.add(n);
						else {
							sortList.add(nextSlot);
							nextSlot = n;
							done = true;
							break;
						}
					} else if (sort1 == IndexOrder.SORT_P) {
						if (nextSlot.pid == n.pid) sortList.add(n);
						else {
							sortList.add(nextSlot);
							nextSlot = n;
							done = true;
							break;
						}
					} else if (sort1 == IndexOrder.SORT_O) {
						if (nextSlot.oid == n.oid) sortList.add(n);
						else {
							sortList.add(nextSlot);
							nextSlot = n;
							done = true;
							break;
						}
					}
				}
			}
			// The source ran out without a key change, so the held element closes the final group
			// and nextSlot is cleared.
			if (done == false) {
				sortList.add(nextSlot);
				nextSlot = null;
			}
		}
		
		// An empty group leaves sorter null, which findNext treats as the end of iteration.
		if (sortList.size() > 0) createSorter();
		else sorter = null;
	}
	
	private void findNext() throws CoreException {
		if (sorter == null) {
			slot = null;
		} else {
			IndexSecondSortEntry e = (IndexSecondSortEntry) sorter.removeTop();
			if (e == null) {
				// The recursive call loads the next group; it stops either at an element or when
				// setSorter leaves sorter null.
				setSorter();
				findNext();
			} else {
				slot = e.nodeID;
			}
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
		if (iter != null) {
			iter.close();
			iter = null;
		}
		slot = null;
	}
	
	// 내부 클래스
	class IndexSecondSortEntry implements SortEntry {
		public NodeID nodeID;
		
		/**
		 * Positive ids follow the repository's node order and sort before any non-positive id. Two
		 * non-positive ids are compared by their negated values.
		 */
		private int compareNode(int nodeID1, int nodeID2) throws CoreException {
			if (nodeID1 == nodeID2) return 0;
			if (nodeID1 > 0) {
				if (nodeID2 > 0) return rs.compareNode(nodeID1, nodeID2);
				else return -1;
			} else {
				if (nodeID2 > 0) return 1;
				else return rs.compareNode(-nodeID1, -nodeID2);
			}
		}
		
		public int compareTo(SortEntry entry) throws CoreException {
			IndexSecondSortEntry e = (IndexSecondSortEntry) entry;
			
			// If sort2 is not one of the three known keys, every pair compares equal and the order
			// inside a group is left to the heap.
			if (sort2 == IndexOrder.SORT_S) return compareNode(nodeID.sid, e.nodeID.sid);
			else if (sort2 == IndexOrder.SORT_P) return compareNode(nodeID.pid, e.nodeID.pid);
			else if (sort2 == IndexOrder.SORT_O) return compareNode(nodeID.oid, e.nodeID.oid);
			else return 0; // 비교 안함
		}
	}
}
