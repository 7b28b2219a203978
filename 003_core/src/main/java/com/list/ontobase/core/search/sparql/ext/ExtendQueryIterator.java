/*
 * Iterates over bindings that carry integer IDs; it can be closed or cloned, and it reports the
 * sort conditions its output follows.
 */
package com.list.ontobase.core.search.sparql.ext;

import com.list.ontobase.core.search.sparql.ext.bind.ExtendBinding;

import java.util.Iterator;

public interface ExtendQueryIterator extends Iterator<ExtendBinding>, ExtendSort {
	public ExtendBinding nextBinding() ;
	public void close() ;
	public ExtendQueryIterator cloneIterator() ;
}
