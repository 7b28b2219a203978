package com.list.ontobase.msg.setting;

/**
 *  ServerInfo 란? 
 *  서버 관련 정보를 추출한다. 
 *  1) Basic Info - IP/Manager 포트정보...
 *  2) Store is running 여부 
 *  3) Manager is running 여부
 *  4) Storage 가 Master 로 부터 sync up되었는가? 등으로 구성
 */
public class ServerInfo {

	/**
	 * Connection and running-state data for one server; the flags all start false and the status
	 * stays null until set.
	 */
	private String alias;
	private String ip;
	private int manager_port;
	private int store_port;
	private boolean isMainFlag; // 서버가 Main 서버인지를 나타낸다. 
	private boolean isStoreRunning ; 
	private boolean isManagerRunning ;
	private boolean isSynchronize ;
	/**
	 * 서버 상태 (주요 서비스 리스트)
	 */
	private ServerStatus serverStatus ;
	
	
	public ServerInfo() {
		
	}
	/**
	 * Only alias, address and the two ports are set here; the main, running and sync flags stay
	 * false.
	 */
	public ServerInfo(String _alias, String _ip, int _mPort, int port) {
		this.alias = _alias;
		this.ip = _ip;
		this.manager_port = _mPort;
		this.store_port = port;
	}
	public String getAlias() {
		return alias;
	}
	public String getIp() {
		return ip;
	}
	public int getManager_port() {
		return manager_port;
	}
	public int getStore_port() {
		return store_port;
	}
	public boolean isMainFlag() {
		return isMainFlag;
	}
	public boolean isSynchronize() {
		return isSynchronize;
	}
	/**
	 * 서버 상태 (주요 서비스 리스트)
	 */
	public ServerStatus getServerStatus() {
		return serverStatus;
	}
	/**
	 * 서버 상태 (주요 서비스 리스트)
	 */
	public void setServerStatus(ServerStatus serverStatus) {
		this.serverStatus = serverStatus;
	}
	public void setMainFlag(boolean isMainFlag) {
		this.isMainFlag = isMainFlag;
	}
	public void setSynchronize(boolean isSynchronize) {
		this.isSynchronize = isSynchronize;
	}
	public boolean isStoreRunning() {
		return isStoreRunning;
	}
	public void setStoreRunning(boolean isStoreRunning) {
		this.isStoreRunning = isStoreRunning;
	}
	public boolean isManagerRunning() {
		return isManagerRunning;
	}
	public void setManagerRunning(boolean isManagerRunning) {
		this.isManagerRunning = isManagerRunning;
	}
	/**
	 * The main flag and the server status are not part of this text.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer() ;
		sb.append(" << ServerInfo >> ");
		sb.append(this.getAlias());
		sb.append("\n");
		sb.append(" [ip]");
		sb.append(this.getIp());
		sb.append(" [managerPort]");
		sb.append(this.getManager_port());
		sb.append(" [storePort]");
		sb.append(this.getStore_port());
		sb.append(" [Is store running? ]"); 
		sb.append(this.isStoreRunning());
		sb.append(" [Is manager running? ]"); 
		sb.append(this.isManagerRunning()); 
		sb.append(" [Is store's sych.. ]");
		sb.append(this.isSynchronize());
		return sb.toString();
	}
	
	
}
