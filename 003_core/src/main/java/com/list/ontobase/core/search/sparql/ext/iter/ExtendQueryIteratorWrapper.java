/*
 * Wraps any QueryIterator without changing its rows and attaches a caller-supplied list of sort
 * conditions, so an ordering can be declared for an iterator that cannot report one itself.
 */
package com.list.ontobase.core.search.sparql.ext.iter;

import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIteratorWrapper;
import com.list.ontobase.core.search.sparql.ext.ExtendSort;

import java.util.List;

public class ExtendQueryIteratorWrapper extends QueryIteratorWrapper implements ExtendSort {
    private List<SortCondition> orders;

    public ExtendQueryIteratorWrapper(QueryIterator qIter, List<SortCondition> orders) {
        super(qIter);
        // The list is stored as given, including null.
        this.orders = orders;
    }

    @Override
    public List<SortCondition> getOrders() {
        return orders;
    }
}
