/*
 * Holds when the first string literal starts with the second. If either argument is not a string,
 * the atom is false.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.stri;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtomImpl;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;

public class StartsWith extends SWRLBuiltinAtomImpl {

	public StartsWith(Node arg1, Node arg2) throws CoreException {
		super("startsWith");
		addArgument(arg1);
		addArgument(arg2);
	}
	
	public StartsWith(List<Node> args) throws CoreException {
		super("startsWith");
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
    	
		// Example: "ontology" starts with "onto". An empty second string makes the atom hold for
		// any first string.
		return d1.startsWith(d2);
	}


	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new StartsWith(args);
	}
}
