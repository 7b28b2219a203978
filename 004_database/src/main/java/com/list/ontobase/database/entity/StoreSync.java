/*
 * Plain data holder for one sync record between a server and a store: a no-arg constructor plus a
 * getter and setter per field, with no checks. The last three fields are marked as
 * STORE_WORK_RESULT columns, the same ones StoreWorkResult carries, so one object holds a sync
 * record together with values of a work result.
 */
package com.list.ontobase.database.entity;

public class StoreSync {

	/**
	 * The int fields stay 0 until set, so an unfilled record reads the same as one whose id is 0.
	 */
	private int sync_id; //SYNC_ID
	private String serverName; //SERVER_NAME
	private String serviceName; //SERVICE_NAME
	private String storeName; //STORE_NAME
	private String serverIP; //SERVER_IP
	private int serverPort; //SERVER_PORT
	private int work_id; //WORK_ID
	/**
	 * A char that is never set stays the zero char, which toString prints as an invisible
	 * character rather than a letter.
	 */
	private char workType; //STORE_WORK_RESULT.WORK_TYPE
	private String redoFileDate; //STORE_WORK_RESULT.REDO_FILE_DATE
	private int redo_id; //STORE_WORK_RESULT.REDO_ID

	public StoreSync(){
	}


	public int getSync_id() {
		return sync_id;
	}


	public void setSync_id(int sync_id) {
		this.sync_id = sync_id;
	}


	public String getServerName() {
		return serverName;
	}


	public void setServerName(String serverName) {
		this.serverName = serverName;
	}


	public String getServiceName() {
		return serviceName;
	}


	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}


	public String getStoreName() {
		return storeName;
	}


	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}


	public String getServerIP() {
		return serverIP;
	}


	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}


	public int getServerPort() {
		return serverPort;
	}


	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}


	public int getWork_id() {
		return work_id;
	}


	public void setWork_id(int work_id) {
		this.work_id = work_id;
	}


	public char getWorkType() {
		return workType;
	}


	public void setWorkType(char workType) {
		this.workType = workType;
	}


	public String getRedoFileDate() {
		return redoFileDate;
	}


	public void setRedoFileDate(String redoFileDate) {
		this.redoFileDate = redoFileDate;
	}


	public int getRedo_id() {
		return redo_id;
	}


	public void setRedo_id(int redo_id) {
		this.redo_id = redo_id;
	}

	/**
	 * Appends all ten fields in declaration order as ' [name]value' after a header line, and null
	 * strings print as 'null'.
	 */
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(" << StoreSync >> ");
		sb.append("\n");
		sb.append(" [sync_id]"); sb.append(this.getSync_id());
		sb.append(" [serverName]"); sb.append(this.getServerName());
		sb.append(" [serviceName]"); sb.append(this.getServiceName());
		sb.append(" [storeName]"); sb.append(this.getStoreName());
		sb.append(" [serverIP]"); sb.append(this.getServerIP());
		sb.append(" [serverPort]"); sb.append(this.getServerPort());
		sb.append(" [work_id]"); sb.append(this.getWork_id());
		sb.append(" [workType]"); sb.append(this.getWorkType());
		sb.append(" [redoFileDate]"); sb.append(this.getRedoFileDate());
		sb.append(" [redo_id]"); sb.append(this.getRedo_id());
		return sb.toString();
	}
}
