/*
 * Decides whether a three-argument rounding atom holds. The second argument is rounded
 * half-to-even to the number of places given by the third. The first argument is rounded to its
 * own count of decimal digits, and the two results must be equal. A non-numeric value or a
 * non-integer third argument makes the atom false instead of throwing.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.math;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinMath;
import com.list.ontobase.core.util.NodeUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

public class RoundHalfToEven extends SWRLBuiltinMath {

	public RoundHalfToEven(Node arg1, Node arg2, Node arg3) throws CoreException {
		super("roundHalfToEven");
		addArgument(arg1);
		addArgument(arg2);
		addArgument(arg3);
	}
	
	public RoundHalfToEven(List<Node> args) throws CoreException {
		super("roundHalfToEven");
		this.args = args;
	}

	/**
	 * Turns a whole BigDecimal that fits in an int into that int. A value with a fractional part,
	 * or one outside the int range, gives -1.
	 */
	private int scale(BigDecimal d){
		if(d.stripTrailingZeros().scale() > 0){
			 return -1;
		}
		BigInteger bigScale = d.toBigInteger();
		if((bigScale.compareTo(new BigInteger("2147483647")) <= 0)
				&& bigScale.compareTo(new BigInteger("-2147483648")) >=0){
			return bigScale.intValue();
		}
		return -1;
		
		
	}

	/**
	 * Counts the characters after the first dot in the value's text, so 2.50 gives 2. Text with no
	 * dot gives null, which the caller treats as zero places.
	 */
	private BigDecimal getDecimalPoint(Object value){
        String str = value.toString();
        int idx = str.indexOf(".");
        if (idx != -1) {
        	int size = str.length();
        	int decimalPoint = str.substring(idx+1,size).length();
        	return new BigDecimal(decimalPoint);
        }
        return null;
	}
	
	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		Node n1 = argsValue.get(0);
    	Node n2 = argsValue.get(1);
    	Node n3 = argsValue.get(2);
    	
    	if(!NodeUtil.isInteger(n3) || !NodeUtil.isNumeric(n1) || !NodeUtil.isNumeric(n2))
    		return false;
    	
    	BigDecimal d1 = toBigDecimal(n1);
    	BigDecimal d2 = toBigDecimal(n2);
    	BigDecimal d3 = toBigDecimal(n3);
    	
    	BigDecimal d4 = getDecimalPoint(n1.getLiteralValue());
    	if (d4 == null) d4 = BigDecimal.ZERO;
    	
    	// Example: n2 = 2.345 with n3 = 2 rounds to 2.34, because the dropped 5 rounds toward the
    	// even digit 4. n1 = 2.34 keeps its two places, so the atom holds.
    	BigDecimal d = (d1.setScale(scale(d4),BigDecimal.ROUND_HALF_EVEN)).stripTrailingZeros();
    	if(d.compareTo(d2.setScale(scale(d3),BigDecimal.ROUND_HALF_EVEN).stripTrailingZeros())==0){
			return true;
		}
		return false;

	}


	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		return new RoundHalfToEven(args);
	}

}
