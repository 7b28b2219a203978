/*
 * Yields no bindings, through Jena's empty iterator, but still carries sort conditions. These are
 * either given directly or taken from another iterator.
 */
package com.list.ontobase.core.search.sparql.ext.iter;

import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterNullIterator;
import com.list.ontobase.core.search.sparql.ext.ExtendSort;

import java.util.List;

public class ExtendQueryIterNullIterator extends QueryIterNullIterator implements ExtendSort {
	private List<SortCondition> orders;

	/**
	 * The given list is stored as it is, and a null list is stored as null.
	 */
	public ExtendQueryIterNullIterator(ExecutionContext qCxt, List<SortCondition> orders) {
		super(qCxt);
		this.orders = orders;
	}

	public ExtendQueryIterNullIterator(ExecutionContext qCxt, QueryIterator input) {
		super(qCxt);
		// With a null input or one without ExtendSort, orders stays null.
		if (input == null) return;
		if (input instanceof ExtendSort) {
			orders = ((ExtendSort)input).getOrders();
		}
	}

	public List<SortCondition> getOrders() {
		return orders;
	}
}
