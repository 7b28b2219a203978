/*
 * Priority queue of SortEntry objects: insert adds, getTop peeks, removeTop takes the top,
 * getCount gives size.
 */
package com.list.ontobase.core.common.sort;

import com.list.ontobase.core.common.CoreException;

public interface HeapSorter {
	public int getCount();

	public void insert(SortEntry info) throws CoreException;

	public SortEntry getTop() throws CoreException;

	public SortEntry removeTop() throws CoreException;
	
	public void printEntries() throws CoreException;
}
