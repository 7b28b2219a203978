/*
 * Fixed-capacity binary min-heap of bulk entries stored in an array and ordered by unsigned key
 * bytes. Repeated removeTop calls yield the entries in ascending key order.
 */
package com.list.ontobase.core.inference.rete;

public class BetaMemoryTreeBulkSorter {
	private BetaMemoryTreeBulkEntry[] entry;
	private int capacity;
	private int size;

	public BetaMemoryTreeBulkSorter(int capacity) {
		this.capacity = capacity;
		this.entry = new BetaMemoryTreeBulkEntry[capacity];
		this.size = 0;
	}

	/**
	 * The children of i sit at 2i+1 and 2i+2; right returns 2(i+1), so i = 0 gives 2, and the left
	 * child is one less.
	 */
	private int right(int i) {
		return (((i + 1) << 1));
	}

	/**
	 * Inverse of the child mapping: i = 1 and i = 2 both give 0, and i = 3 gives 1.
	 */
	private int parent(int i) {
		return (((i + 1) >> 1) - 1);
	}
	
	private void exchange(int i, int j) {
		BetaMemoryTreeBulkEntry temp = entry[j];
		entry[j] = entry[i];
		entry[i] = temp;
	}

	/**
	 * Sifts entry i down, swapping it with its smaller child until no child is smaller.
	 */
	private void downheap(int i) {
		int largest;
		int r = right(i);
		int l = r-1;
		if (l < size && compareTo(entry[l], entry[i]) < 0) {
			largest = l;
		} else {
			largest = i;
		}
		if (r < size && compareTo(entry[r], entry[largest]) < 0) {
			largest = r;
		}
		if (largest != i) {
			exchange(i,largest);
			downheap(largest);
		}

	}
	
	/**
	 * Compares unsigned bytes over the length of the first key and returns the first difference.
	 * 0x80 against 0x01 gives 127, so 0x80 sorts after.
	 */
	public static int compareTo(BetaMemoryTreeBulkEntry one, BetaMemoryTreeBulkEntry two) {
		int diff;
		for (int i=0; i<one.key.length ;i++) {
			diff = (one.key[i]&0xff) - (two.key[i]&0xff);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}
	
	public int getCount()
	{
		return size;
	}

	/**
	 * Returns the smallest entry, then moves the last entry to the root and sifts it down; returns
	 * null when the heap is empty.
	 */
	public BetaMemoryTreeBulkEntry removeTop() {
		if (size == 0) {
			return null;
		}
		BetaMemoryTreeBulkEntry max = entry[0];
		size--;
		entry[0] = entry[size];
		entry[size] = null;
		downheap(0);
		return max;
	}
	
	public BetaMemoryTreeBulkEntry getTop() {
		return entry[0];
	}

	/**
	 * Returns false without storing when the heap is full. Otherwise it climbs from the new slot,
	 * moving larger parents down, and an equal key stops the climb.
	 */
	public boolean insert(BetaMemoryTreeBulkEntry info) {
		if (size == capacity) {
			return false;
		}
		int i = size;
		size = size + 1;
		int p;
		int compare;
		while (i > 0) {
			p = parent(i);
			compare = compareTo(entry[p], info);
			if (compare <= 0) {
				break;
			}
			entry[i] = entry[p];
			i = p;
		}
		entry[i] = info;
		return true;
	}

	
}
