/*
 * Holds when the first bound number equals the second raised to the power of the third, using
 * BigDecimal.pow with the third value narrowed to an int.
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

public class Pow extends SWRLBuiltinMath {

	public Pow(Node result, Node base, Node exponent) throws CoreException {
		
		super("pow");
		addArgument(result);
		addArgument(base);
		addArgument(exponent);
	}
	
	public Pow(List<Node> args) throws CoreException {
		
		super("pow");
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
			// Any ArithmeticException, whether from a fractional or too large exponent in
			// intValueExact or from pow itself, is caught and treated as not satisfied.
			BigDecimal d3 = toBigDecimal(n3);
			// The exponent must be an exact int, otherwise the atom is not satisfied; results round
			// to 34 significant digits.
			try {
				// For example, values 8, 2 and 3 give 2^3 = 8 and hold; a negative exponent works
				// too, so 0.5, 2 and -1 match.
				if (d1.compareTo(d2.pow(d3.intValueExact(), MathContext.DECIMAL128)) == 0) {
					
					return true;
				} else {
					
					return false;
				}
			} catch (ArithmeticException e) {
				
				return false;
			}
		} else {
			
			return false;
		}
	}

	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		
		return new Pow(args);
	}

}
