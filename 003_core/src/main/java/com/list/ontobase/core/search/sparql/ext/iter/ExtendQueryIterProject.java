/*
 * Projects each input binding onto the given variables, as Jena's projection iterator does, and
 * also exposes the input's sort conditions through getOrders.
 */
package com.list.ontobase.core.search.sparql.ext.iter;

import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterProject;
import com.list.ontobase.core.search.sparql.ext.ExtendSort;

import java.util.List;

public class ExtendQueryIterProject extends QueryIterProject implements ExtendSort {
    private List<SortCondition> _orders;

    public ExtendQueryIterProject(QueryIterator input, List<Var> vars, ExecutionContext qCxt) {
        super(input, vars, qCxt);
        // The list is kept whole: conditions on variables outside vars are not removed. An input
        // that is not ExtendSort leaves getOrders returning null.
        if (input instanceof ExtendSort) {
            _orders = ((ExtendSort) input).getOrders();
        }
    }

    @Override
    public List<SortCondition> getOrders() {
        return _orders;
    }
}
