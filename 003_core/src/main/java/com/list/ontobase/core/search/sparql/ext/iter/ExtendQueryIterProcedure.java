/*
 * Wraps Jena's procedure-call iterator so it also answers getOrders with the sort conditions its
 * input reported, passing ordering information through a procedure call unchanged.
 */
package com.list.ontobase.core.search.sparql.ext.iter;

import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterProcedure;
import com.hp.hpl.jena.sparql.procedure.Procedure;
import com.list.ontobase.core.search.sparql.ext.ExtendSort;

import java.util.List;

public class ExtendQueryIterProcedure extends QueryIterProcedure implements ExtendSort {
    private List<SortCondition> _orders;

    public ExtendQueryIterProcedure(QueryIterator input, Procedure proc, ExecutionContext execCxt) {
        super(input, proc, execCxt);
        // The list is read once here and kept by reference; a non-ExtendSort input leaves it null.
        if (input instanceof ExtendSort) {
            _orders = ((ExtendSort) input).getOrders();
        }
    }

    @Override
    public List<SortCondition> getOrders() {
        return _orders;
    }
}
