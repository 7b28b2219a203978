/*
 * Checks that the first bound number is the absolute value of the second, comparing BigDecimal
 * values from the superclass helper toBigDecimal.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.math;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinMath;
import com.list.ontobase.core.util.NodeUtil;

import java.math.BigDecimal;
import java.util.List;

public class Abs extends SWRLBuiltinMath {

	public Abs(Node value, Node absoluteValue) throws CoreException {
		
		super("abs");
		addArgument(value);
		addArgument(absoluteValue);
	}
	
	public Abs(List<Node> args) throws CoreException {
		
		super("abs");
		this.args = args;
	}

	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		
		Node n1 = argsValue.get(0);
		Node n2 = argsValue.get(1);
		
		// Both values must be numeric literals; anything else makes the atom fail.
		if (NodeUtil.isNumeric(n1) && NodeUtil.isNumeric(n2)) {
			
			BigDecimal d1 = toBigDecimal(n1);
			BigDecimal d2 = toBigDecimal(n2);
			
			// compareTo ignores scale, so 5 and 5.0 match; with values 3 and -3 the check is 3
			// against abs(-3) = 3, and it holds.
			if (d1.compareTo(d2.abs()) == 0) {
				
				return true;
			} else {
				
				return false;
			}
		} else {
			
			return false;
		}
	}

	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		
		return new Abs(args);
	}

}
