/*
 * Holds when the first bound number equals the second rounded to the nearest integer, with halves
 * going up; non-numeric values fail.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.math;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinMath;
import com.list.ontobase.core.util.NodeUtil;

import java.math.BigDecimal;
import java.util.List;

public class Round extends SWRLBuiltinMath {

	/**
	 * The rounded value is stored first and the input second, the order in which isSatisfied reads
	 * them.
	 */
	public Round(Node rounded, Node value) throws CoreException {
		super("round");
		addArgument(rounded);
		addArgument(value);
	}
	
	public Round(List<Node> args) throws CoreException {
		
		super("round");
		this.args = args;
	}

	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		
		Node n1 = argsValue.get(0);
		Node n2 = argsValue.get(1);
		
		if (NodeUtil.isNumeric(n1) && NodeUtil.isNumeric(n2)) {
			
			BigDecimal d1 = toBigDecimal(n1);
			BigDecimal d2 = toBigDecimal(n2);
			// Rounding adds 0.5 and floors, so 2.5 becomes 3, -2.5 becomes -2 and 2.4 becomes 2;
			// compareTo ignores scale, so 3.0 matches 3.
			if (d1.compareTo(d2.add(new BigDecimal("0.5")).setScale(0, BigDecimal.ROUND_FLOOR).stripTrailingZeros()) == 0) {
				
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
		
		return new Round(args);
	}

}
