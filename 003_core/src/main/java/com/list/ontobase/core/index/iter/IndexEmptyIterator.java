/*
 * Iterator that yields nothing: hasNext always returns false, next returns null and close does
 * nothing.
 */
package com.list.ontobase.core.index.iter;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.index.IndexIterator;
import com.list.ontobase.core.repository.NodeID;

public class IndexEmptyIterator implements IndexIterator {
	public boolean hasNext() throws CoreException {
		return false;
	}
	
	public NodeID next() throws CoreException {
		return null;
	}
	
	public void close() {
	}
}
