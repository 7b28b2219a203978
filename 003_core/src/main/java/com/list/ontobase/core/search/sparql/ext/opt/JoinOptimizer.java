/*
 * Turns the patterns of a basic graph pattern into an ordered list of join groups. Within a group,
 * the first pattern is the cheapest, and each later pick is the cheapest pattern that shares a
 * variable with those already chosen. Costs are estimated lazily and cached on each pattern. When
 * every pattern in a group is costly, the leading sort conditions are pushed onto its first
 * pattern. optimize orders the groups by the number of sort conditions they absorbed and by the
 * cost of their first pattern.
 */
package com.list.ontobase.core.search.sparql.ext.opt;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.core.BasicPattern;
import com.hp.hpl.jena.sparql.core.Var;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.search.CostEstimator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 트리플 패턴을 공유 변수 기준으로 조인 그룹으로 나누고,
 * 각 그룹 안에서 비용이 적은 패턴부터 조인 순서를 정한다.
 */
public class JoinOptimizer implements Optimizer{
	private CostEstimator estimator;
	private BasicPattern bp;
	private List<SortCondition> orders;

	private JoinablePattern[] patterns;

	public JoinOptimizer(CostEstimator estimator, BasicPattern bp,
			List<SortCondition> orders) {
		this.estimator = estimator;
		this.bp = bp;
		this.orders = orders;

		int count = this.bp.size();
		patterns = new JoinablePattern[count];
		for (int i = 0; i < count; i++) {
			patterns[i] = new JoinablePattern(bp.get(i));
		}
	}

	/**
	 * Builds connected groups incrementally, merging every group a new pattern touches into the
	 * first one found. With A(?x,?y), B(?z,?w), C(?y,?z) the lists go [[0]], then [[0],[1]], then
	 * C touches both groups, so count equals groupCount and the result is [[0,1,2]].
	 */
	private List<List<Integer>> splitJoinableGroup() {
		List<List<Integer>> groups = new ArrayList<List<Integer>>();

		for (int i = 0; i < patterns.length; ++i) {
			JoinablePattern pattern = patterns[i];

			int count = 0;
			List<Integer> merged = null;
			int groupCount = groups.size();
			for (int j = 0; j < groupCount; ++j) {
				List<Integer> group = groups.get(j);
				for (int k = 0; k < group.size(); ++k) {
					int index = group.get(k);
					JoinablePattern p = patterns[index];
					if (p.containsVar(pattern)) {
						if (merged == null) {
							merged = group;
						} else {
							merged.addAll(group);
							group.clear();
						}
						++count;
						break;
					}
				}
			}

			if (count == 0) {
				List<Integer> group = new ArrayList<Integer>();
				group.add(i);
				groups.add(group);
			} else if (count == groupCount) {
				List<Integer> group = new ArrayList<Integer>();
				for (int j = 0; j <= i; ++j) {
					group.add(j);
				}
				groups.clear();
				groups.add(group);
			} else {
				merged.add(i);
				// Groups emptied by merging are dropped, so every returned group is non-empty.
				Iterator<List<Integer>> iter = groups.iterator();
				while (iter.hasNext()) {
					if (iter.next().isEmpty()) {
						iter.remove();
					}
				}
			}
		}

		return groups;
	}

	private List<Integer> getJoinableList(List<Integer> group,
			Set<Node> bindVars) {
		// With nothing bound, the group list itself is returned, not a copy; otherwise only
		// patterns sharing a variable with bindVars qualify.
		if (bindVars.isEmpty()) {
			return group;
		} else {
			List<Integer> joinList = new ArrayList<Integer>();
			for (int index : group) {
				JoinablePattern p = patterns[index];
				Set<Node> vars = p.getVars();

				Iterator<Node> iter = vars.iterator();
				boolean contain = false;
				while (iter.hasNext()) {
					Node var = iter.next();
					if (bindVars.contains(var)) {
						contain = true;
						break;
					}
				}

				if (contain) {
					joinList.add(index);
				}
			}
			return joinList;
		}
	}

	private int findCostBasedNextJoin(List<Integer> group) throws CoreException {
		double minCost = Double.MAX_VALUE;
		int minIdx = 0;
		for (int index : group) {
			JoinablePattern p = patterns[index];
			double cost = p.getCost();
			// A negative cost means the pattern has not been estimated yet. On equal costs the
			// later index wins because of <=.
			if (cost < 0.0) {
				cost = estimator.getCost(p.getTriple());
				p.setCost(cost);
			}

			if (cost <= minCost) {
				minCost = cost;
				minIdx = index;
			}
		}

		return minIdx;
	}

