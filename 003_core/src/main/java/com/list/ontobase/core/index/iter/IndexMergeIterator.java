/*
 * Merges several source iterators into one ordered stream. A heap holds at most one pending NodeID
 * per source, ordered on the subject, predicate or object id selected by sort; it is max-first for
 * descending direction and min-first otherwise. Each step pops the top entry into slot and refills
 * the heap from the same source, closing that source once it is drained. The output is fully
 * ordered only when every source is ordered the same way.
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

import java.util.List;

public class IndexMergeIterator implements IndexIterator {
	private RepositoryService rs;
	private List<IndexIterator> itList;
	private int sort;
	private HeapSorter sorter;
	
	private NodeID slot;
	
	public IndexMergeIterator(RepositoryService rs, List<IndexIterator> itList, int sort, int direction) throws CoreException {
		this.rs = rs;
		this.itList = itList;
		this.sort = sort;
		
		if (direction == IndexOrder.DIRECTION_DESC) sorter = new MaxHeapSorter(itList.size());
		else sorter = new MinHeapSorter(itList.size());
		
		for (int i = 0; i < itList.size(); i++) {
			IndexIterator it = itList.get(i);
			// The first element is read with next alone, and a source that returns null here never
			// enters the heap.
			NodeID nodeID = it.next();
			if (nodeID != null) {
				IndexMergeSortEntry info = new IndexMergeSortEntry();
				
				info.number = i;
				info.nodeID = nodeID;
				sorter.insert(info);
			}
		}
		
		findNext();
	}
	
	private void findNext() throws CoreException {
		// A null result means every source is exhausted and iteration ends.
		IndexMergeSortEntry info = (IndexMergeSortEntry) sorter.removeTop();
		if (info == null) {
			slot = null;
		} else {
			slot = info.nodeID;
			
			IndexIterator it = itList.get(info.number);
			if (it.hasNext()) {
				NodeID nodeID = it.next();
				if (nodeID != null) {
					// The popped entry object is reused: only its nodeID is replaced, so number
					// still points to the same source when it goes back into the heap.
					info.nodeID = nodeID;
					sorter.insert(info);
				}
			} else {
				it.close();
				it = null;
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
		if (itList != null) {
			for (IndexIterator iter : itList) {
				if (iter != null) {
					iter.close();
					iter = null;
				}
			}
		}
		itList = null;
		sorter = null;
		slot = null;
	}
	
	// 내부 클래스
	class IndexMergeSortEntry implements SortEntry {
		/**
		 * Index of the source iterator in itList that this entry's nodeID came from.
		 */
		public int number;
		public NodeID nodeID;
		
		/**
		 * Positive ids follow the repository's node order, and any positive id sorts before any
		 * non-positive one. Two non-positive ids are compared by their negated values; for
		 * example, 5 against -3 gives -1, while -3 against -7 compares 3 with 7.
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
			IndexMergeSortEntry e = (IndexMergeSortEntry) entry;
			
			// If sort is not one of the three known keys, every pair compares equal and the order
			// between sources is left to the heap.
			if (sort == IndexOrder.SORT_S) return compareNode(nodeID.sid, e.nodeID.sid);
			else if (sort == IndexOrder.SORT_P) return compareNode(nodeID.pid, e.nodeID.pid);
			else if (sort == IndexOrder.SORT_O) return compareNode(nodeID.oid, e.nodeID.oid);
			else return 0; // 비교 안함
		}
	}
}
