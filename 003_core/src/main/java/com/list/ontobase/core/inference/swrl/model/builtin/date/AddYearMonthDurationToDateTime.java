/*
 * Checks that the first dateTime equals the second plus a year-month duration, comparing both the
 * calendar date and the time of day. The duration's years, months and days are added to the start
 * through Calendar. The start's time part plus the duration's time part is compared unwrapped
 * against the result's time part. Each side is rendered as a year-month-day-seconds string, and
 * the builtin holds only when the strings are equal. Mismatched argument types or a
 * DatatypeFormatException give false.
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

public class AddYearMonthDurationToDateTime extends SWRLBuiltinDate{
	/**
	 * Adds the nodes in the order result, start, duration, matching the indexes isSatisfied reads.
	 */
	public AddYearMonthDurationToDateTime(Node dateNode, Node startNode, Node durationNode) throws CoreException{
		super("addYearMonthDurationToDateTime");
		addArgument(dateNode);
		addArgument(startNode);
		addArgument(durationNode);
	}
	
	/**
	 * Keeps the given list as the argument list; createCloneInstance uses this.
	 */
	public AddYearMonthDurationToDateTime(List<Node> args) throws CoreException{
		super("addYearMonthDurationToDateTime");
		this.args = args;
	}
	
	/***
	 * 参数1 的格式为：xsd:dateTime
	 * 参数2 的格式为：xsd:dateTime
	 * 参数3 的格式为：xsd:yearMonthDuration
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
			
			Calendar cal = Calendar.getInstance();
			Calendar calobj = Calendar.getInstance();
			
			// Both months are reduced by one because Calendar months run from 0 to 11.
			cal.set(dateValue.getYears(),dateValue.getMonths() - 1,dateValue.getDays());
			calobj.set(startValue.getYears(),startValue.getMonths() - 1,startValue.getDays());
			
			calobj.add(Calendar.YEAR, durationValue.getYears());
			// Month addition clamps the day to the target month's length, so 2021-01-31 plus P1M
			// lands on 2021-02-28.
			calobj.add(Calendar.MONTH, durationValue.getMonths());
			calobj.add(Calendar.DATE, durationValue.getDays());
			
			StringBuffer sb = new StringBuffer();
			StringBuffer sbobj = new StringBuffer();
			sb.append(cal.get(Calendar.YEAR)).append("-").append(cal.get(Calendar.MONTH)).append("-").append(cal.get(Calendar.DATE)).append("-").append(dateValue.getTimePart());
			// The time sum is appended with no carry into the date, so a start at 10:00 with a
			// duration time part of 0 gives 36000.0, which must equal the result's time part
			// string exactly.
			sbobj.append(calobj.get(Calendar.YEAR)).append("-").append(calobj.get(Calendar.MONTH)).append("-").append(calobj.get(Calendar.DATE)).append("-").append(startValue.getTimePart() + durationValue.getTimePart());
			if (sb.toString().equals(sbobj.toString())){
				return true;
			}
			return false;
		}
		catch (DatatypeFormatException e) {}
		return false;
	}

	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		// The clone shares this.args with this atom.
		return new AddYearMonthDurationToDateTime(this.args);
	}

}
