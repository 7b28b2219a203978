/*
 * Holds when the first bound number equals the ceiling of the second, both read as BigDecimal
 * through toBigDecimal; non-numeric values fail.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.math;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinMath;
import com.list.ontobase.core.util.NodeUtil;

import java.math.BigDecimal;
import java.util.List;

public class Ceiling extends SWRLBuiltinMath {

	public Ceiling(Node value, Node ceiling) throws CoreException {
		super("ceiling");
		addArgument(value);
		addArgument(ceiling);
	}
	
	public Ceiling(List<Node> args) throws CoreException {
		
		super("ceiling");
		this.args = args;
	}

	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		// Only the first two bound values are read; a shorter list makes get throw
		// IndexOutOfBoundsException.
		Node n1 = argsValue.get(0);
		Node n2 = argsValue.get(1);
		if (NodeUtil.isNumeric(n1) && NodeUtil.isNumeric(n2)) {
			BigDecimal d1 = toBigDecimal(n1);
			BigDecimal d2 = toBigDecimal(n2);
			// Scale 0 with ROUND_CEILING rounds toward positive infinity: 2.1 gives 3 and -2.1
			// gives -2, and because compareTo ignores scale a first value of 3.0 also matches 3.
			if (d1.compareTo(d2.setScale(0, BigDecimal.ROUND_CEILING)
					.stripTrailingZeros()) == 0) {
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
		
		return new Ceiling(args);
	}

}
