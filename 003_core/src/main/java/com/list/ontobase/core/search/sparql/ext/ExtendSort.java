/*
 * Reports the sort conditions an iterator's output follows; implementations may return null when
 * they have none.
 */
package com.list.ontobase.core.search.sparql.ext;

import com.hp.hpl.jena.query.SortCondition;

import java.util.List;

public interface ExtendSort {
	public List<SortCondition> getOrders();
}
