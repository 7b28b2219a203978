/*
 * Sorts the input rows with Jena's QueryIterSort by the given conditions and records those same
 * conditions, so iterators stacked on top can learn the order through getOrders.
 */
package com.list.ontobase.core.search.sparql.ext.iter;

import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterSort;
import com.list.ontobase.core.search.sparql.ext.ExtendSort;

import java.util.List;

public class ExtendQueryIterSort extends QueryIterSort implements ExtendSort {
    private List<SortCondition> _orders;

    public ExtendQueryIterSort(QueryIterator qIter, List<SortCondition> conditions, ExecutionContext context) {
        super(qIter, conditions, context);
        // Here an ordering first enters the chain. The pass-through iterators store a reference to
        // this list.
        _orders = conditions;
    }

    @Override
    public List<SortCondition> getOrders() {
        return _orders;
    }
}
