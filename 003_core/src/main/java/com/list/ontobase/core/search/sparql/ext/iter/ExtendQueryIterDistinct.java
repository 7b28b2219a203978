/*
 * Runs Jena's duplicate-removing step and reports the sort conditions of the iterator it wraps.
 */
package com.list.ontobase.core.search.sparql.ext.iter;

import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterDistinct;
import com.list.ontobase.core.search.sparql.ext.ExtendSort;

import java.util.List;

public class ExtendQueryIterDistinct extends QueryIterDistinct implements ExtendSort {
	private List<SortCondition> orders;

	public ExtendQueryIterDistinct(QueryIterator iter, ExecutionContext context) {
		super(iter, context);
		// The conditions are taken once, at construction; if the input lacks ExtendSort, they stay
		// null.
		if (iter instanceof ExtendSort) {
			orders = ((ExtendSort)iter).getOrders();
		}
	}

	public List<SortCondition> getOrders() {
		return orders;
	}

}