	private void removeGroup(List<Integer> group, int remove) {
		for (int i = 0; i < group.size(); ++i) {
			int index = group.get(i);
			if (index == remove) {
				// The int overload removes by position, so the position i is removed rather than
				// an element equal to the index value.
				group.remove(i);
				break;
			}
		}
	}

	private JoinableGroup optimizeJoinableGroup(List<Integer> group)
			throws CoreException {
		JoinableGroup joinableGroup = new JoinableGroup();

		List<SortCondition> remainOrders = new ArrayList<SortCondition>();
		remainOrders.addAll(orders);

		List<SortCondition> appliedOrders = new ArrayList<SortCondition>();

		Set<Node> bindVars = new HashSet<Node>();

		// Sort pushing is tried only if every pattern costs at least 100; a single cheaper pattern
		// disables it.
		boolean useExtendSort = true;
		double threshold = 100.0;
		for(int index : group) {
			JoinablePattern p = patterns[index];
			double cost = p.getCost();
			if (cost < 0.0) {
				cost = estimator.getCost(p.getTriple());
				p.setCost(cost);
			}

			if (cost < threshold) {
				useExtendSort = false;
				break;
			}
		}
		if (useExtendSort) {
			if (remainOrders.size() > 0) {
				SortCondition order = remainOrders.get(0);
				Var sort = order.getExpression().getExprVar().asVar();
				// bindVars is still empty here, so this is the whole group. The cheapest pattern
				// holding the first sort variable goes first and takes that condition.
				List<Integer> joinableList = getJoinableList(group, bindVars);

				Set<Node> sortVars = new HashSet<Node>();
				sortVars.add(sort);

				List<Integer> sortJoinableList = getJoinableList(joinableList,
						sortVars);
				if (sortJoinableList.size() > 0) {
					int next = findCostBasedNextJoin(sortJoinableList);
					JoinablePattern p = patterns[next];
					p.addOrder(order);
					appliedOrders.add(remainOrders.remove(0));

					// A second condition is pushed only if the same pattern also contains its
					// variable.
					if (remainOrders.size() > 0) {
						order = remainOrders.get(0);
						sort = order.getExpression().getExprVar().asVar();
						if (p.containsVar(sort)) {
							p.addOrder(order);
							appliedOrders.add(remainOrders.remove(0));
						}
					}

					joinableGroup.add(p.clone());
					bindVars.addAll(p.getVars());
					removeGroup(group, next);
				}
			}

			while (group.size() > 0) {
				List<Integer> joinableList = getJoinableList(group, bindVars);
				int next = findCostBasedNextJoin(joinableList);
				JoinablePattern p = patterns[next];
				// A default ascending order goes only to a first pattern that received no sort
				// condition.
				if (joinableGroup.isEmpty()) {
					p.addDefaultOrder();
				}
				joinableGroup.add(p.clone());

				bindVars.addAll(p.getVars());
				removeGroup(group, next);
			}

			joinableGroup.setAppliedOrders(appliedOrders);
			return joinableGroup;
		} else {
			while (group.size() > 0) {
				List<Integer> joinableList = getJoinableList(group, bindVars);
				int next = findCostBasedNextJoin(joinableList);
				JoinablePattern p = patterns[next];
				if (joinableGroup.isEmpty()) {
					p.addDefaultOrder();
				}
				joinableGroup.add(p.clone());
				bindVars.addAll(p.getVars());
				removeGroup(group, next);
			}

			return joinableGroup;
		}
	}

	@Override
	public List<JoinableGroup> optimize() throws CoreException{
		List<JoinableGroup> groups = new ArrayList<JoinableGroup>();
		List<List<Integer>> splitGroup = splitJoinableGroup();
		// A group goes before the first existing group with fewer applied orders, or with an equal
		// count and a first-pattern cost no lower than its own. For example, existing [(1, 500),
		// (0, 50)] and a new (0, 20) insert at position 1.
		for (int i = 0; i < splitGroup.size(); ++i) {
			List<Integer> group = splitGroup.get(i);
			JoinableGroup jg = optimizeJoinableGroup(group);

			int currCnt = jg.getAppliedOrders().size();
			double currCost = jg.getGroup().get(0).getCost();

			int addIndex = -1;
			for (int j = 0; j < groups.size(); ++j) {
				JoinableGroup g = groups.get(j);
				int cnt = g.getAppliedOrders().size();
				if (currCnt > cnt) {
					addIndex = j;
					break;
				} else if (currCnt == cnt) {
					double cost = g.getGroup().get(0).getCost();
					if (currCost <= cost) {
						addIndex = j;
						break;
					}
				}
			}

			if (addIndex == -1) {
				groups.add(jg);
			} else {
				groups.add(addIndex, jg);
			}
		}

		return groups;
	}

}
