/*
 * Holds when the whole first string literal matches the regular expression given as the second. If
 * either argument is not a string, the atom is false.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.stri;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtomImpl;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;
import java.util.regex.Pattern;

public class Matches extends SWRLBuiltinAtomImpl {

	public Matches(Node arg1, Node arg2) throws CoreException {
		super("matches");
		addArgument(arg1);
		addArgument(arg2);
	}
	
	public Matches(List<Node> args) throws CoreException {
		super("matches");
		this.args = args;
	}

	
	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		Node n1 = argsValue.get(0);
    	Node n2 = argsValue.get(1);

    	if(!NodeUtil.isString(n1) || !NodeUtil.isString(n2))
    		return false;
    	
    	String d1 = (String)n1.getLiteralValue();
    	String d2 = (String)n2.getLiteralValue();
    	
    	// Pattern.matches needs the entire input to match, so "abc" fails against "b" but passes
    	// ".*b.*". The pattern is compiled on each call. An invalid pattern throws
    	// PatternSyntaxException.
    	return Pattern.matches(d2, d1);
	}


	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new Matches(args);
	}
}
