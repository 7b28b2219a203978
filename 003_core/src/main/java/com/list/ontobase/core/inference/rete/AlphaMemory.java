/*
 * Represents a triple pattern in a Rete network. At construction it records which positions hold
 * variables and, when one variable repeats, the positions where it occurs. sharable(int, int, int)
 * uses those positions to accept only concrete id triples that agree there. Subclasses hold the
 * link to a beta node.
 */
package com.list.ontobase.core.inference.rete;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.core.Var;

import java.util.ArrayList;
import java.util.List;

public abstract class AlphaMemory {

	protected Triple t;
	protected Var[] vars;
	// positions (1 = subject, 2 = predicate, 3 = object) of a variable occurring more than once
	protected List<Integer> duplicateVarIdx;
	
	/**
	 * With a null triple, both vars and duplicateVarIdx stay null.
	 */
	public AlphaMemory(Triple t) {
		if (t != null) {
			this.t = t;
			init();
		}
	}
	
	private void init() {
		vars = new Var[3];
		if (Var.isVar(t.getSubject())) {
			vars[0] = Var.alloc(t.getSubject());
		}
		if (Var.isVar(t.getPredicate())) {
			vars[1] = Var.alloc(t.getPredicate());
		}
		if (Var.isVar(t.getObject())) {
			vars[2] = Var.alloc(t.getObject());
		}
		Node s = t.getSubject();
		Node p = t.getPredicate();
		Node o = t.getObject();
		int count;
		// A pattern has only three positions, so at most one variable can occur twice or more.
		// Stopping at the first repeated variable therefore loses nothing.
		for (Var v : vars) {
			if (v != null) {
				count = 0;
				if (v.equals(s)) count++;
				if (v.equals(p)) count++;
				if (v.equals(o)) count++;
				if (count > 1) {
					duplicateVarIdx = new ArrayList<Integer>();
					if (v.equals(s)) duplicateVarIdx.add(1);
					if (v.equals(p)) duplicateVarIdx.add(2);
					if (v.equals(o)) duplicateVarIdx.add(3);
					break;
				}
			}
		}
	}
	
	public abstract void setBetaNode(BetaNode beta);
	
	public abstract BetaNode getBetaNode();
	
	public Triple getTriple() {
		return t;
	}
	
	public Var[] getVariables() {
		return vars;
	}
	
	/**
	 * Two patterns can share this memory only if their triples are equal.
	 */
	public boolean sharable(Triple t) {
		if (this.t.equals(t)) return true;
		return false;
	}
	
	/**
	 * The first repeated position sets the expected id and later ones must match it. For example,
	 * pattern (?x p ?x) gives positions [1, 3]: ids (5, 9, 5) pass, while (5, 9, 6) fail at
	 * position 3.
	 */
	public boolean sharable(int sid, int pid, int oid) {
		if (duplicateVarIdx == null) return true;
		
		int check = -1;
		for (int idx : duplicateVarIdx) {
			if (idx == 1) {
				if (check == -1) {
					check = sid;
				}
				else {
					if (check != sid) {
						return false;
					}
				}
			}
			else if (idx == 2) {
				if (check == -1) {
					check = pid;
				}
				else {
					if (check != pid) {
						return false;
					}
				}
			}
			else if (idx == 3) {
				if (check == -1) {
					check = oid;
				}
				else {
					if (check != oid) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(t);
		return sb.toString();
	}
	
}
