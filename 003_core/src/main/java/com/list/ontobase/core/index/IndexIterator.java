/*
 * Yields NodeID results one at a time; hasNext and next may throw CoreException.
 */
package com.list.ontobase.core.index;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.NodeID;

public interface IndexIterator {
	public boolean hasNext() throws CoreException;
	
	public NodeID next() throws CoreException;
	
	public void close();
}
