/*
 * Implements the substring SWRL built-in. isSatisfied reads a candidate string, a source string
 * and two integer bounds from the bound nodes. It holds when the candidate equals the part of the
 * source between those bounds, and createCloneInstance rebuilds the atom around the same argument
 * list.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.stri;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtomImpl;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;

/**
 * Substring built-in. 4 arguments. True if 1st argument is typed literal
 * starting at character specified by 3rd argument and ending before character
 * specified by 4th argument. Zero-based index.
 */
public class Substring extends SWRLBuiltinAtomImpl {

	public Substring(Node arg1, Node arg2, Node arg3, Node arg4) throws CoreException {
		super("substring");
		addArgument(arg1);
		addArgument(arg2);
		addArgument(arg3);
		addArgument(arg4);
	}

	public Substring(final List<Node> args) throws CoreException {
		super("substring");
		this.args = args;
	}

	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		Node n1 = argsValue.get(0);
		Node n2 = argsValue.get(1);
		Node n3 = argsValue.get(2);
		Node n4 = argsValue.get(3);
		if (NodeUtil.isString(n1) && NodeUtil.isString(n2) && NodeUtil.isInteger(n3) && NodeUtil.isInteger(n4)) {
			String d1 = (String) n1.getLiteralValue();
			String d2 = (String) n2.getLiteralValue();
			int d3 = ((Number) n3.getLiteralValue()).intValue();
			int d4 = ((Number) n4.getLiteralValue()).intValue();
			// Rejects any bounds that String.substring would refuse with an exception, so bad
			// indices just fail the test. A start equal to the end is allowed and gives the empty
			// string.
			if (d3 < 0 || d3 > d4 || d4 > d2.length()) {
				return false;
			}
			// The end bound is exclusive: with source "hello" and bounds 1 and 3, the candidate
			// must be "el".
			return (d1.equals(d2.substring(d3, d4)));
		}
		return false;
	}

	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new Substring(this.args);
	}

}
