/*
 * Implements a SWRL builtin that holds when the first argument's date equals the second argument's
 * date plus a year-month duration. Both dates go into Calendar objects by year, month and day. The
 * duration's years, then months, then days are added to the start, and the results are compared as
 * year-month-day strings. The time of day is not compared. Mismatched argument types or a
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

public class AddYearMonthDurationToDate extends SWRLBuiltinDate{
	/**
	 * Adds the nodes in the order result, start, duration, the index order used by isSatisfied.
	 */
	public AddYearMonthDurationToDate(Node dateNode, Node startNode, Node durationNode) throws CoreException{
		super("addYearMonthDurationToDate");
		addArgument(dateNode);
		addArgument(startNode);
		addArgument(durationNode);
	}
	
	/**
	 * Keeps the given list as the argument list; createCloneInstance uses this.
	 */
	public AddYearMonthDurationToDate(List<Node> args) throws CoreException{
		super("addYearMonthDurationToDate");
		this.args = args;
	}
	
	/***
	 * 参数1 的格式为：xsd:dateTime
	 * 参数2 的格式为：xsd:Date
	 * 参数3 的格式为：xsd:yearMonthDuration
	 * 参数2 + 参数3 = 参数1
	 */
	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		
		// Fewer than three entries make get throw rather than return false.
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
			
			Calendar dtcal = Calendar.getInstance();
			Calendar cal = Calendar.getInstance();
			
			// Calendar months are 0-based, hence the minus one; for example XSD month 1 sets
			// Calendar month 0.
			dtcal.set(dateValue.getYears(), dateValue.getMonths() - 1, dateValue.getDays());
			cal.set(startValue.getYears(),startValue.getMonths() - 1,startValue.getDays());
			
			cal.add(Calendar.YEAR, durationValue.getYears());
			// When adding months, Calendar clamps the day to the length of the target month, so
			// 2021-01-31 plus P1M becomes 2021-02-28.
			cal.add(Calendar.MONTH, durationValue.getMonths());
			cal.add(Calendar.DATE, durationValue.getDays());
			
			StringBuffer sb = new StringBuffer();
			StringBuffer sb2 = new StringBuffer();
			// Only YEAR, MONTH and DATE are read, so the current time left in the calendars by
			// getInstance cannot affect the match.
			sb.append(dtcal.get(Calendar.YEAR)).append("-").append(dtcal.get(Calendar.MONTH)).append("-").append(dtcal.get(Calendar.DATE));
			sb2.append(cal.get(Calendar.YEAR)).append("-").append(cal.get(Calendar.MONTH)).append("-").append(cal.get(Calendar.DATE));
			if (sb.toString().equals(sb2.toString())){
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
		return new AddYearMonthDurationToDate(this.args);
	}

}
