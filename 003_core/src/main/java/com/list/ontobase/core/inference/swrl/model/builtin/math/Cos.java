/*
 * Holds when the first bound number equals the cosine of the second, taken in radians by Math.cos;
 * both must be numeric literals.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.math;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinMath;
import com.list.ontobase.core.util.NodeUtil;

import java.math.BigDecimal;
import java.util.List;

public class Cos extends SWRLBuiltinMath {
	
	
	public Cos(Node angle, Node cosine) throws CoreException {
		
		super("cos");
		addArgument(angle);
		addArgument(cosine);
	}
	
	public Cos(List<Node> args) throws CoreException {
		
		super("cos");
		this.args = args;
	}

	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		
		// With bound values 1 and 0 the test is 1.0 against Math.cos(0.0) = 1.0 and holds, while
		// an angle such as pi/2 gives a tiny nonzero double, not 0.
		Node n1 = argsValue.get(0);
		Node n2 = argsValue.get(1);
		
		if (NodeUtil.isNumeric(n1) && NodeUtil.isNumeric(n2)) {
			
			// Both are converted to BigDecimal first and then narrowed to double, so any precision
			// beyond a double is dropped before the exact equality test.
			BigDecimal d1 = toBigDecimal(n1);
			BigDecimal d2 = toBigDecimal(n2);
			
			// Compared as doubles, so a decimal or a double first argument matches the double result.
			if (d1.doubleValue() == Math.cos(d2.doubleValue())) {
				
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
		
		return new Cos(args);
	}

}
