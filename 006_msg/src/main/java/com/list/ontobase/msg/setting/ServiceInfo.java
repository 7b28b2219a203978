/*
 * Describes one service: name, description, start status, store names with a default store, and
 * optional per-store StoreInfo details; the constructors fill the name, description and default
 * store, and setters fill the rest.
 */
package com.list.ontobase.msg.setting;

public class ServiceInfo {
	
	private String name ;
	
	private String serverName  ;
	private String desc ;
	//서비스 기동상태
	private char status ; 
	private String [] storeList ;
	private String defaultStore ;
	private StoreInfo [] storeInfo ;
	
	public static final char SERVICE_RUNNING = '1';
	public static final char SERVICE_STOPPING = '5';
	public static final char SERVICE_ABNOMAL_STOPPING = '7';
	
	/**
	 * storeList stays null with this constructor, so getStoreList fails until setStoreList is
	 * called, while toString still works.
	 */
	public ServiceInfo(String serviceName, String serviceDesc, String deStoreName) {
		this.name = serviceName;
		this.desc = serviceDesc;
		this.defaultStore = deStoreName;
	}
	
	public ServiceInfo(String serviceName, String serviceDesc, String deStoreName, String[] storeList) {
		this.name = serviceName;
		this.desc = serviceDesc;
		this.defaultStore = deStoreName;
		this.storeList = storeList;
	}
	
	public ServiceInfo() {
		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public char getStatus() {
		return status;
	}

	public void setStatus(char status) {
		this.status = status;
	}

	public String [] getStoreListArray() {
		return storeList;
	}
	
	/**
	 * Joins the names with a trailing space after each, so {"a","b"} gives "a b " and an empty
	 * array gives ""; storeList must be non-null, else NullPointerException.
	 */
	public String getStoreList() {
		StringBuffer sb = new StringBuffer() ;
		
		for(int idx = 0; idx < storeList.length; idx++) {
			sb.append(storeList[idx]);
			sb.append(" ");
		}
		
		return sb.toString();
	}


	public void setStoreList(String[] storeList) {
		this.storeList = storeList;
	}

	public String getDefaultStore() {
		return defaultStore;
	}

	public void setDefaultStore(String defaultStore) {
		this.defaultStore = defaultStore;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer() ;
		sb.append("<< ServiceInfo >> ");
		sb.append(this.getName());
		sb.append("\n");
		sb.append(" [default store]");
		sb.append(this.getDefaultStore());
		sb.append(" [desc]");
		sb.append(this.getDesc());
		sb.append(" [status]");
		sb.append(this.getStatus());
		sb.append(" [storeList]");
		
		String [] list =  this.getStoreListArray();
		// Unlike getStoreList, a null list is tolerated and written as a fixed marker; the newline
		// is added only when a list exists, so otherwise the StoreInfo text follows on the same
		// line.
		if(list != null ) {
			for(int i = 0; i < list.length; i++) {
				sb.append(list[i]);
				sb.append(" ");
			}
			sb.append("\n");
		}else{
			sb.append("없음.");
		}

		if(storeInfo != null){
			for(int idx = 0; idx < storeInfo.length; idx++) {
				sb.append(storeInfo[idx]);
				sb.append("\n"); 
			}
		}
		
		return sb.toString();
	}

	public StoreInfo [] getStoreInfo() {
		return storeInfo;
	}

	public void setStoreInfo(StoreInfo [] storeInfo) {
		this.storeInfo = storeInfo;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	
	
}
