/*
 * Describes one clone server as a ServerInfo built from an alias, ip, port and manager port,
 * adding equality and a readable text form.
 */
package com.list.ontobase.framework.setting.bind;

import com.list.ontobase.framework.util.network.server.ServerInfo;

public class CloneProperty extends ServerInfo {

	public CloneProperty(String _alias, String _ip, int _port, int managerPort) {
		super(_alias, _ip, _port, managerPort);
	}

	/**
	 * Two entries are equal when both ip and alias match; port and manager port play no part.
	 */
	public boolean equals(Object obj) {

		if (obj == null)
			return false;

		if (obj instanceof CloneProperty) {
			CloneProperty cp = (CloneProperty) obj;

			return (getIp().equals(cp.getIp()) && getAlias().equals(
					cp.getAlias()));
		} else {
			return false;
		}

	}

	/**
	 * Produces text such as "CloneProperty : [a] [ip x] [port 9999] [managerPort 9995] ".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(128);
		sb.append("CloneProperty : ");
		sb.append("[");
		sb.append(getAlias());
		sb.append("] ");
		sb.append("[ip ");
		sb.append(getIp());
		sb.append("] ");
		sb.append("[port ");
		sb.append(getPort());
		sb.append("] ");
		sb.append("[managerPort ");
		sb.append(getManagerPort());
		sb.append("] ");

		return sb.toString();

	}
}
