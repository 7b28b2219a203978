/*
 * Groups and aggregates the input with Jena's grouping iterator and reports no sort conditions.
 */
package com.list.ontobase.core.search.sparql.ext.iter;

import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.core.VarExprList;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterGroup;
import com.hp.hpl.jena.sparql.expr.ExprAggregator;
import com.list.ontobase.core.search.sparql.ext.ExtendSort;

import java.util.List;

public class ExtendQueryIterGroup extends QueryIterGroup implements ExtendSort {


	public ExtendQueryIterGroup(QueryIterator qIter, VarExprList groupVars, List<ExprAggregator> aggregators,
			ExecutionContext execCxt) {
		super(qIter, groupVars, aggregators, execCxt);
	}

	/**
	 * This is always null, whatever the input's ordering, so any wrapper that takes its conditions
	 * from this iterator also gets null.
	 */
	@Override
	public List<SortCondition> getOrders() {
		return null;
	}

}
