/*
 * Checks a year-month duration against separate year and month values. isSatisfied reads the first
 * bound value as an xsd:duration, builds a duration lexical form from the second and third, parses
 * that with the same XSD datatype, and holds only when the two durations are equal.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.date;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDuration;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinDate;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;

public class YearMonthDuration extends SWRLBuiltinDate {

	public YearMonthDuration(Node duration, Node years, Node months) throws CoreException {
		
		super("yearMonthDuration");
		addArgument(duration);
		addArgument(years);
		addArgument(months);
	}
	
	public YearMonthDuration(List<Node> args) throws CoreException {
		
		super("yearMonthDuration");
		this.args = args;
	}

	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		
		Node n1 = argsValue.get(0);
		Node n2 = argsValue.get(1);
		Node n3 = argsValue.get(2);
		
		XSDDuration d1 = null;
		
		// A plain string is parsed into an XSDDuration, a literal already typed as a duration is
		// used directly, and any other node fails.
		if (NodeUtil.isString(n1)) {
			
			d1 = (XSDDuration) XSDDatatype.XSDduration.parse((String) n1.getLiteralValue());
		} else if (NodeUtil.isXSDDuration(n1)) {
			
			d1 = (XSDDuration) n1.getLiteralValue();
		} else {
			return false;
		}
		
		if ((NodeUtil.isString(n2) || NodeUtil.isInteger(n2)) && (NodeUtil.isString(n3) || NodeUtil.isInteger(n3))) {
			
			String d2 = String.valueOf(n2.getLiteralValue());
			String d3 = String.valueOf(n3.getLiteralValue());
			StringBuffer result = new StringBuffer();
			// A leading minus on the years moves in front of the P, so years -1 and months 6 give
			// "-P1Y6M", while 2 and 3 give "P2Y3M".
			if (d2.charAt(0) != '-') {
				result.append("P");
			} else {
				result.append("-P");
				d2 = d2.substring(1);
			}
			result.append(d2 + "Y");
			result.append(d3 + "M");
			return d1.equals(XSDDatatype.XSDduration.parse(result.toString()));
		} else {
			return false;
		}
	}

	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		
		return new YearMonthDuration(args);
	}

}
