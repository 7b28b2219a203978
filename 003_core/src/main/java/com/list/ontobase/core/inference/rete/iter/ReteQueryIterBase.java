/*
 * Supplies the iteration protocol for binding iterators: subclasses report and produce bindings
 * through three hooks. This class tracks a finished flag, closes itself once hasNext finds no more
 * results, and rejects further reads.
 */
package com.list.ontobase.core.inference.rete.iter;

import com.list.ontobase.core.inference.rete.ReteBinding;
import com.list.ontobase.core.inference.rete.ReteQueryIterator;

import java.util.NoSuchElementException;

public abstract class ReteQueryIterBase implements ReteQueryIterator
{
	private boolean finished = false;
	
	protected boolean isFinished() { return finished; }

	public void remove() 
	{
		return; 
	}
	
	/**
	 * Throws NoSuchElementException when already finished, when no binding remains, or when the
	 * hook returns null.
	 */
	public ReteBinding nextBinding()
	{
		if (finished)
			throw new NoSuchElementException() ;
		if ( !hasNextBinding() )
		{
			throw new NoSuchElementException() ;
		}
		ReteBinding obj = moveToNextBinding() ;
		if (obj == null)
			throw new NoSuchElementException() ;

		return obj ;
	}
	
	public final boolean hasNext()
	{
		if (finished)
			return false;
		boolean r = hasNextBinding() ;
		if (!r)
			// Reached end.
			close();
		return r ;
	}
	
	public void close()
	{
		// Idempotent operation.
		if (finished)
			return;
		// closeIterator runs at most once because finished is set right after it.
		closeIterator() ;
		finished = true ;
	}
	
	public final ReteBinding next()
	{
		return nextBinding() ;
	}

	/** Return true if the iterator has another result */ 
	abstract protected boolean hasNextBinding() ;
	
	/** Move to and return the next binding in the iterator.
	 */
	abstract protected ReteBinding moveToNextBinding() ;
	
	abstract protected void closeIterator() ;
}
