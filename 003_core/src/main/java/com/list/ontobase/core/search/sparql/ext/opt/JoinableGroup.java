/*
 * Holds one planned group: its patterns in join order, plus the sort conditions the planner pushed
 * into it.
 */
package com.list.ontobase.core.search.sparql.ext.opt;

import com.hp.hpl.jena.query.SortCondition;

import java.util.ArrayList;
import java.util.List;

public class JoinableGroup {

	private List<JoinablePattern> group = new ArrayList<JoinablePattern>();
	/**
	 * Starts empty, so a group planned without sort pushing reports zero applied orders.
	 */
	private List<SortCondition> appliedOrders = new ArrayList<SortCondition>();

	public List<JoinablePattern> getGroup() {
		return group;
	}

	public void setGroup(List<JoinablePattern> group) {
		this.group = group;
	}

	public List<SortCondition> getAppliedOrders() {
		return appliedOrders;
	}

	public void setAppliedOrders(List<SortCondition> appliedOrders) {
		this.appliedOrders = appliedOrders;
	}

	public void add(JoinablePattern pattern) {
		this.group.add(pattern);
	}

	public boolean isEmpty() {
		return this.group.isEmpty();
	}

	public void clear() {
		this.group.clear();
	}
}
