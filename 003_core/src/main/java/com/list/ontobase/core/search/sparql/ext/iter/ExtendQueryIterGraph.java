/*
 * Evaluates a GRAPH operation with Jena's graph iterator over the input and reports the input's
 * sort conditions.
 */
package com.list.ontobase.core.search.sparql.ext.iter;

import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.algebra.op.OpGraph;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.main.iterator.QueryIterGraph;
import com.list.ontobase.core.search.sparql.ext.ExtendSort;

import java.util.List;

public class ExtendQueryIterGraph extends QueryIterGraph implements ExtendSort {
	private List<SortCondition> orders;

	public ExtendQueryIterGraph(QueryIterator input, OpGraph opGraph, ExecutionContext context) {
		super(input, opGraph, context);
		// The conditions come from the input, not from the graph operation; an input without
		// ExtendSort gives null.
		if (input instanceof ExtendSort) {
			orders = ((ExtendSort)input).getOrders();
		}
	}
 
	public List<SortCondition> getOrders() {
		return orders;
	}
}
