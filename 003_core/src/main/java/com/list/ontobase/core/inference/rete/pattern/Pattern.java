/*
 * Wraps one triple pattern for join planning: the constructor records its variable nodes, and the
 * planner later attaches an estimated cost and a sort variable. Cost starts at -1, meaning not yet
 * estimated, and compareTo orders patterns by ascending cost so cheaper ones sort first.
 */
package com.list.ontobase.core.inference.rete.pattern;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.list.ontobase.core.common.sort.SortEntry;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Pattern implements SortEntry {
    private Triple triple;
    private Set<Node> vars;
    private Node sort;
    public int  index;

    private double cost;

    public Pattern(Triple triple) {
        this.triple = triple;
        // A set, so a variable repeated in the triple, as in ?x p ?x, is stored only once.
        vars = new HashSet<Node>();
        cost = -1;

        extractVar();
    }
    private void extractVar() {
        Node s = this.triple.getSubject();
        Node p = this.triple.getPredicate();
        Node o = this.triple.getObject();

        if(s.isVariable()) {
            vars.add(s);
        }
        if(p.isVariable()) {
            vars.add(p);
        }
        if(o.isVariable()) {
            vars.add(o);
        }
    }

    public Triple getTriple() {
        return triple;
    }
    public Set<Node> getVars() {
        return vars;
    }
    public boolean containsVar(Node var) {
        return vars.contains(var);
    }
    /**
     * True when the two patterns share at least one variable; PatternOptimizer uses this to put
     * joinable patterns into the same group.
     */
    public boolean containsVar(Pattern pattern) {
        Iterator<Node> iter = pattern.vars.iterator();
        while(iter.hasNext()) {
            if(vars.contains(iter.next())) {
                return true;
            }
        }
        return false;
    }

    public void setSortVar(Node sort) {
        this.sort = sort;
    }
    public Node getSortVar() {
        return sort;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }
    public double getCost() {
        return cost;
    }

    @Override
    public int compareTo(SortEntry entry) {
        // Only Pattern entries are accepted; any other SortEntry fails the cast with a
        // ClassCastException.
        Pattern p = (Pattern)entry;
        double diff = this.cost - p.cost;

        if(diff > 0) {
            return 1;
        } else if(diff < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public Pattern clone() {
        // Building from the triple recomputes vars. sort and cost are copied but index is not, so
        // later setSortVar or setCost calls on this pattern leave the copy unchanged.
        Pattern p = new Pattern(triple);
        p.setSortVar(sort);
        p.setCost(cost);

        return p;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("  <Pattern>\n");
        sb.append("    Triple = "+triple.toString()+"\n");
        sb.append("    cost = "+cost+"\n");
        sb.append("    sort = ");
        if(sort == null) {
            sb.append("null\n");
        } else {
            sb.append(sort.toString()+"\n");
        }
        sb.append("    vars = ");
        Iterator<Node> iter = vars.iterator();
        int max = vars.size();
        int count = 0;
        while(iter.hasNext()) {
            sb.append(iter.next().toString());
            // The separator goes between names only, never after the last one.
            if(count < max-1) {
                sb.append(" / ");
            }
            count ++;
        }
        sb.append("\n  </Pattern>\n");

        return sb.toString();
    }
}
