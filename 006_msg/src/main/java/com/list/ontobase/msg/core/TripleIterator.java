/*
 * Iteration contract over Jena graph triples, with an extra close method.
 */
package com.list.ontobase.msg.core;

import com.hp.hpl.jena.graph.Triple;

public interface TripleIterator {
	public boolean hasNext();
	
	public Triple next();
	
	public void close();
}
