/*
 * Models a three-argument date builtin atom whose check never succeeds: isSatisfied returns false
 * for any bound values, so a rule body that holds it cannot fire.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.date;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinDate;

import java.util.List;

public class SubtractYearMonthDurations extends SWRLBuiltinDate {

	public SubtractYearMonthDurations(Node minuend, Node subtrahend,
			Node difference) throws CoreException {
		
		super("subtractYearMonthDurations");
		addArgument(minuend);
		addArgument(subtrahend);
		addArgument(difference);
	}
	
	/**
	 * Takes the argument list as given, assigning it to the inherited field without going through
	 * addArgument.
	 */
	public SubtractYearMonthDurations(List<Node> args) throws CoreException {
		
		super("subtractYearMonthDurations");
		this.args = args;
	}

	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		
		return false;
	}

	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		
		// The clone holds the same list object as this atom.
		return new SubtractYearMonthDurations(args);
	}

}
