/*
 * Holds when the first duration equals the sum of all the durations after it, with each duration
 * reduced to a number of seconds. getSecond converts a count of one unit into seconds. isSatisfied
 * checks every argument's type, converts the first duration, adds up the rest, and then compares
 * the two doubles exactly.
 */
package com.list.ontobase.core.inference.swrl.model.builtin.date;

import com.hp.hpl.jena.datatypes.xsd.XSDDuration;
import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.builtin.SWRLBuiltinDate;
import com.list.ontobase.core.util.NodeUtil;

import java.util.List;

public class AddDayTimeDurations extends SWRLBuiltinDate{

	/**
	 * Builds the atom from the result duration first, followed by the list of addend durations.
	 */
	public AddDayTimeDurations(Node durationNode, List<Node> durationNodes) throws CoreException {
		super("addDayTimeDurations");
		addArgument(durationNode);
		addArgument(durationNodes);
	}
	
	public AddDayTimeDurations(List<Node> args) throws CoreException {
		super("addDayTimeDurations");
		this.args = args;
	}
	
	/**
	 * Example: 2 with "D" gives 2*3600*24 = 172800. The product is computed in int before it is
	 * widened to double. The unit is matched with == against the literals "D", "M" and "Y" passed
	 * below, and any other value yields 0.
	 */
	private double getSecond(int args,String type){
		double sec = 0;
		if(type == "D"){
			sec = args*3600*24;
			return sec;
		}
		if(type == "M"){
			sec = args*3600*24*30;
			return sec;
		}
		if(type == "Y"){
			sec = args*3600*24*365;
			return sec;
		}
		return sec;
	}
	
	@Override
	public boolean isSatisfied(List<Node> argsValue) throws CoreException {
		int size = argsValue.size();
		// At least a result and one addend are needed.
		if (size < 2){
			return false;
		}
		// 验证类型(均为xsd:dayTimeDuration)
		for(int i = 0;i < argsValue.size();i++){
			Node node = argsValue.get(i);
			if(!NodeUtil.isXSDDuration(node)){
				return false;
			}
		}
		//d 将数据转换成秒数进行数据的比较,简单的将一个月定为30天，一年定位365天
		//第一个数据
		XSDDuration d1 = (XSDDuration) argsValue.get(0).getLiteralValue();
		//s1 统一时间单位为秒
		double d1_sec = getSecond(d1.getYears(),"Y") + getSecond(d1.getMonths(),"M") + getSecond(d1.getDays(),"D") + d1.getTimePart();
		//sn 依次是后续的数据
		XSDDuration dn = null;
		double sum = 0;
		for(int i = 1;i < argsValue.size();i++){
			dn = (XSDDuration) argsValue.get(i).getLiteralValue();
			// The first addend assigns sum and later ones add to it; since sum starts at 0, both
			// give the same total.
			if(i == 1){
				sum = getSecond(dn.getYears(),"Y") + getSecond(dn.getMonths(),"M") + getSecond(dn.getDays(),"D") + dn.getTimePart();
			}
			else{
				sum += getSecond(dn.getYears(),"Y") + getSecond(dn.getMonths(),"M") + getSecond(dn.getDays(),"D") + dn.getTimePart();
			}
		}
		// Example: P1D holds against PT12H and PT12H, because 86400 == 43200 + 43200.
		if(d1_sec == sum){
			return true;
		}
		return false;
	}

	@Override
	public SWRLBuiltinAtom createCloneInstance() throws CoreException {
		// The clone shares this.args with this atom.
		return new AddDayTimeDurations(this.args);
	}

}
