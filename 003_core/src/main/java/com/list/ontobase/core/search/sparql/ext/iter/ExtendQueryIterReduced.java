/*
 * Applies Jena's REDUCED duplicate-dropping to the rows of iter and reports, through getOrders,
 * the sort conditions iter reported when this iterator was built.
 */
package com.list.ontobase.core.search.sparql.ext.iter;

import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterReduced;
import com.list.ontobase.core.search.sparql.ext.ExtendSort;

import java.util.List;

public class ExtendQueryIterReduced extends QueryIterReduced implements ExtendSort {
    private List<SortCondition> _orders;

    public ExtendQueryIterReduced(QueryIterator iter, ExecutionContext context) {
        super(iter, context);
        // The input's conditions are passed on unchanged. An iter that is not ExtendSort leaves
        // them null.
        if (iter instanceof ExtendSort) {
            _orders = ((ExtendSort) iter).getOrders();
        }
    }

    @Override
    public List<SortCondition> getOrders() {
        return _orders;
    }
}
