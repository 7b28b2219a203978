/*
 * Declares the subtractDateTimesYieldingDayTimeDuration date builtin, an SWRLBuiltinDate over
 * three argument nodes that can rebuild itself from its argument list.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.date;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinDate;

import java.util.List;

public class SubtractDateTimesYieldingDayTimeDuration extends SWRLBuiltinDate {

	/**
	 * Hands the three nodes to addArgument in the order given.
	 */
	public SubtractDateTimesYieldingDayTimeDuration(Node arg1, Node arg2, Node arg3) throws CoreException {
		super("subtractDateTimesYieldingDayTimeDuration");
		
		this.addArgument(arg1);
		this.addArgument(arg2);
		this.addArgument(arg3);
	}

	/**
	 * Stores the caller's list itself as args, not a copy.
	 */
	public SubtractDateTimesYieldingDayTimeDuration(List<Node> args) throws CoreException {
		super("subtractDateTimesYieldingDayTimeDuration");

		this.args = args;
	}

	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		// Not implemented; never satisfied
		
		return false;
	}

	/**
	 * The copy shares this atom's args list object, so a change to that list shows in both atoms.
	 */
	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new SubtractDateTimesYieldingDayTimeDuration(args);
	}
}
