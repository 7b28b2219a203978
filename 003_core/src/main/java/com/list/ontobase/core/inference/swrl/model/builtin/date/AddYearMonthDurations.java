/*
 * Holds when the first duration equals the sum of the durations after it, measured on the calendar
 * rather than in fixed units. Two Calendars are cleared to the same base. The first duration's
 * years, months and days are added to one, and every later duration's are added to the other, in
 * that order. The builtin is satisfied when both land on the same year-month-day. Example: P1Y
 * against P6M and P6M both reach one year past the base, but P1M against P30D does not match from
 * a January base.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.date;

import com.hp.hpl.jena.datatypes.DatatypeFormatException;
import com.hp.hpl.jena.datatypes.xsd.XSDDuration;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinDate;
import com.list.ontobase.core.util.NodeUtil;

import java.util.Calendar;
import java.util.List;

public class AddYearMonthDurations extends SWRLBuiltinDate{

	/**
	 * Builds the atom from the result duration first, followed by the list of addends.
	 */
	public AddYearMonthDurations(Node durationNode, List<Node> durationNodes) throws CoreException {
		super("addYearMonthDurations");
		addArgument(durationNode);
		addArgument(durationNodes);
	}
	
	public AddYearMonthDurations(List<Node> args) throws CoreException {
		super("addYearMonthDurations");
		this.args = args;
	}

	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		int size = argsValue.size();
		try {
			// A result and at least one addend are required.
			if (size < 2){
				return false;
			}
			// 验证类型(均为xsd:yearMonthDuration)
			for(int i = 0;i < argsValue.size();i++){
				Node node = argsValue.get(i);
				if(!NodeUtil.isXSDDuration(node)){
					return false;
				}
			}
			Calendar cal = Calendar.getInstance();
			Calendar calobj = Calendar.getInstance();
			// Clearing gives both calendars identical field values, so neither inherits the
			// current date or time and both start from the same base.
			cal.clear();
			calobj.clear();
			
			XSDDuration d1 = (XSDDuration) argsValue.get(0).getLiteralValue();
			// The duration's years, months and days are added as offsets to the same base date
			// that the addends start from.
			cal.add(Calendar.YEAR, d1.getYears());
			cal.add(Calendar.MONTH, d1.getMonths());
			cal.add(Calendar.DATE, d1.getDays());
			
			for(int i = 1;i < argsValue.size();i++){
				// Every addend is added as an offset from the same base date.
				if(i == 1){
					XSDDuration d = (XSDDuration) argsValue.get(i).getLiteralValue();
					calobj.add(Calendar.YEAR, d.getYears());
					calobj.add(Calendar.MONTH, d.getMonths());
					calobj.add(Calendar.DATE, d.getDays());
				}
				else{
					XSDDuration d = (XSDDuration) argsValue.get(i).getLiteralValue();
					calobj.add(Calendar.YEAR, d.getYears());
					calobj.add(Calendar.MONTH, d.getMonths());
					calobj.add(Calendar.DATE, d.getDays());
				}
			}
			StringBuffer sb = new StringBuffer();
			StringBuffer sbobj = new StringBuffer();
			// Only YEAR, MONTH and DATE are compared, so the durations' time parts have no effect.
			sb.append(cal.get(Calendar.YEAR)).append("-").append(cal.get(Calendar.MONTH)).append("-").append(cal.get(Calendar.DATE));
			sbobj.append(calobj.get(Calendar.YEAR)).append("-").append(calobj.get(Calendar.MONTH)).append("-").append(calobj.get(Calendar.DATE));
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
		return new AddYearMonthDurations(this.args);
	}
}
