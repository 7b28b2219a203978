/*
 * Implements the tokenize SWRL built-in. isSatisfied splits the second string on the third, read
 * as a regular expression, then joins the pieces without separators. It compares that result with
 * the first string, and createCloneInstance rebuilds the atom over the shared argument list.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.stri;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtomImpl;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;

/**
 * Tokenize built-in. 3 arguments. True if 1st argument equals the 2nd argument
 * split on the regular expression given by the 3rd argument, with the tokens
 * joined back together without separators.
 */
public class Tokenize extends SWRLBuiltinAtomImpl {

	public Tokenize(Node arg1, Node arg2, Node arg3) throws CoreException {
		super("tokenize");
		addArgument(arg1);
		addArgument(arg2);
		addArgument(arg3);
	}

	public Tokenize(final List<Node> args) throws CoreException {
		super("tokenize");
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
			// The separator is a Java regular expression, so an invalid pattern throws
			// PatternSyntaxException out of isSatisfied. Trailing empty tokens are dropped by
			// split.
			String[] split = d2.split(d3);
			if (split != null) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < split.length; i++) {
					sb.append(split[i]);
				}
				// For source "a;b;c" and separator ";", the first argument must be "abc".
				return d1.equals(sb.toString());
			}
		}
		return false;
	}

	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new Tokenize(this.args);
	}

}
