/*
 * Joins two inputs with Jena's join iterator and reports the left input's sort conditions.
 */
package com.list.ontobase.core.search.sparql.ext.iter;

import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.main.iterator.QueryIterJoin;
import com.list.ontobase.core.search.sparql.ext.ExtendSort;

import java.util.List;

public class ExtendQueryIterJoin extends QueryIterJoin implements ExtendSort {


	private List<SortCondition> orders;

	public ExtendQueryIterJoin(QueryIterator left, QueryIterator right, ExecutionContext qCxt) {
		super(left, right, qCxt);
		// Only the left side is consulted; a left input without ExtendSort leaves orders null.
		if (left instanceof ExtendSort) {
			orders = ((ExtendSort)left).getOrders();
		}
	}
 
	public List<SortCondition> getOrders() {
		return orders;
	}

	
}
