/*
 * Implements a SWRL date builtin that holds when the first argument's calendar date equals the
 * second argument's date moved forward by the third argument's duration. Each date is loaded into
 * a Calendar by year, month and day, and the duration's years, months and days are added to the
 * start in that order. The two calendars are then compared as year-month-day strings. Time of day
 * and the duration's time part take no part in the result. Arguments of the wrong type, or a
 * DatatypeFormatException, give false rather than an error.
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

public class AddDayTimeDurationToDate extends SWRLBuiltinDate{
	/**
	 * Adds the nodes in the order result, start, duration, which is the index order isSatisfied
	 * reads them in.
	 */
	public AddDayTimeDurationToDate(Node dateNode, Node startNode, Node durationNode) throws CoreException{
		super("addDayTimeDurationToDate");
		addArgument(dateNode);
		addArgument(startNode);
		addArgument(durationNode);
	}
	
	/**
	 * Keeps the given list as the argument list without adding each node; createCloneInstance uses
	 * this.
	 */
	public AddDayTimeDurationToDate(List<Node> args) throws CoreException{
		super("addDayTimeDurationToDate");
		this.args = args;
	}
	
	/***
	 * 参数1 的格式为：xsd:dateTime
	 * 参数2 的格式为：xsd:Date
	 * 参数3 的格式为：xsd:dayTimeDuration
	 * 参数2 + 参数3 = 参数1
	 */
	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		// The list needs at least three entries, since get throws rather than returning false when
		// one is absent.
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
			
			// XSD months run from 1 to 12 and Calendar months from 0 to 11, hence the minus one;
			// for example 2020-03-15 sets Calendar month 2.
			dtcal.set(dateValue.getYears(), dateValue.getMonths() - 1,dateValue.getDays());
			cal.set(startValue.getYears(),startValue.getMonths() - 1,startValue.getDays());
			
			// Calendar.add rolls over into higher fields, so 2020-02-27 plus P3D becomes
			// 2020-03-01.
			cal.add(Calendar.YEAR, durationValue.getYears());
			cal.add(Calendar.MONTH, durationValue.getMonths());
			cal.add(Calendar.DATE, durationValue.getDays());
			
			StringBuffer sb = new StringBuffer();
			StringBuffer sb2 = new StringBuffer();
			// Only YEAR, MONTH and DATE are read, so the time of day that Calendar.getInstance
			// leaves in the other fields cannot affect the match.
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

	/**
	 * The clone receives this.args itself, so the clone and this atom share one list object.
	 */
	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new AddDayTimeDurationToDate(this.args);
	}

}
