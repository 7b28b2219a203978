/*
 * Holds when the first bound number equals the remainder of the second divided by the third,
 * computed with BigDecimal.remainder; every value must be numeric.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.math;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinMath;
import com.list.ontobase.core.util.NodeUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

public class Mod extends SWRLBuiltinMath {

	public Mod(Node dividend, Node divisor, Node remainder) throws CoreException {
		
		super("mod");
		addArgument(dividend);
		addArgument(divisor);
		addArgument(remainder);
	}
	
	public Mod(List<Node> args) throws CoreException {
		
		super("mod");
		this.args = args;
	}

	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		
		Node n1 = argsValue.get(0);
		Node n2 = argsValue.get(1);
		Node n3 = argsValue.get(2);
		
		if (NodeUtil.isNumeric(n1) && NodeUtil.isNumeric(n2) && NodeUtil.isNumeric(n3)) {
			
			BigDecimal d1 = toBigDecimal(n1);
			BigDecimal d2 = toBigDecimal(n2);
			// The zero test runs before remainder, which would throw ArithmeticException on a zero
			// divisor.
			BigDecimal d3 = toBigDecimal(n3);
			
			// The remainder takes the sign of the dividend: -7 mod 3 is -1. A zero divisor makes
			// the atom fail.
			if (d3.signum() == 0) {
				
				return false;
			}
			// For example, values 1, 7 and 3 give 7 remainder 3 = 1 and hold; fractional inputs
			// work too, so 1.5 matches 7.5 and 3.
			if (d1.compareTo(d2.remainder(d3, MathContext.DECIMAL128)) == 0) {
				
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
		
		// The copy reuses this atom's args list.
		return new Mod(args);
	}

}
