/*
 * Iteration contract that yields repository records as byte arrays; hasNext and next may throw
 * CoreException.
 */
package com.list.ontobase.core.repository;

import com.list.ontobase.core.common.CoreException;

public interface RepositoryIterator {
	
	public boolean hasNext() throws CoreException ;
	public byte[] next() throws CoreException; 
	public void close() ;

}
