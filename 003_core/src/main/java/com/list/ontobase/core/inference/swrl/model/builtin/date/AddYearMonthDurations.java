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

/**
 * Builtin that holds when the first duration equals the following durations accumulated through a
 * calendar.
 */
public class AddYearMonthDurations extends SWRLBuiltinDate{

	public AddYearMonthDurations(Node durationNode, List<Node> durationNodes) throws CoreException {
		super("addYearMonthDurations");
		addArgument(durationNode);
		addArgument(durationNodes);
	}
	
	/**
	 * The list is stored as given.
	 */
	public AddYearMonthDurations(List<Node> args) throws CoreException {
		super("addYearMonthDurations");
		this.args = args;
	}

	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		int size = argsValue.size();
		try {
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
			
			XSDDuration d1 = (XSDDuration) argsValue.get(0).getLiteralValue();
			// The duration's years, months and days are set as a calendar date, so month 0 becomes
			// -1 and Calendar rolls it back into December of the previous year; 1 year 0 months
			// reads as year 0, December.
			cal.set(d1.getYears(),d1.getMonths() - 1,d1.getDays());
			
			for(int i = 1;i < argsValue.size();i++){
				// The first addend is set as a date in the same way, and later addends are added
				// to it as offsets; this mixes two meanings, so results depend on that rollover.
				if(i == 1){
					XSDDuration d = (XSDDuration) argsValue.get(i).getLiteralValue();
					calobj.set(d.getYears(),d.getMonths() - 1,d.getDays());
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
			// Only year, zero-based month and day are compared; time parts are ignored.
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
		return new AddYearMonthDurations(this.args);
	}
}
