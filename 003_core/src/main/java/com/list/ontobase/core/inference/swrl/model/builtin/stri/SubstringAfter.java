/*
 * Implements the substringAfter SWRL built-in. isSatisfied takes three string nodes and holds when
 * the first equals the part of the second that follows the third. createCloneInstance rebuilds the
 * atom over the shared argument list.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.stri;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtomImpl;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;

/**
 * SubstringAfter built-in. 3 arguments. True if 1st argument is typed literal
 * which follows the string specified by the 3rd argument in the 2nd argument.
 */
public class SubstringAfter extends SWRLBuiltinAtomImpl {

	public SubstringAfter(Node arg1, Node arg2, Node arg3) throws CoreException {
		super("substringAfter");
		addArgument(arg1);
		addArgument(arg2);
		addArgument(arg3);
	}

	public SubstringAfter(final List<Node> args) throws CoreException {
		super("substringAfter");
		this.args = args;
	}

	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		Node n1 = argsValue.get(0);
		Node n2 = argsValue.get(1);
		Node n3 = argsValue.get(2);
		if (NodeUtil.isString(n1) && NodeUtil.isString(n2) && NodeUtil.isString(n3)) {
			String d1 = (String) n1.getLiteralValue();
			String d2 = (String) n2.getLiteralValue();
			String d3 = (String) n3.getLiteralValue();
			// Only the first occurrence counts. An empty separator is found at index 0, so the
			// candidate must then be the whole source.
			int idx = d2.indexOf(d3);
			if (idx >= 0) {
				// For source "key=value" and separator "=", the candidate must be "value". If the
				// separator is absent, the check falls through to false.
				return d1.equals(d2.substring(idx + d3.length()));
			}
		}
		return false;
	}

	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new SubstringAfter(this.args);
	}

}
