/*
 * Holds when the first numeric argument equals the tangent of the second, with the second read as
 * radians by Math.tan. If either argument fails the numeric check, the atom is false.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.math;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinMath;
import com.list.ontobase.core.util.NodeUtil;

import java.math.BigDecimal;
import java.util.List;

public class Tan extends SWRLBuiltinMath {

	public Tan(Node arg1, Node arg2) throws CoreException {
		super("tan");
		addArgument(arg1);
		addArgument(arg2);
	}
	
	/**
	 * Stores the given list itself, so the clone built in createCloneInstance shares one argument
	 * list with the original.
	 */
	public Tan(List<Node> args) throws CoreException {
		super("tan");
		this.args = args;
	}

	
	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		Node n1 = argsValue.get(0);
    	Node n2 = argsValue.get(1);

    	if(!NodeUtil.isNumeric(n1) || !NodeUtil.isNumeric(n2))
    		return false;
    	
    	// The test is exact: with n2 = 0, tan gives 0.0 and n1 = 0 matches, but a result that
    	// differs in its last bit does not.
    	BigDecimal d1 = toBigDecimal(n1);
    	BigDecimal d2 = toBigDecimal(n2);
    	
    	// Compared as doubles, so a decimal or a double first argument matches the double result.
    	if(d1.doubleValue() == Math.tan(d2.doubleValue())){
			return true;
		}
		return false;

	}


	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new Tan(args);
	}
}
