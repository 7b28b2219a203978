/*
 * Checks that the first dateTime equals the second dateTime plus a day-time duration, comparing
 * both the calendar date and the time of day in seconds. The duration's years, months and days are
 * added to the start through Calendar. The start's time part plus the duration's time part is then
 * split into whole days, which are carried into the start date, and a remaining number of seconds.
 * Each side becomes a year-month-day-seconds string, and the builtin holds only when the two
 * strings are equal. Mismatched argument types and a DatatypeFormatException both yield false.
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

import java.util.Calendar;
import java.util.List;

public class AddDayTimeDurationToDateTime extends SWRLBuiltinDate{
	/**
	 * Adds the nodes in the order result, start, duration, matching the indexes isSatisfied reads.
	 */
	public AddDayTimeDurationToDateTime(Node dateNode, Node startNode, Node durationNode) throws CoreException{
		super("addDayTimeDurationToDateTime");
		addArgument(dateNode);
		addArgument(startNode);
		addArgument(durationNode);
	}
	
	/**
	 * Keeps the given list as the argument list; createCloneInstance uses this.
	 */
	public AddDayTimeDurationToDateTime(List<Node> args) throws CoreException{
		super("addDayTimeDurationToDateTime");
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
			// These casts depend on the type checks just above having passed.
			XSDDateTime dateValue = (XSDDateTime) dateNode.getLiteralValue();
			XSDDateTime startValue = (XSDDateTime) startNode.getLiteralValue();
			XSDDuration durationValue = (XSDDuration) durationNode.getLiteralValue();
			
			Calendar cal = Calendar.getInstance();
			Calendar calobj = Calendar.getInstance();
			
			// Calendar months are 0-based, so one is subtracted from the XSD month on both sides.
			cal.set(dateValue.getYears(),dateValue.getMonths() - 1,dateValue.getDays());
			calobj.set(startValue.getYears(),startValue.getMonths() - 1,startValue.getDays());
			
			calobj.add(Calendar.YEAR, durationValue.getYears());
			calobj.add(Calendar.MONTH, durationValue.getMonths());
			calobj.add(Calendar.DATE, durationValue.getDays());
			
			StringBuffer sb = new StringBuffer();
			StringBuffer sbobj = new StringBuffer();
			// The result side appends its time part as a double, so it must match the start side's
			// remainder in its exact string form.
			sb.append(cal.get(Calendar.YEAR)).append("-").append(cal.get(Calendar.MONTH)).append("-").append(cal.get(Calendar.DATE)).append("-").append(dateValue.getTimePart());
			// Whole days of the summed time part are carried into the date, so a sum that crosses
			// midnight moves on to the next day.
			double timeSum = startValue.getTimePart() + durationValue.getTimePart();
			// Example: a start at 23:00 (82800 s) plus PT2H (7200 s) gives 90000; floor(90000 /
			// 86400) carries 1 day and leaves 3600 s, which is 01:00 on the next day. Math.floor
			// also keeps a negative sum's remainder within 0 to 86400.
			int carryDays = (int) Math.floor(timeSum / 86400);
			timeSum -= carryDays * 86400.0;
			calobj.add(Calendar.DATE, carryDays);
			sbobj.append(calobj.get(Calendar.YEAR)).append("-").append(calobj.get(Calendar.MONTH)).append("-").append(calobj.get(Calendar.DATE)).append("-").append(timeSum);
			// Both strings use the same 0-based month, so that offset cancels out in the
			// comparison.
			if (sb.toString().equals(sbobj.toString())){
				return true;
			}
			return false;
		}
		catch (DatatypeFormatException e) {}
		return false;
	}

	/**
	 * The clone shares this.args with this atom, not a copy.
	 */
	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new AddDayTimeDurationToDateTime(this.args);
	}

}
