/*
 * Wraps one triple pattern for join planning, holding its variable set, a lazily filled cost and
 * the sort conditions to request from the index. The variable set is computed once from the
 * triple. It drives the shared-variable checks the planner uses to group and order patterns.
 */
package com.list.ontobase.core.search.sparql.ext.opt;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.core.Var;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class JoinablePattern {

	private Triple triple;
	private List<SortCondition> orders;
	private Set<Node> vars;
	/**
	 * -1.0 marks a cost not yet estimated; the planner fills it in on first use.
	 */
	private double cost;

	public JoinablePattern(Triple triple) {
		this.triple = triple;
		this.orders = new ArrayList<SortCondition>();
		this.vars = new HashSet<Node>();
		this.cost = -1.0;

		extractVar();
	}

	private void extractVar() {
		Node s = triple.getSubject();
		Node p = triple.getPredicate();
		Node o = triple.getObject();

		if (s.isVariable()) {
			vars.add(s);
		}
		if (p.isVariable()) {
			vars.add(p);
		}
		if (o.isVariable()) {
			vars.add(o);
		}
	}

	public Triple getTriple() {
		return triple;
	}

	public void setTriple(Triple triple) {
		this.triple = triple;
	}

	public List<SortCondition> getOrders() {
		return orders;
	}

	public void setOrders(List<SortCondition> orders) {
		this.orders = orders;
	}

	public Set<Node> getVars() {
		return vars;
	}

	public void setVars(Set<Node> vars) {
		this.vars = vars;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public void addOrder(SortCondition order) {
		orders.add(order);
	}

	/**
	 * Uses the first variable in subject, object, predicate order and adds an ascending condition
	 * on it. For a pattern without variables it returns null and adds nothing.
	 */
	public SortCondition addDefaultOrder() {
		Node s = triple.getSubject();
		Node p = triple.getPredicate();
		Node o = triple.getObject();

		if (s.isVariable() && vars.contains(s)) {
			SortCondition order = new SortCondition(s, Query.ORDER_ASCENDING);
			orders.add(order);
			return order;
		} else if (o.isVariable() && vars.contains(o)) {
			SortCondition order = new SortCondition(o, Query.ORDER_ASCENDING);
			orders.add(order);
			return order;
		} else if (p.isVariable() && vars.contains(p)) {
			SortCondition order = new SortCondition(p, Query.ORDER_ASCENDING);
			orders.add(order);
			return order;
		} else {
			return null;
		}
	}

	public boolean containsVar(Node var) {
		if (vars.contains(var)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True when the two patterns share at least one variable; for example, (?x :p ?y) and (?y :q
	 * ?z) share ?y.
	 */
	public boolean containsVar(JoinablePattern pattern) {
		Iterator<Node> iter = pattern.vars.iterator();
		while (iter.hasNext()) {
			if (vars.contains(iter.next())) {
				return true;
			}
		}

		return false;
	}

	public boolean containsAllVar(Set<Node> vars) {
		return this.vars.containsAll(vars);
	}

	@Override
	public JoinablePattern clone() {
		// The copy recomputes its variables from the triple but shares this pattern's orders list,
		// so orders added to either later appear in both.
		JoinablePattern p = new JoinablePattern(triple);
		p.setOrders(orders);
		p.setCost(cost);

		return p;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("  <JoinablePattern>\n");
		sb.append("\ttriple = " + triple.toString() + "\n");

		sb.append("\torders = ");
		for (SortCondition order: orders) {
			Var sort = order.getExpression().getExprVar().asVar();
			int direction = order.getDirection();
			// -1 is read as descending, as ExtendTripleIterator reads it; any other value prints
			// as asc.
			if(direction == -1) {
				sb.append("desc(" + sort + ") ");
			} else {
				sb.append("asc(" + sort + ") ");
			}
		}
		sb.append("\n");

		sb.append("\tvars = " + vars.toString() + "\n");
		sb.append("\tcost = " + cost + "\n");
		sb.append("  </JoinablePattern>\n");

		return sb.toString();
	}

}
