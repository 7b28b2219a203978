/*
 * Holds when the second string literal contains the first. The argument order is the reverse of a
 * call like first.contains(second). If either argument is not a string, the atom is false.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.stri;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtomImpl;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;

public class Contains extends SWRLBuiltinAtomImpl {

	public Contains(Node arg1, Node arg2) throws CoreException {
		super("contains");
		addArgument(arg1);
		addArgument(arg2);
	}
	
	public Contains(List<Node> args) throws CoreException {
		super("contains");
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
    	
		// Example: n1 "ont" and n2 "ontology" hold. An empty first string is contained in every
		// string, so the atom then holds for any second string.
		return d2.contains(d1);
	}


	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new Contains(args);
	}
}
