/*
 * Implements the stringLength SWRL built-in. isSatisfied checks that the first bound node is an
 * integer equal to the length of the second node's string, and createCloneInstance rebuilds the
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
 * StringLength built-in. 2 arguments. True if the integer 1st argument equals
 * the length of typed literal 2.
 */
public class StringLength extends SWRLBuiltinAtomImpl {

	public StringLength(Node arg1, Node arg2) throws CoreException {
		super("stringLength");
		addArgument(arg1);
		addArgument(arg2);
	}

	public StringLength(final List<Node> args) throws CoreException {
		super("stringLength");
		this.args = args;
	}

	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		Node n1 = argsValue.get(0);
		Node n2 = argsValue.get(1);
		if (NodeUtil.isInteger(n1) && NodeUtil.isString(n2)) {
			// intValue narrows wider numeric values, so a long outside the int range is truncated
			// before the comparison.
			int d1 = ((Number) n1.getLiteralValue()).intValue();
			String d2 = (String) n2.getLiteralValue();
			// length counts UTF-16 code units, so for "abc" the first argument must be 3.
			return (d1 == d2.length());
		}
		return false;
	}

	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new StringLength(this.args);
	}

}
