/*
 * Holds when the first string literal equals the second with its whitespace normalized. If either
 * argument is not a string, the atom is false.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.stri;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtomImpl;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;

public class NormalizeSpace extends SWRLBuiltinAtomImpl {

	public NormalizeSpace(Node arg1, Node arg2) throws CoreException {
		super("normalizeSpace");
		addArgument(arg1);
		addArgument(arg2);
	}
	
	public NormalizeSpace(List<Node> args) throws CoreException {
		super("normalizeSpace");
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
    	
		// trim drops the outer whitespace, then each inner run of whitespace becomes one space, so
		// "  a \t  b " becomes "a b".
		return d1.equals(d2.trim().replaceAll("\\s+"," "));
	}


	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new NormalizeSpace(args);
	}
}
