/*
 * Implements the stringEqualIgnoreCase SWRL built-in as a test over two bound argument nodes.
 * isSatisfied compares the literal values of those nodes without regard to case, and
 * createCloneInstance rebuilds the atom from the same argument list.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.stri;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtomImpl;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;

/**
 * StringEqualIgnoreCase built-in. 2 arguments. True if typed literal 1 and
 * typed literal 2 are equal, ignoring case.
 */
public class StringEqualIgnoreCase extends SWRLBuiltinAtomImpl {

	public StringEqualIgnoreCase(Node arg1, Node arg2) throws CoreException {
		super("stringEqualIgnoreCase");
		addArgument(arg1);
		addArgument(arg2);
	}

	/**
	 * Keeps the given list object itself rather than a copy, so a clone and its original share one
	 * argument list.
	 */
	public StringEqualIgnoreCase(final List<Node> args) throws CoreException {
		super("stringEqualIgnoreCase");
		this.args = args;
	}

	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		Node n1 = argsValue.get(0);
		Node n2 = argsValue.get(1);
		// If either node is not a string, the result is false rather than an exception; for
		// example, "Hello" and "hELLO" match.
		if (NodeUtil.isString(n1) && NodeUtil.isString(n2)) {
			String d1 = (String) n1.getLiteralValue();
			String d2 = (String) n2.getLiteralValue();
			return d1.equalsIgnoreCase(d2);
		}
		return false;
	}

	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new StringEqualIgnoreCase(this.args);
	}

}
