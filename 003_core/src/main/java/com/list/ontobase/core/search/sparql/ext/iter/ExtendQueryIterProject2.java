/*
 * Extends Jena's second projection iterator, built from an OpProject and an OpExecutor, with
 * getOrders. That method returns the sort conditions the input iterator reported when this
 * iterator was constructed.
 */
package com.list.ontobase.core.search.sparql.ext.iter;

import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.algebra.op.OpProject;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterProject2;
import com.hp.hpl.jena.sparql.engine.main.OpExecutor;
import com.list.ontobase.core.search.sparql.ext.ExtendSort;

import java.util.List;

public class ExtendQueryIterProject2 extends QueryIterProject2 implements ExtendSort {
    private List<SortCondition> _orders;

    public ExtendQueryIterProject2(OpProject opProject, QueryIterator input, OpExecutor engine, ExecutionContext execCxt) {
        super(opProject, input, engine, execCxt);
        // Only an ExtendSort input supplies orders. For any other input _orders remains null,
        // which ExtendBGPIterator treats as no known ordering.
        if (input instanceof ExtendSort) {
            _orders = ((ExtendSort) input).getOrders();
        }
    }

    @Override
    public List<SortCondition> getOrders() {
        return _orders;
    }
}
