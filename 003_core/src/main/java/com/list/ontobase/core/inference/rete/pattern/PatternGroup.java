/*
 * Holds an ordered list of patterns, which PatternOptimizer fills with the join order it picks for
 * one group, plus set-style helpers for merging, removing and querying variables. Membership tests
 * use List.contains and removeAll. Pattern does not override equals, so these tests compare
 * pattern objects by identity.
 */
package com.list.ontobase.core.inference.rete.pattern;

import com.hp.hpl.jena.graph.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PatternGroup {
    private List<Pattern> patterns;

    public PatternGroup() {
        patterns = new ArrayList<Pattern>();
    }

    /**
     * True if any pattern in the list uses any of the given variables; false when either the list
     * or the set is empty.
     */
    public boolean containsVar(Set<Node> vars) {
        for(int i=0; i < patterns.size(); i++) {
            Pattern p = patterns.get(i);

            Iterator<Node> iter = vars.iterator();
            while(iter.hasNext()) {
                Node var = iter.next();
                if(p.containsVar(var)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void add(Pattern pattern) {
        patterns.add(pattern);
    }
    public void remove(Pattern pattern) {
        for(int i=0; i < patterns.size(); i++) {
            Pattern p = patterns.get(i);
            if(p == pattern) {
                patterns.remove(i);
            }
        }
    }
    /**
     * When this group is empty, it adopts the other group's list object itself. After that both
     * groups share one list, and a change made through either group shows in both. Otherwise only
     * patterns not already present are appended, in the other group's order.
     */
    public void addGroup(PatternGroup group) {
        if(patterns.size() != 0) {
            List<Pattern> list = group.getPatterns();
            for(int i=0; i < list.size(); i++) {
                Pattern pattern = list.get(i);

                if(!patterns.contains(pattern)) {
                    patterns.add(pattern);
                }
            }
        } else {
            patterns = group.getPatterns();
        }
    }
    /**
     * Unlike addGroup(group), this always appends into its own list. It also sets the sort
     * variable on each newly added pattern object, which changes that pattern in the source group
     * too.
     */
    public void addGroup(PatternGroup group, Node sort) {
        List<Pattern> list = group.getPatterns();
        for(int i=0; i < list.size(); i++) {
            Pattern pattern = list.get(i);
            if(!patterns.contains(pattern)) {
                pattern.setSortVar(sort);
                patterns.add(pattern);
            }
        }
    }
    public void removeGroup(PatternGroup group) {
        patterns.removeAll(group.getPatterns());
    }

    /**
     * Returns the live list rather than a copy, so callers' changes affect this group.
     */
    public List<Pattern> getPatterns() {
        return patterns;
    }
    public Set<Node> getVars() {
        // Builds a fresh set on each call, so callers can modify it without touching the patterns.
        Set<Node> vars = new HashSet<Node>();
        for(int i=0; i < patterns.size(); i++) {
            Pattern pattern = patterns.get(i);
            Set<Node> v = pattern.getVars();
            vars.addAll(v);
        }
        return vars;
    }

    public void clear() {
        patterns.clear();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        int count = patterns.size();
        sb.append("<PatternGroup : "+count+">\n");
        for(int i=0; i < count; i++) {
            Pattern pattern = patterns.get(i);
            sb.append(pattern.toString());
        }
        sb.append("</PatternGroup>\n");

        return sb.toString();
    }
}
