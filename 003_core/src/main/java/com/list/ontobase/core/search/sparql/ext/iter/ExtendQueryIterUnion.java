/*
 * Evaluates each sub-operation of a UNION against the input rows through Jena's QueryIterUnion. It
 * exposes the input's sort conditions through getOrders, or null when the input does not implement
 * ExtendSort.
 */
package com.list.ontobase.core.search.sparql.ext.iter;

import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.algebra.Op;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.main.iterator.QueryIterUnion;
import com.list.ontobase.core.search.sparql.ext.ExtendSort;

import java.util.List;

public class ExtendQueryIterUnion extends QueryIterUnion implements ExtendSort {
    private List<SortCondition> _orders;

    public ExtendQueryIterUnion(QueryIterator input, List<Op> subOps, ExecutionContext context) {
        super(input, subOps, context);
        // The conditions come from the input only; nothing is taken from subOps.
        if (input instanceof ExtendSort) {
            _orders = ((ExtendSort) input).getOrders();
        }
    }

    @Override
    public List<SortCondition> getOrders() {
        return _orders;
    }
}
