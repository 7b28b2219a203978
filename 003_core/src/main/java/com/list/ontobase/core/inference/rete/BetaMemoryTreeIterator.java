/*
 * Forward cursor over byte-array keys, with close to drop its state.
 */
package com.list.ontobase.core.inference.rete;

public interface BetaMemoryTreeIterator {
	boolean hasNext();
	byte[] next();
	void close();
}
