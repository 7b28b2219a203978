/*
 * Holds when the first argument's lexical form equals a date string assembled from the year,
 * month, day and suffix arguments. attachedZero pads one-digit month and day values, and the
 * assembled string is compared with the lexical form as text. Example: year 2020, month 3, day 7
 * and suffix "Z" give "2020-03-07Z".
 */
package com.list.ontobase.core.inference.swrl.model.builtin.date;

import com.hp.hpl.jena.datatypes.DatatypeFormatException;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinDate;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;

public class Date extends SWRLBuiltinDate{
	/**
	 * Adds the nodes in the order date, year, month, day, suffix, the indexes isSatisfied reads.
	 */
	public Date(Node dateNode, Node yearNode, Node monthNode, Node dayNode, Node suffixNode) throws CoreException{
		super("date");
		addArgument(dateNode);
		addArgument(yearNode);
		addArgument(monthNode);
		addArgument(dayNode);
		addArgument(suffixNode);
	}
	
	public Date(List<Node> args) throws CoreException{
		super("date");
		this.args = args;
	}
	
	/**
	 * Parses the value's string form as an int; values under 10 get a leading zero, so 3 becomes
	 * "03", and other values return their original string. Non-numeric text throws
	 * NumberFormatException, which the catch below does not handle.
	 */
	private String attachedZero(Object obj){
		int i = Integer.parseInt(obj.toString());
		if(i < 10){
			String padded = "0" + i;
			return padded;
		}
		return obj.toString();
	}
	
	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		int size = argsValue.size();
		try {
			// A count below 5 is rejected, since five arguments are read below.
			if (size < 5){
				return false;
			}
			// 1.验证第一个参数，是否为xsd:dateTime
			if(!NodeUtil.isXSDDateTime(argsValue.get(0))){
				return false;
			}
			// 2.验证第二个参数之后的参数，是否为String或整数
			for(int i = 1;i < argsValue.size();i++){
				Node node = argsValue.get(i);
				// The suffix must also be a string or an integer, like the year, month and day.
				if(!NodeUtil.isString(node) && !NodeUtil.isInteger(node)){
					return false;
				}
			}
			// 3.拼装时间数据
			StringBuffer sb = new StringBuffer();
			Node dateNode = argsValue.get(0);
			Node yearNode = argsValue.get(1);
			Node monthNode = argsValue.get(2);
			Node dayNode = argsValue.get(3);
			Node suffixNode = argsValue.get(4);
			
			sb.append(yearNode.getLiteralValue())
			  .append("-")
			  .append(attachedZero(monthNode.getLiteralValue()))
			  .append("-")
			  .append(attachedZero(dayNode.getLiteralValue()))
			  .append(suffixNode.getLiteralValue());
			
			// The comparison is on text, so it matches only when the lexical form is written
			// exactly as assembled.
			if (dateNode.getLiteralLexicalForm().equals(sb.toString())){
				return true;
			}
			return false;
		}
		catch (DatatypeFormatException e) {}
		return false;
	}

	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		// The clone shares args with this atom.
		return new Date(args);
	}
}
