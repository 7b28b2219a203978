/*
 * Evaluates an optional operation for each input binding with Jena's indexed optional iterator and
 * reports the input's sort conditions.
 */
package com.list.ontobase.core.search.sparql.ext.iter;

import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.algebra.Op;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.main.iterator.QueryIterOptionalIndex;
import com.list.ontobase.core.search.sparql.ext.ExtendSort;

import java.util.List;

public class ExtendQueryIterOptionalIndex extends QueryIterOptionalIndex implements ExtendSort {
	private List<SortCondition> orders;

	public ExtendQueryIterOptionalIndex(QueryIterator input, Op op, ExecutionContext context) {
		super(input, op, context);
		// An input without ExtendSort leaves orders null.
		if (input instanceof ExtendSort) {
			orders = ((ExtendSort)input).getOrders();
		}
	}
 
	public List<SortCondition> getOrders() {
		return orders;
	}
}
