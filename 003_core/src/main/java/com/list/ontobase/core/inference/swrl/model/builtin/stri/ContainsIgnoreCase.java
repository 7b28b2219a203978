/*
 * Holds when the second string literal contains the first, ignoring case. As in the case-sensitive
 * form, the first argument is the part being searched for. If either argument is not a string, the
 * atom is false.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.stri;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtomImpl;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;

public class ContainsIgnoreCase extends SWRLBuiltinAtomImpl {
	public ContainsIgnoreCase(Node arg1, Node arg2) throws CoreException {
		super("containsIgnoreCase");
		addArgument(arg1);
		addArgument(arg2);
	}
	
	public ContainsIgnoreCase(List<Node> args) throws CoreException {
		super("containsIgnoreCase");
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
    	
		// Both sides are lowered with the default locale, so "ONT" is found in "Ontology".
		return d2.toLowerCase().contains(d1.toLowerCase());
	}


	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new ContainsIgnoreCase(args);
	}
}
