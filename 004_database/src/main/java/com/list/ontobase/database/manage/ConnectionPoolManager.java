/*
 * Builds one commons-dbcp connection pool from connection properties and registers it with the
 * PoolingDriver under a fixed name. Other code then gets pooled connections through DriverManager
 * using the URL from getConnectionDriverURL, so getInstace must run first.
 */
package com.list.ontobase.database.manage;

import com.list.ontobase.database.AConnectionProperties;

import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDriver;
import org.apache.commons.pool.impl.GenericObjectPool;

public class ConnectionPoolManager {

	private static final String POOL_NAME = "ONTOBASE_POOL";
	private static ConnectionPoolManager instance = null;
	
	private ConnectionPoolManager(final AConnectionProperties prop) throws SQLException {
		setupDriver(prop);
	}
	
	public static ConnectionPoolManager getInstace(final AConnectionProperties prop) throws SQLException { 
		// Only the first call's properties take effect; later calls return the existing instance
		// and ignore prop.
		if (instance == null) instance = new ConnectionPoolManager(prop);
		return instance;
	}
	
	private void setupDriver(AConnectionProperties connectionProp) throws SQLException {
		try {
		
			// load the driver
			Class.forName(connectionProp.getDriverName());
			// Loading this class registers PoolingDriver with DriverManager, which the getDriver
			// lookup below depends on.
			Class.forName("org.apache.commons.dbcp.PoolingDriver"); // apache connection pool driver
			
			// connection pool 
			GenericObjectPool genericPool = new GenericObjectPool(null);
			
			// connection source
			ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(connectionProp.getUrl(), connectionProp.getUser(), connectionProp.getPwd());
			
			// set up the connection pool
			new PoolableConnectionFactory(connectionFactory, genericPool, null, null, false, false);
			
			// registry
			PoolingDriver driver = (PoolingDriver) DriverManager.getDriver("jdbc:apache:commons:dbcp:");
			// The PoolableConnectionFactory built above installs itself as genericPool's factory,
			// which is why its reference is not kept. The pool then opens its connections from
			// connectionFactory.
			driver.registerPool(POOL_NAME, genericPool);
			
		} catch (ClassNotFoundException e) {
			// A missing driver class is only printed here, so construction returns normally with
			// no pool registered.
			System.out.println(connectionProp.getDriverName() + " is not found");
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	
	/**
	 * Passing this URL to DriverManager.getConnection borrows a connection from the pool
	 * registered under POOL_NAME.
	 */
	public static String getConnectionDriverURL() {
		return "jdbc:apache:commons:dbcp:" + POOL_NAME;
	}
}
