/*
 * Models a five-argument date builtin for hours, minutes, seconds and timezone parts; its
 * isSatisfied returns false whatever values are bound, so rules that use it never match.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.date;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinDate;

import java.util.List;

public class Time extends SWRLBuiltinDate {

	public Time(Node hours, Node minutes, Node seconds, Node timezoneHours,
			Node timezoneMinutes) throws CoreException {
		
		super("time");
		addArgument(hours);
		addArgument(minutes);
		addArgument(seconds);
		addArgument(timezoneHours);
		addArgument(timezoneMinutes);
	}
	
	/**
	 * Used by cloning; stores the list itself, skipping addArgument.
	 */
	public Time(List<Node> args) throws CoreException {
		
		super("time");
		this.args = args;
	}

	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		
		return false;
	}

	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		
		// The copy shares this atom's args list.
		return new Time(args);
	}

}
