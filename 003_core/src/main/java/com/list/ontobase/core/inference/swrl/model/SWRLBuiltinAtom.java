/*
 * Base for built-in atoms, which have a name and an ordered list of Jena argument nodes that may
 * include variables. Subclasses decide whether the atom holds in two ways: satisfied works from
 * repository bindings, and isSatisfied works from a list of argument values. Subclasses also
 * supply copies through createCloneInstance. Two atoms are equal when their names match and their
 * arguments match position by position.
 */
package com.list.ontobase.core.inference.swrl.model;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.rete.ReteBinding;
import com.list.ontobase.core.repository.RepositoryService;

import java.util.ArrayList;
import java.util.List;

/**
 * Built-in functional atom
 * 
 */
public abstract class SWRLBuiltinAtom implements SWRLAtom {

	protected String name;
	protected List<Node> args;

	public SWRLBuiltinAtom(String name) {
		this.name = name;
		this.args = new ArrayList<Node>();
	}

	public String getBuiltinName() {
		return name;
	}

  public void addArgument(Node arg) {
    args.add(arg);
  }

  public void addArgument(List<Node> arg) {
    args.addAll(arg);
  }

  public void removeArgument(Node arg) {
    args.remove(arg);
  }

  public void removeArgument(List<Node> arg) {
    // removeAll drops every occurrence of each listed node, while removeArgument(Node) drops only
    // the first match.
    args.removeAll(arg);
  }

	public List<Node> getArgument() {
		return args;
	}

	/**
	 * Stores the given list itself, so later addArgument calls also change the caller's list.
	 */
	public void setArgument(List<Node> arg) {
		this.args = arg;
	}

	public abstract boolean satisfied(RepositoryService repository,
			ReteBinding bindings) throws CoreException;

  public abstract boolean isSatisfied(List<Node> args) throws CoreException;
	
	/**
	 * Compare two built-in
	 * 
	 * @param o
	 *            Built-in
	 * @return if two built-ins are the same
	 */
	public boolean equals(final Object o) {

		if (o instanceof SWRLBuiltinAtom) {
			final SWRLBuiltinAtom atom = (SWRLBuiltinAtom) o;
			if (atom.name.equals(name)) {
				List<Node> args1 = atom.args;
				// A different number of arguments means the atoms are unequal, so f(?x) does not
				// equal f(?x, 1).
				if (args1.size() != this.args.size())
					return false;
				// Order matters: f(?x, 1) and f(1, ?x) are not equal.
				for (int i = 0; i < args1.size(); i++) {
					if (!args1.get(i).equals(this.args.get(i)))
						return false;
				}
			} else
				return false;
		} else
			return false;

		return true;
	}
	
	public abstract SWRLBuiltinAtom createCloneInstance() throws CoreException;
}
