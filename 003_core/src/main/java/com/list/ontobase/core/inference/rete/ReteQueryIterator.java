/*
 * Iterates ReteBinding results of a query, with an explicit close.
 */
package com.list.ontobase.core.inference.rete;

import java.util.Iterator;

public interface ReteQueryIterator extends Iterator<ReteBinding> {
	
	public ReteBinding nextBinding();
	public void close();
	
}
