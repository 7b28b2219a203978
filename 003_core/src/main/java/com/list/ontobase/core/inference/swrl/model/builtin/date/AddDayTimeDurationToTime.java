/*
 * Tests whether the first argument's time of day equals the second argument's time of day plus the
 * duration's time part, taken modulo one day. Only the getTimePart values, in seconds, are used.
 * Mismatched argument types and a DatatypeFormatException both give false.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.date;

import com.hp.hpl.jena.datatypes.DatatypeFormatException;
import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.datatypes.xsd.XSDDuration;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinDate;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;

public class AddDayTimeDurationToTime extends SWRLBuiltinDate{
	/**
	 * Adds the nodes in the order result, start, duration, the order isSatisfied reads them.
	 */
	public AddDayTimeDurationToTime(Node dateNode, Node startNode, Node durationNode) throws CoreException{
		super("addDayTimeDurationToTime");
		addArgument(dateNode);
		addArgument(startNode);
		addArgument(durationNode);
	}
	
	/**
	 * Keeps the given list as the argument list; createCloneInstance uses this.
	 */
	public AddDayTimeDurationToTime(List<Node> args) throws CoreException{
		super("addDayTimeDurationToTime");
		this.args = args;
	}
	
	/***
	 * 参数1 的格式为：xsd:dateTime
	 * 参数2 的格式为：xsd:dateTime
	 * 参数3 的格式为：xsd:dayTimeDuration
	 * 参数2 + 参数3 = 参数1
	 */
	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		Node dateNode = argsValue.get(0);
		Node startNode = argsValue.get(1);
		Node durationNode = argsValue.get(2);
		try {
			if(!NodeUtil.isXSDDateTime(dateNode) || !NodeUtil.isXSDDateTime(startNode) || !NodeUtil.isXSDDuration(durationNode)){
				return false;
			}
			XSDDateTime dateValue = (XSDDateTime) dateNode.getLiteralValue();
			XSDDateTime startValue = (XSDDateTime) startNode.getLiteralValue();
			XSDDuration durationValue = (XSDDuration) durationNode.getLiteralValue();
			// The date fields are ignored, and the sum wraps at midnight.
			double y = startValue.getTimePart() + durationValue.getTimePart();
			// Example: 82800 + 7200 = 90000, and subtracting floor(90000 / 86400) * 86400 = 86400
			// leaves 3600. A negative sum such as -3600 becomes 82800.
			y -= Math.floor(y / 86400) * 86400;
			// The values are compared as doubles with ==, so fractional seconds must match
			// exactly.
			if (dateValue.getTimePart() == y){
				return true;
			}
			return false;
		}
		catch (DatatypeFormatException e) {}
		return false;
	}

	/**
	 * The clone shares this.args with this atom.
	 */
	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new AddDayTimeDurationToTime(this.args);
	}

}
