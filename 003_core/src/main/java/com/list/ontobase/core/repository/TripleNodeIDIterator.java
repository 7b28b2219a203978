/*
 * Walks NodeID values; hasNext and next may throw CoreException, and close ends the walk.
 */
package com.list.ontobase.core.repository;

import com.list.ontobase.core.common.CoreException;

public interface TripleNodeIDIterator {

	public boolean hasNext() throws CoreException;
	public NodeID next() throws CoreException;
	public void close();
}
