/*
 * Iterator that yields no bindings: it reports no next element from the start and needs no
 * cleanup.
 */
package com.list.ontobase.core.inference.rete.iter;

import com.list.ontobase.core.inference.rete.ReteBinding;

public class ReteEmptyIterator extends ReteQueryIterBase{

	@Override
	protected boolean hasNextBinding() { return false; }

	@Override
	protected ReteBinding moveToNextBinding() { return null; }

	@Override
	protected void closeIterator() {}

}
