/*
 * Holds when the first argument's lexical form equals a dateTime string assembled from the year,
 * month, day, hour, minute, second and zone arguments. attachedZero pads every one-digit part
 * except the year, and the assembled string is compared with the lexical form as text. Example:
 * 2020, 3, 7, 9, 5, 0 and "Z" give "2020-03-07T09:05:00Z".
 */
package com.list.ontobase.core.inference.swrl.model.builtin.date;

import com.hp.hpl.jena.datatypes.DatatypeFormatException;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinDate;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;

public class DateTime extends SWRLBuiltinDate{
	/**
	 * Adds the nodes in the order dateTime, year, month, day, hour, minute, second, zone, which is
	 * the index order isSatisfied reads.
	 */
	public DateTime(Node dateTimeNode, Node yearNode, Node monthNode, Node dayNode, Node hourNode,Node minuteNode, Node secondNode, Node zoneNode) throws CoreException{
		super("dateTime");
		addArgument(dateTimeNode);
		addArgument(yearNode);
		addArgument(monthNode);
		addArgument(dayNode);
		addArgument(hourNode);
		addArgument(minuteNode);
		addArgument(secondNode);
		addArgument(zoneNode);
	}
	
	public DateTime(List<Node> args) throws CoreException{
		super("dateTime");
		this.args = args;
	}
	
	/**
	 * Pads values under 10 with a zero, so 5 becomes "05". The input must parse as an int, so a
	 * fractional second such as 7.5 throws NumberFormatException.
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
			// Eight arguments are read below, so a list shorter than eight is not satisfied.
			if (size < 8){
				return false;
			}
			// 1.验证第一个参数，是否为xsd:dateTime
			if(!NodeUtil.isXSDDateTime(argsValue.get(0))){
				return false;
			}
			// 2.验证第二个参数之后的参数，是否为String或整数
			for(int i = 1;i < argsValue.size();i++){
				Node node = argsValue.get(i);
				// Every part from the year through the zone must be a string or an integer.
				if(!NodeUtil.isString(node) && !NodeUtil.isInteger(node)){
					return false;
				}
			}
			// 3.拼装时间数据
			StringBuffer sb = new StringBuffer();
			Node dateTimeNode = argsValue.get(0);
			Node yearNode = argsValue.get(1);
			Node monthNode = argsValue.get(2);
			Node dayNode = argsValue.get(3);
			Node hourNode = argsValue.get(4);
			Node minuteNode = argsValue.get(5);
			Node secondNode = argsValue.get(6);
			Node zoneNode = argsValue.get(7);
			
			// The zone is appended as given, with no separator, so it must carry its own form such
			// as "Z" or "+08:00".
			sb.append(yearNode.getLiteralValue())
			  .append("-")
			  .append(attachedZero(monthNode.getLiteralValue()))
			  .append("-")
			  .append(attachedZero(dayNode.getLiteralValue()))
			  .append("T").append(attachedZero(hourNode.getLiteralValue()))
			  .append(":")
			  .append(attachedZero(minuteNode.getLiteralValue()))
			  .append(":")
			  .append(attachedZero(secondNode.getLiteralValue()))
			  .append(zoneNode.getLiteralValue());
			
			// The comparison is on text, so fractional seconds or a different zone spelling in the
			// lexical form prevent a match.
			if (dateTimeNode.getLiteralLexicalForm().equals(sb.toString())){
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
		return new DateTime(args);
	}
}
