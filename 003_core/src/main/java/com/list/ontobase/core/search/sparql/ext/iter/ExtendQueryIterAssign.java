/*
 * Runs Jena's assignment step over the input and reports the same sort conditions that the input
 * reports.
 */
package com.list.ontobase.core.search.sparql.ext.iter;

import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.core.VarExprList;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterAssign;
import com.list.ontobase.core.search.sparql.ext.ExtendSort;

import java.util.List;

public class ExtendQueryIterAssign extends QueryIterAssign implements ExtendSort {

	private List<SortCondition> orders;

	public ExtendQueryIterAssign(QueryIterator input, VarExprList exprs, ExecutionContext qCxt, boolean mustBeNewVar) {
		super(input, exprs, qCxt, mustBeNewVar);
		// If the input does not implement ExtendSort, orders stays null and getOrders reports no
		// ordering.
		if (input instanceof ExtendSort) {
			orders = ((ExtendSort)input).getOrders();
		}
	}


	public List<SortCondition> getOrders() {
		return orders;
	}
 
}
