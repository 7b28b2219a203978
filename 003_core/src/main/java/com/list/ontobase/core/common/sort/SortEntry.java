/*
 * Ordering contract for the heap sorters; compareTo may throw CoreException.
 */
package com.list.ontobase.core.common.sort;

import com.list.ontobase.core.common.CoreException;

public interface SortEntry {
	public int compareTo(SortEntry entry) throws CoreException;
}
