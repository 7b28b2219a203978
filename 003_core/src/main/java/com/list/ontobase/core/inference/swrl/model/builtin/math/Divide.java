/*
 * Holds when the first bound number equals the second divided by the third, using BigDecimal
 * arithmetic from toBigDecimal; every value must be numeric.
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

public class Divide extends SWRLBuiltinMath {

	public Divide(Node dividend, Node divisor, Node quotient) throws CoreException {
		
		super("divide");
		addArgument(dividend);
		addArgument(divisor);
		addArgument(quotient);
	}
	
	public Divide(List<Node> args) throws CoreException {
		
		super("divide");
		this.args = args;
	}

	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		
		Node n1 = argsValue.get(0);
		Node n2 = argsValue.get(1);
		Node n3 = argsValue.get(2);
		
		// For example, values 4, 12 and 3 give 12 / 3 = 4 and hold; compareTo ignores scale, so
		// 4.0 matches too.
		if (NodeUtil.isNumeric(n1) && NodeUtil.isNumeric(n2) && NodeUtil.isNumeric(n3)) {
			
			BigDecimal d1 = toBigDecimal(n1);
			BigDecimal d2 = toBigDecimal(n2);
			// Testing the signum first short-circuits the division, so a zero third value never
			// reaches divide and yields false instead of an ArithmeticException.
			BigDecimal d3 = toBigDecimal(n3);
			// Division is rounded to 34 significant digits, so 1/3 is representable; a zero
			// divisor means the atom does not hold.
			if (d3.signum() != 0 && d1.compareTo(d2.divide(d3, MathContext.DECIMAL128)) == 0) {
				
				return true;
			} else {
				
				return false;
			}
		} else {
			
			return false;
		}
	}

	/**
	 * Copies share the args list.
	 */
	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		
		return new Divide(args);
	}

}
