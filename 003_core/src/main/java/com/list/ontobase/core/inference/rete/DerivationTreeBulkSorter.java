/*
 * Fixed-capacity binary min-heap of bulk entries, ordered by unsigned byte comparison of keys, so
 * removeTop yields the smallest key first.
 */
package com.list.ontobase.core.inference.rete;

public class DerivationTreeBulkSorter {
	private DerivationTreeBulkEntry[] entry;
	private int capacity;
	private int size;

	public DerivationTreeBulkSorter(int capacity) {
		this.capacity = capacity;
		entry = new DerivationTreeBulkEntry[capacity];
		size = 0;
	}

	/**
	 * For i=1, the children are at 3 and 4 and the parent is at 0.
	 */
	private int right(int i) {
		return (i + 1) << 1;
	}

	private int parent(int i) {
		return ((i + 1) >> 1) - 1;
	}

	private void exchange(int i, int j) {
		DerivationTreeBulkEntry temp = entry[j];
		entry[j] = (entry[i]);
		entry[i] = (temp);
	}

	/**
	 * largest ends up as the smaller child, which keeps each parent no greater than its children.
	 */
	private void downheap(int i) {
		int r = right(i);
		int l = r - 1;
		int largest = i;

		if (l < size && compareTo(entry[l], entry[i]) < 0) {
			largest = l;
		}

		if (r < size && compareTo(entry[r], entry[largest]) < 0) {
			largest = r;
		}

		if (largest != i) {
			exchange(i, largest);
			downheap(largest);
		}
	}

	/**
	 * Bytes compare as unsigned values, so 0x80 sorts after 0x01. two's key must be at least as
	 * long as one's.
	 */
	public static int compareTo(DerivationTreeBulkEntry one,
			DerivationTreeBulkEntry two) {
		for (int i = 0; i < one.key.length; i++) {
			int diff = (one.key[i] & 0xFF) - (two.key[i] & 0xFF);

			if (diff != 0) {
				return diff;
			}
		}

		return 0;
	}

	public int getCount() {
		return size;
	}

	public DerivationTreeBulkEntry removeTop() {
		if (size == 0) {
			return null;
		}

		DerivationTreeBulkEntry max = entry[0];

		size = size - 1;
		entry[0] = entry[size];
		entry[size] = null;
		downheap(0);

		return max;
	}

	public DerivationTreeBulkEntry getTop() {
		return entry[0];
	}

	/**
	 * Returns false when the heap is full. Otherwise it shifts larger parents down into the hole,
	 * then places info.
	 */
	public boolean insert(DerivationTreeBulkEntry info) {
		if (size == capacity) {
			return false;
		}

		int i = size;
		size = size + 1;

		while (i > 0) {
			int p = parent(i);

			if (compareTo(entry[p], info) > 0) {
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
