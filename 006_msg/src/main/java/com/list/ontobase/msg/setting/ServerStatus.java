/*
 * Groups a server's main and clone services as ServiceInfo arrays under a server name and renders
 * them as a multi-line report.
 */
package com.list.ontobase.msg.setting;

/**
 *   Server Infomation 
 *   서버의 Main Service, Clone Service 정보
 */

public class ServerStatus {
	
	private ServiceInfo [] mainService;
	private ServiceInfo [] cloneService;
	/**
	 * Only the one-argument constructor sets this, and there is no setter, so the no-argument form
	 * leaves it null.
	 */
	private String serverName = null;
	
	public ServerStatus() {
		
	}
	public ServerStatus(String _serverName) {
		this.serverName = _serverName;
	}
	public ServiceInfo[] getMainService() {
		return mainService;
	}
	public ServiceInfo[] getCloneService() {
		return cloneService;
	}
	public void setCloneService(ServiceInfo[] cloneService) {
		this.cloneService = cloneService;
	}
	public void setMainService(ServiceInfo[] mainService) {
		this.mainService = mainService;
	}
	
	public String getServerName() {
		return serverName;
	}
	public String toString() {
		StringBuffer sb = new StringBuffer() ;
		sb.append(" << ServerStatus >> ");
		sb.append(this.getServerName());
		sb.append("\n[Main Service Info]"); 
		// A null array prints as the text "null" after the header, while an empty array prints
		// just the header; each element goes on its own line through ServiceInfo.toString.
		if(mainService != null){
			for(int idx = 0; idx < mainService.length; idx++) {
				sb.append("\n");
				sb.append(mainService[idx]);
			}
		}else sb.append(mainService);
		sb.append("\n\n[Clone Service Info]"); 
		if(cloneService != null){
			for(int idx = 0; idx < cloneService.length; idx++) {
				sb.append("\n");
				sb.append(cloneService[idx]);
			}
		}else sb.append(cloneService);
		
		
		return sb.toString() ;
	}
	
}
