/*
 * Holds when both arguments are numeric and have the same value, compared as BigDecimal. Any
 * non-numeric argument makes the atom false.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.math;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinMath;
import com.list.ontobase.core.util.NodeUtil;

import java.math.BigDecimal;
import java.util.List;

public class UnaryPlus extends SWRLBuiltinMath {

	public UnaryPlus(Node arg1, Node arg2) throws CoreException {
		super("unaryPlus");
		addArgument(arg1);
		addArgument(arg2);
	}
	
	public UnaryPlus(List<Node> args) throws CoreException {
		super("unaryPlus");
		this.args = args;
	}

	
	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		Node n1 = argsValue.get(0);
    	Node n2 = argsValue.get(1);

    	if(!NodeUtil.isNumeric(n1) || !NodeUtil.isNumeric(n2))
    		return false;
    	
    	BigDecimal d1 = toBigDecimal(n1);
    	BigDecimal d2 = toBigDecimal(n2);
    	
    	// compareTo ignores scale, so 1.50 and 1.5 count as equal, which BigDecimal.equals would
    	// reject.
    	if(d1.compareTo(d2) == 0){
			return true;
		}
		return false;

	}


	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new UnaryPlus(args);
	}

}
