/*
 * Filters the input by an expression through Jena's filter iterator and reports the input's sort
 * conditions, taken when the object is built.
 */
package com.list.ontobase.core.search.sparql.ext.iter;

import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterFilterExpr;
import com.hp.hpl.jena.sparql.expr.Expr;
import com.list.ontobase.core.search.sparql.ext.ExtendSort;

import java.util.List;

public class ExtendQueryIterFilterExpr extends QueryIterFilterExpr implements ExtendSort {
	private List<SortCondition> orders;

	public ExtendQueryIterFilterExpr(QueryIterator input, Expr expr, ExecutionContext context) {
		super(input, expr, context);
		// An input that does not implement ExtendSort leaves orders null, and getOrders returns
		// that null as it is.
		if (input instanceof ExtendSort) {
			orders = ((ExtendSort)input).getOrders();
		}
	}

	public List<SortCondition> getOrders() {
		return orders;
	}
}
