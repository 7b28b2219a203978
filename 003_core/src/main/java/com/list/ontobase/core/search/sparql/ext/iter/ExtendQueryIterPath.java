/*
 * Runs a Jena property-path step over the input bindings and carries forward the sort conditions
 * the input reported, so an iterator built on top can still ask which ORDER BY conditions the rows
 * are taken to satisfy.
 */
package com.list.ontobase.core.search.sparql.ext.iter;

import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.core.TriplePath;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterPath;
import com.list.ontobase.core.search.sparql.ext.ExtendSort;

import java.util.List;

public class ExtendQueryIterPath extends QueryIterPath implements ExtendSort {
    private List<SortCondition> _orders;

    public ExtendQueryIterPath(TriplePath triplePath, QueryIterator input, ExecutionContext context) {
        super(triplePath, input, context);
        // When the input does not implement ExtendSort, _orders stays null and getOrders returns
        // null, meaning no known ordering.
        if (input instanceof ExtendSort) {
            _orders = ((ExtendSort) input).getOrders();
        }
    }

    @Override
    public List<SortCondition> getOrders() {
        return _orders;
    }
}
