/*
 * Fixed-capacity binary heap whose top is the entry with the lowest key under unsigned bytewise
 * comparison. The merges use it to emit entries in ascending key order, one candidate per run.
 */
package com.list.ontobase.core.repository.bulk;

public class TempIDTreeBulkSorter {

	private TempIDTreeBulkEntry[] entry;
	private int capacity;
	private int size;

	public TempIDTreeBulkSorter(int capacity) {
		this.capacity = capacity;
		this.entry = new TempIDTreeBulkEntry[capacity];
		this.size = 0;
	}

	/**
	 * Children of i are at 2i+1 and 2i+2, because + binds tighter than <<; e.g. i=1 gives 3 and 4.
	 * parent(4) = (5>>1)-1 = 1.
	 */
	private int right(int i) {
		return i + 1 << 1;
	}

	private int parent(int i) {
		return (i + 1 >> 1) - 1;
	}

	private void exchange(int i, int j) {
		TempIDTreeBulkEntry temp = this.entry[j];
		this.entry[j] = this.entry[i];
		this.entry[i] = temp;
	}

	private void downheap(int i) {
		int r = right(i);
		int l = r - 1;
		int largest = i;

		if ((l < this.size) && (compareTo(this.entry[l], this.entry[i]) < 0)) {
			largest = l;
		}
		if ((r < this.size) && (compareTo(this.entry[r], this.entry[largest]) < 0)) {
			largest = r;
		}
		if (largest != i) {
			exchange(i, largest);
			downheap(largest);
		}
	}

	/**
	 * Compares only as many bytes as the first key has, treating each byte as unsigned. E.g. 0x80
	 * against 0x7F gives 128-127 = 1, so 0x80 sorts later.
	 */
	public static int compareTo(TempIDTreeBulkEntry one, TempIDTreeBulkEntry two) {

		for (int i = 0; i < one.key.length; i++) {
			int diff = (one.key[i] & 0xFF) - (two.key[i] & 0xFF);
			if (diff != 0) {
				return diff;
			}
		}

		return 0;
	}

	public int getCount() {
		return this.size;
	}

	/**
	 * Returns null when empty. Otherwise the last entry moves to the root and sifts down.
	 */
	public TempIDTreeBulkEntry removeTop() {
		if (this.size == 0) {
			return null;
		}

		TempIDTreeBulkEntry max = this.entry[0];
		this.size -= 1;
		this.entry[0] = this.entry[this.size];
		this.entry[this.size] = null;
		downheap(0);

		return max;
	}

	public TempIDTreeBulkEntry getTop() {
		return this.entry[0];
	}

	/**
	 * Returns false without storing when full. Otherwise parents with larger keys move down until
	 * the slot for info is found.
	 */
	public boolean insert(TempIDTreeBulkEntry info) {
		if (this.size == this.capacity) {
			return false;
		}

		int i = this.size;
		this.size += 1;

		while (i > 0) {
			int p = parent(i);
			if (compareTo(this.entry[p], info) > 0) {
				this.entry[i] = this.entry[p];
				i = p;
			} else {
				break;
			}
		}

		this.entry[i] = info;
		return true;
	}
}
