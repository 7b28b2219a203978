/*
 * Describes one store: name, description and default flag fixed at construction, plus a start
 * status, a sync flag and a StoreSetting that can be changed later through setters.
 */
package com.list.ontobase.msg.setting;

public class StoreInfo {
	private String storeName ; 
	private String desc ; 
	private boolean defaultStoreFlag ; 
	private StoreSetting setting ; 
	
	/**
	 * Storage 의 기동 상태를 나타낸다.
	 */
	private char status ;
	private boolean isSynchronize ; 
	
	public StoreInfo(String storeName, String desc, boolean defaultStore){
		this.storeName = storeName ; 
		this.desc = desc ; 
		this.defaultStoreFlag = defaultStore ;
	}
 
	public String getStoreName() {
		return storeName;
	}
  

	/**
	 * Turns a null description into an empty string, so toString never prints "null" for it.
	 */
	public String getDesc() {
		return (desc ==null) ? "" : desc;
	}
  

	public boolean isDefaultStoreFlag() {
		return defaultStoreFlag;
	}
	
	
	
	/**
	 * Omits the setting; every other field appears, with status printed as its raw char.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer() ;
		sb.append(" << StoreInfo >> ");
		sb.append(this.getStoreName());
		sb.append("\n");
		sb.append(" [description]");
		sb.append(this.getDesc());
		sb.append(" [is Default Store? ]"); 
		sb.append(this.isDefaultStoreFlag());
		sb.append(" [is Synchronize? ]");
		sb.append(this.isSynchronize());
		sb.append(" [status ]");
		sb.append(this.getStatus());
		return sb.toString() ;
	}

	public StoreSetting getSetting() {
		return setting;
	}

	public void setSetting(StoreSetting setting) {
		this.setting = setting;
	}

	public char getStatus() {
		return status;
	}

	public void setStatus(char status) {
		this.status = status;
	}

	public boolean isSynchronize() {
		return isSynchronize;
	}

	public void setSynchronize(boolean isSynchronize) {
		this.isSynchronize = isSynchronize;
	}
    
	
  
}
