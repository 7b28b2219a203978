/*
 * Plans the join order for a basic graph pattern. splitJoinableGroup partitions the triples into
 * groups whose members are linked through shared variables. optimize then orders each group
 * greedily: it starts from the cheapest pattern and repeatedly picks the cheapest remaining one
 * that shares a variable with those already chosen. Each pattern's cost comes from CostEstimator
 * once and is cached on the Pattern, and the result is one PatternGroup per group.
 */
package com.list.ontobase.core.inference.rete.pattern;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.sparql.core.BasicPattern;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.search.CostEstimator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PatternOptimizer {
    private BasicPattern bp;
    /**
     * Pattern objects indexed like the triples in bp; the group lists hold these indices.
     */
    private Pattern[] patterns;
    private CostEstimator estimator;

    public PatternOptimizer(BasicPattern bp, CostEstimator estimator) {
        this.bp = bp;
        this.estimator = estimator;

        int count = this.bp.size();
        patterns = new Pattern[count];
        for(int i=0; i < count; i++) {
            patterns[i] = new Pattern(bp.get(i));
        }
    }

    private List<List<Integer>> splitJoinableGroup() {
        List<List<Integer>> groups = new ArrayList<List<Integer>>();

        for(int i=0; i < patterns.length; i++) {
            Pattern pattern = patterns[i];

            int count = 0;
            int groupCount = groups.size();
            for(int j=0; j < groupCount; j++) {
                List<Integer> group = groups.get(j);

                for(int k=0; k < group.size(); k++) {
                    int index = group.get(k);
                    Pattern p = patterns[index];
                    if(p.containsVar(pattern)) {
                        // A pattern may be added to several groups here; the groups it touches
                        // are merged below.
                        group.add(i);
                        count ++;
                        break;
                    }
                }
            }

            // count is how many existing groups i was appended to; when it is exactly one, the
            // append above is all that is needed.
            if(count == 0) {
                // Create new GROUP
                List<Integer> group = new ArrayList<Integer>();
                group.add(i);
                groups.add(group);
            } else if(count == groupCount) {
                // Merge all GROUPs
                List<Integer> group = new ArrayList<Integer>();
                // Every earlier pattern already sits in some group, so when i joins all of them
                // the single merged group is simply 0..i. Example: A(?x), B(?y), C(?x ?y) give [0]
                // and [1], and C then merges them into [0,1,2].
                for(int j=0; j <= i; j++) {
                    group.add(j);
                }
                groups.clear();
                groups.add(group);
            } else if(count > 1) {
                // Merge the GROUPs sharing variables with this pattern
                List<Integer> merged = new ArrayList<Integer>();
                // The groups touched by i are exactly those ending in i. Each drops that trailing
                // i, they are concatenated, and i is added once at the end. Example: A(?x), B(?y),
                // D(?z), C(?x ?y) give [0],[1],[2]; C touches two of the three groups, leaving [2]
                // and [0,1,3].
                Iterator<List<Integer>> it = groups.iterator();
                while(it.hasNext()) {
                    List<Integer> g = it.next();
                    if(g.get(g.size() - 1) == i) {
                        g.remove(g.size() - 1);
                        merged.addAll(g);
                        it.remove();
                    }
                }
                merged.add(i);
                groups.add(merged);
            }
        }

        return groups;
    }

    private List<Integer> getJoinableList(List<Integer> group, Set<Node> bindVars) {
        // If bindVars is empty, then return group
        if(bindVars.isEmpty()) {
            // No variable is bound yet, so every remaining pattern is a candidate; the caller gets
            // the same list object back.
            return group;
        } else {
            List<Integer> joinList = new ArrayList<Integer>();
            Iterator<Integer> iter = group.iterator();
            while(iter.hasNext()) {
                int index = iter.next();
                Pattern p = patterns[index];
                Set<Node> vars = p.getVars();

                Iterator<Node> iter2 = vars.iterator();
                boolean contain = false;
                while(iter2.hasNext()) {
                    Node var = iter2.next();
                    if(bindVars.contains(var)) {
                        contain = true;
                        break;
                    }
                }

                if(contain) {
                    joinList.add(index);
                }
            }

            return joinList;
        }
    }

    /**
     * Estimates each pattern's cost at most once, using a negative value as the not-yet-estimated
     * mark. Strict < keeps the earliest of equal-cost patterns, and an empty list returns -1.
     */
    private int findCostBasedNextJoin(List<Integer> group) throws CoreException {
        double minCost = Double.MAX_VALUE;
        int minIdx = -1;

        Iterator<Integer> iter = group.iterator();
        while(iter.hasNext()) {
            int index = iter.next();
            Pattern p = patterns[index];

            double cost = p.getCost();
            if(cost < 0) {
                cost = estimator.getCost(p.getTriple());
                p.setCost(cost);
            }

            if(cost < minCost) {
                minCost = cost;
                minIdx = index;
            }
        }

        return minIdx;
    }

    /**
     * Removes the first element equal to the pattern index, not the element at that position.
     */
    private void removeGroup(List<Integer> group, int remove) {
        for(int i=0; i < group.size(); i++) {
            int index = group.get(i);
            if(index == remove) {
                group.remove(i);
                break;
            }
        }
    }

    /**
     * Consumes group: it ends up empty as patterns are picked.
     */
    private PatternGroup optimizeGroup(List<Integer> group) throws CoreException {
        PatternGroup joinableGroup = new PatternGroup();
        Set<Node> usedVars = new HashSet<Node>();

        // Find optimal order
        while(group.size() > 0) {
            List<Integer> joinList = getJoinableList(group, usedVars);
            int next = findCostBasedNextJoin(joinList);
            Pattern p = patterns[next];

            // Pick the first already bound variable as the sort variable
            Iterator<Node> it = p.getVars().iterator();
            while(it.hasNext()) {
                Node n = it.next();
                if(usedVars.contains(n)) {
                    p.setSortVar(n);
                    break;
                }
            }

            usedVars.addAll(p.getVars());
            // A clone is stored, so the result keeps this step's sort variable and cost.
            joinableGroup.add(p.clone());

            removeGroup(group, next);
        }

        return joinableGroup;
    }

    public List<PatternGroup> optimize() throws CoreException {
        List<PatternGroup> groups = new ArrayList<PatternGroup>();

        List<List<Integer>> splitGroup = splitJoinableGroup();

        // The result keeps the groups in the order splitJoinableGroup produced them.
        for(int i=0; i < splitGroup.size(); i++) {
            List<Integer> group = splitGroup.get(i);
            groups.add(optimizeGroup(group));
        }

        return groups;
    }
}
