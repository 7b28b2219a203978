/*
 * Keeps entries in a bounded binary min-heap stored in an array. insert sifts the new entry up,
 * and removeTop returns the lowest entry by the comparator and sifts the last entry down, so
 * draining the heap yields ascending order. Without a given comparator, keys are compared as
 * unsigned bytes.
 */
package com.list.ontobase.core.common.btree.bulk;

public class BulkSorter{

	private BulkEntry[] entry;
	private int capacity;
	private int size;

	private BulkComparator comparator;
	
	public BulkSorter(int capacity) {
		this(capacity,null);
	}
	
	public BulkSorter(int capacity, BulkComparator comparator) {
		this.capacity = capacity;
		this.entry = new BulkEntry[capacity];
		this.size = 0;
		
		if (comparator == null) {
			this.comparator = new BulkKeyComparator();
		}else {
			this.comparator = comparator;
		}
	}
	
	/**
	 * The children of i sit at 2i+1 and 2i+2, so for i=0 right is 2, and parent(2) is ((3>>1)-1) =
	 * 0.
	 */
	private int right(int i) {
		return (i + 1) << 1;
	}

	private int parent(int i) {
		return ((i + 1) >> 1) - 1;
	}
	
	private void exchange(int i, int j) {
		BulkEntry temp = entry[j];
		entry[j] = entry[i];
		entry[i] = temp;
	}

	private void downheap(int i) {
		int r = this.right(i);
	    int l = r - 1;
	    int largest;
	    // largest ends up as whichever of node and children compares lowest, which keeps the
	    // minimum at the top.
	    if ((l < size) 
	    		&& comparator.compareTo(entry[l],entry[i])<0) {
	    	largest = l;
	    }else {
	    	largest = i;
	    }
	    if ((r < size)  
	    		&& comparator.compareTo(entry[r],entry[largest])<0) {
	    	largest = r;
	    }
	    if (largest != i) {
	    	this.exchange(i, largest);
	    	this.downheap(largest);
	    }
	}
	
	public int getCount() {
		return size;
	}
	
	public BulkEntry removeTop() {
		if (size == 0) {
			return null;
		}
		
		BulkEntry max = entry[0];
		size--;
		// The last entry moves to the root and its old slot is cleared, so getTop reads null once
		// the heap is empty.
		entry[0] = entry[size];
		entry[size] = null;
		this.downheap(0);
		return max;
	}
	
	public BulkEntry getTop() {
		return entry[0];
	}

	public boolean insert(BulkEntry info) {
		// A full heap rejects the entry and returns false.
		if (size == capacity) {
			return false;
		}
		int i;
	    int p;
	    for (i = size++; i > 0; i = p) {
	    	p = parent(i);
	    	if (comparator.compareTo(entry[p],info) <= 0) {
	    		break;
	    	}
	    	entry[i] = entry[p];
	    }
	    entry[i] = info;
	    return true;
	}
}
