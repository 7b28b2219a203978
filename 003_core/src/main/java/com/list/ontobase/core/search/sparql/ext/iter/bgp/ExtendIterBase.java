/*
 * Base for iterators over ID bindings, providing the hasNext/next/close protocol on top of three
 * hooks. hasNext closes the iterator as soon as hasNextBinding reports nothing more. Once closed,
 * hasNext returns false and nextBinding throws NoSuchElementException, and closeIterator runs at
 * most once.
 */
package com.list.ontobase.core.search.sparql.ext.iter.bgp;

import com.list.ontobase.core.search.sparql.ext.ExtendQueryIterator;
import com.list.ontobase.core.search.sparql.ext.bind.ExtendBinding;

import java.util.NoSuchElementException;

public abstract class ExtendIterBase implements ExtendQueryIterator {
    protected boolean finished = false; 

    protected boolean isFinished() {
		return finished;
	}
    
    protected abstract boolean hasNextBinding();
    protected abstract ExtendBinding moveToNextBinding();
    protected abstract void closeIterator();
    
    @Override
    final public void remove() {
        // Does nothing.
    }

    public ExtendBinding nextBinding() {
        if (finished) throw new NoSuchElementException();
        if (!hasNextBinding()) throw new NoSuchElementException();
        ExtendBinding obj = moveToNextBinding();
        // A null from moveToNextBinding is reported as NoSuchElementException rather than
        // returned.
        if (obj == null) throw new NoSuchElementException();
        return obj;
    }

    final public boolean hasNext() {
        if (finished) return false;
        boolean r = hasNextBinding();
        // Closing here releases resources as soon as the rows run out, without waiting for an
        // explicit close.
        if ( ! r )
            close();
        return r;
    }

    final public ExtendBinding next() {
        return nextBinding();
    }

    public void close() {
        if (finished)
            return;
        closeIterator();
        finished = true;
    }
}
