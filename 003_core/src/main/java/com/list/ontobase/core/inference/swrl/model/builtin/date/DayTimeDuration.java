/*
 * Tests whether an xsd duration literal equals a duration given as separate day, hour, minute and
 * second values. It reduces both sides to total seconds through getSecond and compares the totals.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.date;

import com.hp.hpl.jena.datatypes.xsd.XSDDuration;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinDate;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;

public class DayTimeDuration extends SWRLBuiltinDate {

	public DayTimeDuration(Node arg1, Node arg2, Node arg3, Node arg4, Node arg5) throws CoreException {
		super("dayTimeDuration");
		
		this.addArgument(arg1);
		this.addArgument(arg2);
		this.addArgument(arg3);
		this.addArgument(arg4);
		this.addArgument(arg5);
	}

	/**
	 * Stores the caller's list itself as args, not a copy.
	 */
	public DayTimeDuration(List<Node> args) throws CoreException {
		super("dayTimeDuration");

		this.args = args;
	}

	// Converts an amount in the given unit (Y, M, D, H, MM) to seconds; a month counts as 30 days, a year as 365
	private double getSecond(int args, String type) {
		// Only D and M return at once; a type matching no branch leaves sec at 0.
		double sec = 0;

		if (type == "D") {
			sec = args * 3600 * 24;
			return sec;
		}

		if (type == "M") {
			sec = args * 3600 * 24 * 30;
			return sec;
		}

		if (type == "Y") {
			sec = args * 3600 * 24 * 365;
		}

		else if (type == "H") {
			sec = args * 3600;
		}

		else if (type == "MM") {
			sec = args * 60;
		}

		return sec;
	}

	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		Node arg1 = argsValue.get(0);
		Node arg2 = argsValue.get(1);
		Node arg3 = argsValue.get(2);
		Node arg4 = argsValue.get(3);
		Node arg5 = argsValue.get(4);
		
		XSDDuration durT1 = null;
		double sec = 0;
		double sum = 0;

		if (!NodeUtil.isXSDDuration(arg1)) {
			return false;
		}
		
		durT1 = (XSDDuration) arg1.getLiteralValue();
		
		// Years count 365 days and months 30, so P1Y2M3D totals 31536000 + 5184000 + 259200 =
		// 36979200 seconds.
		sec = getSecond(durT1.getYears(),"Y") + getSecond(durT1.getMonths(),"M") + getSecond(durT1.getDays(),"D") + durT1.getTimePart();

	    // Seconds may be any numeric literal; the other three must be string or integer literals.
	    if(!NodeUtil.isString(arg2) && !NodeUtil.isInteger(arg2)){
	    	return false;
	    }
	    if(!NodeUtil.isString(arg3) && !NodeUtil.isInteger(arg3)){
	    	return false;
	    }
	    if(!NodeUtil.isString(arg4) && !NodeUtil.isInteger(arg4)){
	    	return false;
	    }
	    if(!NodeUtil.isString(arg5) && !NodeUtil.isNumeric(arg5)){
	    	return false;
	    }
	    
	    // A string that does not read as a number makes parsing throw NumberFormatException out of
	    // this method.
	    int D = Integer.parseInt(arg2.getLiteralValue().toString());
	    int H = Integer.parseInt(arg3.getLiteralValue().toString());
	    int MM = Integer.parseInt(arg4.getLiteralValue().toString());
	    double S = Double.parseDouble(arg5.getLiteralValue().toString());
	    
	    sum = getSecond(D,"D") + getSecond(H,"H") + getSecond(MM,"MM") + S;
	    
	    // Days 1, hours 2, minutes 30 total 95400, and so do days 0, hours 26, minutes 30, so both
	    // match the same duration.
	    if(sec == sum) {
	    	return true;
		}
	    
		return false;
	}

	/**
	 * The copy shares this atom's args list object.
	 */
	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new DayTimeDuration(args);
	}
}
