/*
 * Holds when the first bound number equals the product of all the others, so (6, 2, 3) is
 * satisfied since 2 × 3 = 6.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.math;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinMath;
import com.list.ontobase.core.util.NodeUtil;

import java.math.BigDecimal;
import java.util.List;

public class Multiply extends SWRLBuiltinMath {

	public Multiply(Node result, List<Node> factors) throws CoreException {
		
		super("multiply");
		addArgument(result);
		addArgument(factors);
	}
	
	public Multiply(List<Node> args) throws CoreException {
		
		super("multiply");
		this.args = args;
	}

	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		
		int size = argsValue.size();
		
		// Fewer than two values cannot form a result and one factor, so the atom fails; with
		// exactly two it checks the first against the second.
		if (size < 2) {
			
			return false;
		}
		
		// A non-numeric value anywhere fails the atom before any conversion.
		for (int i = 0; i < argsValue.size(); i++) {
			Node n = argsValue.get(i);
			if (! NodeUtil.isNumeric(n)) {
				return false;
			}
		}
		
		BigDecimal d1 = toBigDecimal(argsValue.get(0));
		
		BigDecimal sum = null;
		for (int i = 1; i < argsValue.size(); i++) {
			// The variable named sum holds the running product, seeded with the second value
			// rather than with one.
			if (i == 1) {
				sum = toBigDecimal(argsValue.get(i));
			} else {
				sum = sum.multiply(toBigDecimal(argsValue.get(i)));
			}
		}
		
		if (d1.compareTo(sum) == 0) {
			
			return true;
		} else {
			return false;
		}
	}

	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		
		return new Multiply(args);
	}

}
