/*
 * Runs Jena's optional (left) join with filter expressions over two inputs and reports the left
 * input's sort conditions.
 */
package com.list.ontobase.core.search.sparql.ext.iter;

import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.main.iterator.QueryIterLeftJoin;
import com.hp.hpl.jena.sparql.expr.ExprList;
import com.list.ontobase.core.search.sparql.ext.ExtendSort;

import java.util.List;

public class ExtendQueryIterLeftJoin extends QueryIterLeftJoin implements ExtendSort {
	private List<SortCondition> orders;

	public ExtendQueryIterLeftJoin(QueryIterator left, QueryIterator right, ExprList exprs, ExecutionContext qCxt) {
		super(left, right, exprs, qCxt);
		// The right input's conditions are not used, and a left input without ExtendSort leaves
		// orders null.
		if (left instanceof ExtendSort) {
			orders = ((ExtendSort)left).getOrders();
		}
	}


	public List<SortCondition> getOrders() {
		return orders;
	}

}
