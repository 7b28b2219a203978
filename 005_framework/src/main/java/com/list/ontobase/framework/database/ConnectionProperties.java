/*
 * Builds Derby network-client connection settings from the system properties held by PropManager,
 * then registers them with the connection pool.
 */
package com.list.ontobase.framework.database;

import com.list.ontobase.database.AConnectionProperties;
import com.list.ontobase.database.manage.ConnectionPoolManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.SystemProp;

/**
 * DB Conneciton Properties
 */
public class ConnectionProperties extends AConnectionProperties {

	public ConnectionProperties() {
		
		SystemProp systemProp = PropManager.getInstance().getSystemProp();
		this.user = systemProp.getDatabaseUser();
		this.pwd = systemProp.getDatabasePwd();
		this.dbname = systemProp.getDatabaseConnectName();
		this.server = systemProp.getDatabaseConnectIP();
		this.port = systemProp.getDatabaseConnectPort();
		this.url = (new StringBuilder("jdbc:derby://"))
				.append(server)
				.append(":")
				.append(port)
				.append("/")
				.append(dbname)
				.append(";create=")
				.append(System
						.getProperty("ONTOBASE_JAVA_DB_EXIST", "false"))
				.toString();

		// Connection Pool에 Connction Properties 참조
		try {
			// Exceptions from registering with the pool are only printed, so construction still
			// completes.
			ConnectionPoolManager.getInstace(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
