/*
 * Holds one transformation setup: a service, store and trans name, sets of model and rule files,
 * and a map ot, all fixed at construction and read through getters with no setters, while toString
 * renders them on one line.
 */
package com.list.ontobase.msg.setting;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class OntoTransSettingInfo {
	
	private String serviceName ;
	private String storeName ;
	private String transName ;
	
	private Set modelFileList ; 
	private Set ruleFileList ;
 
	private Map ot ;

	public OntoTransSettingInfo(String serviceName, String storeName,
			String transName, Set modelFileList , Set ruleFileList, Map ot) {
		super();
		this.serviceName = serviceName;
		this.storeName = storeName;
		this.transName = transName;
		
		// The sets and the map are stored by reference, not copied, so changes the caller makes to
		// them afterwards show through the getters.
		this.modelFileList = modelFileList ;  
		this.ruleFileList = ruleFileList ;
		
		this.ot = ot ;
	}

	public Map getOt() {
		return ot;
	}
	
	public String getServiceName() {
		return serviceName;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getTransName() {
		return transName;
	}
 

	public Set getModelFileList() {
		return modelFileList;
	}

	public Set getRuleFileList() {
		return ruleFileList;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer() ;
		sb.append("serviceName - ");
		sb.append(this.getServiceName());
		sb.append(" : ");
		sb.append("storeName - ");
		sb.append(this.getStoreName());
		sb.append(" : ");
		sb.append("transName - ");
		sb.append(this.getTransName());
		
		sb.append(" : ");
		sb.append("modelFileList - ");
		sb.append(this.getModelFileList());
		
		sb.append(" : ");
		sb.append("modelFileList - ");
		sb.append(this.getRuleFileList());
		sb.append(" : "); 
		
		sb.append("Trans Setting Info - ");
		sb.append(this.getOt());
		
		// Besides building the string, this prints each key of ot to standard output as a side
		// effect; ot must be non-null here, or the keySet call throws NullPointerException.
		Map map = this.getOt();
		Iterator i = map.keySet().iterator();
		while(i.hasNext()){
			System.out.println("====> "+i.next());
		}
		
		return sb.toString();
	}

	 
	
}
