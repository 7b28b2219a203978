/*
 * Implements the upperCase SWRL built-in. isSatisfied holds when the first string node equals the
 * upper-case form of the second, and createCloneInstance rebuilds the atom over the shared
 * argument list.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.stri;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtomImpl;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;

/**
 * UpperCase built-in. 2 arguments. True if typed literal 1 is upper case form
 * of typed literal 2.
 */
public class UpperCase extends SWRLBuiltinAtomImpl {

	public UpperCase(Node arg1, Node arg2) throws CoreException {
		super("upperCase");
		addArgument(arg1);
		addArgument(arg2);
	}

	public UpperCase(final List<Node> args) throws CoreException {
		super("upperCase");
		this.args = args;
	}

	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		Node n1 = argsValue.get(0);
		Node n2 = argsValue.get(1);
		if (NodeUtil.isString(n1) && NodeUtil.isString(n2)) {
			String d1 = (String) n1.getLiteralValue();
			String d2 = (String) n2.getLiteralValue();
			// toUpperCase uses the JVM default locale, and "abc" requires exactly "ABC". If either
			// node is not a string, the result is false.
			return (d1.equals(d2.toUpperCase()));
		}
		return false;
	}

	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new UpperCase(this.args);
	}

}
