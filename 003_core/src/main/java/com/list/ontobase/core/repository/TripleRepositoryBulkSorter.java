/*
 * A binary min-heap of bulk entries with a fixed capacity, ordered by key bytes compared as
 * unsigned values from index 1, so the leading deleted flag is ignored. insert returns false when
 * the heap is full instead of growing; the bulk manager uses this to end a run. removeTop returns
 * the smallest entry, or null when the heap is empty.
 */
package com.list.ontobase.core.repository;

public class TripleRepositoryBulkSorter {
	private TripleRepositoryBulkEntry[] entry;
	private int capacity;
	private int size;

	public TripleRepositoryBulkSorter(int capacity) {
		this.capacity = capacity;
		this.entry = new TripleRepositoryBulkEntry[capacity];
		this.size = 0;
	}

	/**
	 * The 0-based children of i are 2i+1 and 2i+2; right gives 2i+2, so 0 maps to 2, and left is
	 * right − 1.
	 */
	private int right(int i) {
		return (i+1) << 1;
	}

	private int parent(int i) {
		return((i+1) >> 1) - 1;
	}

	private void exchange(int i, int j) {
		TripleRepositoryBulkEntry temp = entry[j];

		entry[j] = entry[i];
		entry[i] = temp;
	}

	private void downheap(int i) {
		int r = right(i);
		int l = r - 1;

		// largest holds the index with the smallest key among the node and its children.
		int largest = i;
		if (l < size && compareTo(entry[l], entry[i]) < 0)
			largest = l;
		if (r < size && compareTo(entry[r], entry[largest]) < 0)
			largest = r;

		if (largest != i) {
			exchange(i, largest);
			downheap(largest);
		}
	}

	/**
	 * Loops over one's key length only, so both keys must be the same length. Returns the first
	 * unsigned byte difference; bytes 0x80 and 0x01 give 128 − 1 = 127.
	 */
	public static int compareTo(TripleRepositoryBulkEntry one, TripleRepositoryBulkEntry two) {
		//Skip deleted representation 1 byte

		for(int i=1; i < one.key.length; i++)
		{
			int diff = (one.key[i]  & 0xFF) - (two.key[i] & 0xFF);

			if (diff != 0) {
				return diff;
			}
		}

		return 0;
	}

	public int getCount() {
		return size;
	}

	public TripleRepositoryBulkEntry removeTop() {
		if (size == 0) return null;

		TripleRepositoryBulkEntry max = entry[0];

		size --;
		entry[0] = entry[size];
		entry[size] = null;

		downheap(0);

		return max;
	}

	/**
	 * Returns null when the heap is empty.
	 */
	public TripleRepositoryBulkEntry getTop() {
		return this.entry[0];
	}

	public boolean insert(TripleRepositoryBulkEntry info) {
		int i, p;

		if (size ==  capacity) return false;

		i = size;
		size ++;

		// Moves larger parents down until the new entry's slot is found, then stores it once.
		while ( i > 0 ) {
			p = parent(i);

			if ( compareTo(entry[p], info) > 0) {
				entry[i] = entry[p];
			} else {
				break;
			}

			i = p;
		}

		entry[i] = info;

		return true;
	}
}
