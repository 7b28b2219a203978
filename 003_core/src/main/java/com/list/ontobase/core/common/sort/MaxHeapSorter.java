/*
 * Keeps SortEntry objects in an array-backed binary max-heap, so removeTop yields them in
 * descending compareTo order. The children of slot i are 2i+1 and 2i+2. insert sifts up, while
 * removeTop moves the last entry to the root and sifts down.
 */
package com.list.ontobase.core.common.sort;

import com.list.ontobase.core.common.CoreException;

public class MaxHeapSorter implements HeapSorter {
	protected int size;
	protected SortEntry[] entry;

	public MaxHeapSorter(int capacity) {
		this.entry = new SortEntry[capacity];
		this.size = 0;
	}

	private int right(int i) {
		return ((i + 1) << 1);
	}

	private int parent(int i) {
		// This is ((i+1)>>1)-1 because + binds before >>; slots 3 and 4 both give 1.
		return (i + 1 >> 1) - 1;
	}

	private void exchange(int i, int j) {
		SortEntry temp;

		temp = entry[j];
		entry[j] = entry[i];
		entry[i] = temp;
	}

	private void downheap(int i) throws CoreException {
		int l, r;
		int largest;

		r = right(i);
		l = r - 1;
		largest = i;

		if (l < size) {
			// largest ends on the greater of slot i and its two children; recursion continues only
			// after a swap.
			if (compareTo(entry[l], entry[i]) > 0) {
				largest = l;
			}
		}
		if (r < size) {
			if (compareTo(entry[r], entry[largest]) > 0) {
				largest = r;
			}
		}
		if (largest != i) {
			exchange(i, largest);
			downheap(largest);
		}
	}

	private int compareTo(SortEntry one, SortEntry two) throws CoreException {
		return one.compareTo(two);
	}

	public int getCount() {
		return size;
	}

	public SortEntry removeTop() throws CoreException {
		if (size == 0) {
			return null;
		}

		SortEntry max = entry[0];
		size--;

		entry[0] = entry[size];
		// Nulling the vacated slot leaves getTop returning null once the heap has emptied.
		entry[size] = null;

		downheap(0);

		return max;
	}

	public SortEntry getTop() {
		return entry[0];
	}

	public void insert(SortEntry info) throws CoreException {
		if (entry.length == size) {
			// Doubles the array when full; Math.max lets a zero capacity grow to 1.
			SortEntry[] newEntry = new SortEntry[Math.max(1, size * 2)];
			System.arraycopy(entry, 0, newEntry, 0, size);
			entry = newEntry;
		}

		int i = size;
		int p;

		size++;

		while (i > 0) {
			p = parent(i);

			// Stops only when the parent is strictly greater, so an entry equal to its parent
			// rises above it.
			if (compareTo(entry[p], info) > 0) {
				break;
			}

			entry[i] = entry[p];
			i = p;
		}

		entry[i] = info;
	}

	public void printEntries() {
		for (int i = 0; i < size; i++) {
			SortEntry ent = entry[i];
			System.out.println(new StringBuilder(String.valueOf(i)).append("-")
					.append(ent.toString()).toString());
		}
	}
}
