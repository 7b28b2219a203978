/*
 * Binary min-heap of bulk entries stored in an array and ordered by IndexTreeComparator on their
 * keys. removeTop yields the smallest key first, which gives the run writers and merges their
 * sorted output.
 */
package com.list.ontobase.core.index;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.RepositoryService;

public class IndexTreeBulkSorter {
	private IndexTreeBulkEntry[] entry;
	private int capacity;
	private int size;
	private IndexTreeComparator comparator;
	
	public IndexTreeBulkSorter(int capacity, RepositoryService rs) {
		this.capacity = capacity;
		entry = new IndexTreeBulkEntry[capacity];
		size = 0;
		comparator = new IndexTreeComparator(rs);
	}
	
	/**
	 * Zero-based layout: children of i sit at 2i+1 and 2i+2, the parent at (i+1)/2-1; e.g. i = 4
	 * has children 9 and 10 and parent 1.
	 */
	private int right(int i) {
		return (i+1) << 1;
	}
	private int parent(int i) {
		return ((i+1) >> 1)-1;
	}
	private void exchange(int i, int j) {
		IndexTreeBulkEntry temp = entry[j];
		entry[j] = entry[i];
		entry[i] = temp;
	}
	/**
	 * Sifts entry i down, swapping it with its smaller child until neither child is smaller;
	 * largest marks that smaller child.
	 */
	private void downheap(int i) throws CoreException {
		int r = right(i);
		int l = r-1;
		int largest = i;
		if( l< size && compareTo(entry[l], entry[i]) < 0) largest = l;
		if( r< size && compareTo(entry[r], entry[largest]) < 0) largest = r;
		if( largest != i ) {
			exchange(i, largest);
			downheap(largest);
		}
	}
	
	public int compareTo(IndexTreeBulkEntry one, IndexTreeBulkEntry two) throws CoreException {
		return comparator.compareKey(one.key, 0, one.key.length, two.key, 0, two.key.length);
	}
	
	public int getCount() {
		return size;
	}
	/**
	 * Returns the smallest entry, or null when empty. The last entry moves to the root and sinks,
	 * and its old slot is nulled.
	 */
	public IndexTreeBulkEntry removeTop() throws CoreException {
		if( size == 0 ) return null;
		IndexTreeBulkEntry max = entry[0];
		size--;
		entry[0] = entry[size];
		entry[size] = null;
		downheap(0);
		return max;
	}
	/**
	 * Smallest entry without removing it; null when empty, since removeTop clears vacated slots.
	 */
	public IndexTreeBulkEntry getTop() {
		return entry[0];
	}
	/**
	 * Returns false and stores nothing when full. Otherwise sifts up by shifting larger parents
	 * down into the hole, then writes info once.
	 */
	public boolean insert(IndexTreeBulkEntry info) throws CoreException {
		if( size == capacity ) return false;
		int i = size;
		size++;
		while( i > 0 ) {
			int p = parent(i);
			if( compareTo(entry[p], info) >0 ) {
				entry[i] = entry[p];
				i = p;
			} else {
				break;
			}
		}
		entry[i] = info;
		return true;
	}
}
