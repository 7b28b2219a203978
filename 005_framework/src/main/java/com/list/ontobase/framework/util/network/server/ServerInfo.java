/*
 * Holds one server's alias, IP, port and manager port, set once by the constructor and only read
 * afterwards.
 */
package com.list.ontobase.framework.util.network.server;

public class ServerInfo {

	private String alias = null;

	private String ip = null;

	/**
	 * The constructor always overwrites these 9999 and 9995 defaults.
	 */
	private int port = 9999;

	private int managerPort = 9995;

	public ServerInfo(String alias, String ip, int port, int managerPort) {
		this.alias = alias;
		this.ip = ip;
		this.port = port;
		this.managerPort = managerPort;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public int getManagerPort() {
		return managerPort;
	}

	public String getAlias() {
		return this.alias;
	}
}
