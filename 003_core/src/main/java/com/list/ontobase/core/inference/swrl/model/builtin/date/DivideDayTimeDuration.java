/*
 * Tests whether the first xsd duration equals the second divided by a number. Each duration is
 * first reduced to total seconds, with 365-day years and 30-day months.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.date;

import com.hp.hpl.jena.datatypes.DatatypeFormatException;
import com.hp.hpl.jena.datatypes.xsd.XSDDuration;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinDate;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;

public class DivideDayTimeDuration extends SWRLBuiltinDate {

	public DivideDayTimeDuration(Node arg1, Node arg2, Node arg3) throws CoreException {
		super("divideDayTimeDuration");
		
		this.addArgument(arg1);
		this.addArgument(arg2);
		this.addArgument(arg3);
	}

	/**
	 * Stores the caller's list itself as args, not a copy.
	 */
	public DivideDayTimeDuration(List<Node> args) throws CoreException {
		super("divideDayTimeDuration");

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
		
		XSDDuration durT1 = null;
		XSDDuration durT2 = null;
		double sec = 0;
		double sec2 = 0;
		double result = 0;
		
		try {
			// Both durations and a numeric divisor are required; arguments of any other kind fail
			// the test.
			if (!NodeUtil.isXSDDuration(arg1)) {
				return false;
			}else if(!NodeUtil.isXSDDuration(arg2)){
				return false;
			}
			if(!NodeUtil.isNumeric(arg3)){
				return false;
			}
			
			durT1 = (XSDDuration) arg1.getLiteralValue();
			
			durT2 = (XSDDuration) arg2.getLiteralValue();
			
			sec = getSecond(durT1.getYears(),"Y") + getSecond(durT1.getMonths(),"M") + getSecond(durT1.getDays(),"D") + durT1.getTimePart();
		    
		    sec2 = getSecond(durT2.getYears(),"Y") + getSecond(durT2.getMonths(),"M") + getSecond(durT2.getDays(),"D") + durT2.getTimePart();
		    
		    // PT2H is 7200 seconds, so with divisor 2 the quotient 3600 matches PT1H. A zero
		    // divisor gives Infinity or NaN, which equals no finite total.
		    result = sec2 / Double.parseDouble(arg3.getLiteralValue().toString());
		    
		    if(sec == result) {
		    	return true;
			}
			 
		} catch (DatatypeFormatException e) {
			// A DatatypeFormatException raised while reading a literal value makes the test fail
			// rather than propagate.
			return false;
		}

		return false;
	}

	/**
	 * The copy shares this atom's args list object.
	 */
	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new DivideDayTimeDuration(args);
	}
}
