/*
 * Holds when the first bound number equals the floor of the second; both are converted with
 * toBigDecimal, and any non-numeric value fails.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.math;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinMath;
import com.list.ontobase.core.util.NodeUtil;

import java.math.BigDecimal;
import java.util.List;

public class Floor extends SWRLBuiltinMath {

	public Floor(Node value, Node floor) throws CoreException {
		
		super("floor");
		addArgument(value);
		addArgument(floor);
	}
	
	public Floor(List<Node> args) throws CoreException {
		
		super("floor");
		this.args = args;
	}

	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		
		// Only positions 0 and 1 are read; any extra values are ignored.
		Node n1 = argsValue.get(0);
		Node n2 = argsValue.get(1);
		if (NodeUtil.isNumeric(n1) && NodeUtil.isNumeric(n2)) {
			
			BigDecimal d1 = toBigDecimal(n1);
			BigDecimal d2 = toBigDecimal(n2);
			
			// ROUND_FLOOR at scale 0 rounds toward negative infinity: 2.7 gives 2 and -2.1 gives
			// -3, so (-3, -2.1) holds, and since compareTo ignores scale -3.0 matches as well.
			if (d1.compareTo(d2.setScale(0, BigDecimal.ROUND_FLOOR).stripTrailingZeros()) == 0) {
				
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
		
		return new Floor(args);
	}

}
