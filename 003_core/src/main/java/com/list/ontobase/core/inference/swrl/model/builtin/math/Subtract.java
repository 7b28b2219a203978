/*
 * Holds when the first argument equals the second minus the third, with all three read as
 * BigDecimal. If any argument fails the numeric check, the atom is false instead of throwing.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.math;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinMath;
import com.list.ontobase.core.util.NodeUtil;

import java.math.BigDecimal;
import java.util.List;

public class Subtract extends SWRLBuiltinMath {

	public Subtract(Node arg1, Node arg2, Node arg3) throws CoreException {
		super("subtract");
		addArgument(arg1);
		addArgument(arg2);
		addArgument(arg3);
	}
	
	/**
	 * Used by createCloneInstance, which passes this atom's own args list, so the original and the
	 * clone share it.
	 */
	public Subtract(List<Node> args) throws CoreException {
		super("subtract");
		this.args = args;
	}
	

	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		Node n1 = argsValue.get(0);
    	Node n2 = argsValue.get(1);
    	Node n3 = argsValue.get(2);

    	if(!NodeUtil.isNumeric(n1) || !NodeUtil.isNumeric(n2) || !NodeUtil.isNumeric(n3))
    		return false;
    	
    	BigDecimal d1 = toBigDecimal(n1);
    	BigDecimal d2 = toBigDecimal(n2);
    	BigDecimal d3 = toBigDecimal(n3);
    	
    	// compareTo ignores scale, so 5.0 against 7 minus 2 counts as equal, which
    	// BigDecimal.equals would reject.
    	if(d1.compareTo(d2.subtract(d3)) == 0){
			return true;
		}
		return false;

	}


	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new Subtract(args);
	}

}
