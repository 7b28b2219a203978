/*
 * Applies LIMIT/OFFSET slicing through Jena's QueryIterSlice, taking numItems rows from cIter
 * starting at startPosition. It reports through getOrders the sort conditions cIter reported.
 */
package com.list.ontobase.core.search.sparql.ext.iter;

import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterSlice;
import com.list.ontobase.core.search.sparql.ext.ExtendSort;

import java.util.List;

public class ExtendQueryIterSlice extends QueryIterSlice implements ExtendSort {
    private List<SortCondition> _orders;

    public ExtendQueryIterSlice(QueryIterator cIter, long startPosition, long numItems, ExecutionContext context) {
        super(cIter, startPosition, numItems, context);
        // Slicing only drops rows, so the order cIter declared still describes the rows that
        // remain. A cIter that is not ExtendSort yields null.
        if (cIter instanceof ExtendSort) {
            _orders = ((ExtendSort) cIter).getOrders();
        }
    }

    @Override
    public List<SortCondition> getOrders() {
        return _orders;
    }
}
