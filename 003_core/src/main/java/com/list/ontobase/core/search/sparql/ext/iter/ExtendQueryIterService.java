/*
 * Runs a SERVICE call for the input rows through Jena's QueryIterService. It adds getOrders, which
 * returns the sort conditions the input reported, or null when the input does not implement
 * ExtendSort.
 */
package com.list.ontobase.core.search.sparql.ext.iter;

import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.algebra.op.OpService;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.main.iterator.QueryIterService;
import com.list.ontobase.core.search.sparql.ext.ExtendSort;

import java.util.List;

public class ExtendQueryIterService extends QueryIterService implements ExtendSort {
    private List<SortCondition> _orders;

    public ExtendQueryIterService(QueryIterator input, OpService opService, ExecutionContext context) {
        super(input, opService, context);
        // The list is read once here and is not refreshed later.
        if (input instanceof ExtendSort) {
            _orders = ((ExtendSort) input).getOrders();
        }
    }

    @Override
    public List<SortCondition> getOrders() {
        return _orders;
    }
}
