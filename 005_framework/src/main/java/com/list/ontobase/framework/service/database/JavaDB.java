/*
 * Wraps a Derby network server bound to the configured database address and port. startDB runs run
 * on the calling thread under this object's lock: it starts the server logging to the system log
 * writer, retries ping and connect until one works, and creates tables when no database directory
 * existed beforehand. stopDB takes the same lock and shuts down only while the shared start flag
 * is set.
 */
package com.list.ontobase.framework.service.database;

import com.list.ontobase.common.util.FileUtil;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.database.CreateTable;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.manager.log.LogManager;
import com.list.ontobase.framework.setting.PropManager;

import java.io.File;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLTransientConnectionException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.derby.drda.NetworkServerControl;

/**<p/>
 * JAVA DB Manager class
 *<p/>
 */
public class JavaDB implements Runnable {
	
	public static final String JAVA_DB_EXIST = "ONTOBASE_JAVA_DB_EXIST";

	private NetworkServerControl control = null;
	
	/**
	 * Set only after a successful ping in run and cleared by stopDB; runnigStatus reports it.
	 */
	public AtomicBoolean isStartFlag = new AtomicBoolean(Boolean.FALSE);
	
	/**
	 * constructor
	 *
	 * @throws Exception
	 */
	public JavaDB() throws Exception {
		super();
		// Any failure here is printed and swallowed, leaving control null.
		try {
			String ip = PropManager.getInstance().getSystemProp()
					.getDatabaseConnectIP();
			int port = PropManager.getInstance().getSystemProp()
					.getDatabaseConnectPort();
			InetSocketAddress address = new InetSocketAddress(ip, port);

			LogManager.getLogInstance("consoleManager").info("Database Binding IP Address => " + address.getAddress().getHostAddress() );

			control = new NetworkServerControl(address.getAddress(), port);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * database start
	 */
	public void startDB()  {
		Thread t = new Thread(this);
		this.run();
		try {
			t.join();
		} catch (InterruptedException e) {
			
			e.printStackTrace();
		}
	}

	public boolean runnigStatus(){
		return this.isStartFlag.get();
	}
	
	/**
	 * Stop database
	 */
	public void stopDB()  {
		synchronized (this) {
			try {
				if (isStartFlag.get()) {
					this.control.shutdown();
					isStartFlag.set(false);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Failures whose message mentions DRDA are logged at debug level; all others are
				// logged as fatal.
				if(e.getMessage().indexOf("DRDA") != -1 ){
					FileLogFactory.getInstance().getSystemLogger().debug(e.getMessage(), e);
				}else{
					FileLogFactory.getInstance().getSystemLogger().fatal(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Execute
	 */
	public void run() {
		synchronized (this) {
			try {
				FileLogFactory.getInstance().getSystemLogger().debug(
						"database is starting.");
				PrintWriter pw = new PrintWriter(FileLogFactory.getInstance()
						.getSystemLogger().getWriter(), true);
				control.start(pw);
				// Checked once before the retry loop; false means the tables are created after the
				// server answers.
				boolean isExistDB = isExistDB();
				int cnt = 0;
				while (true) {
					try {
						// Before each attempt the property holds the negation of isExistDB, and it
						// becomes true once a connection succeeds.
						System.setProperty(JAVA_DB_EXIST , String.valueOf(!isExistDB));
						control.ping();
						control.trace(false);
						isStartFlag.set(Boolean.TRUE);
						Connection conn = ConnectionFactory
								.getConnection();
						FileLogFactory
								.getInstance()
								.getSystemLogger()
								.info(
										"database completed start success.  : "
												+ conn.getMetaData().getURL());
						System.setProperty(JAVA_DB_EXIST , String.valueOf(true));
						break;
					}catch(SQLTransientConnectionException e){
						// When no database existed, a failed connection deletes the partly made
						// directory; the connection properties are then refreshed and the loop
						// retries at once.
						if(!isExistDB){
							this.deleteExistDB();
							isExistDB = false;
						}
						ConnectionFactory.refreshConnectionProperties();
					}catch(SQLException se){
						if(!isExistDB){
							this.deleteExistDB();
							isExistDB = false;
						}
						ConnectionFactory.refreshConnectionProperties();
					} catch (Exception e) {
						e.printStackTrace();
						FileLogFactory
						.getInstance()
						.getSystemLogger()
						.debug(
								"The database don't start. Wait a minute. ");
						// Other failures wait 500 ms; wait releases this lock meanwhile, so stopDB
						// can enter.
						this.wait(500L);
					}
					// cnt is checked before it is incremented, so the sixth failed attempt (cnt 5)
					// ends the process with -1.
					if(cnt == 5){
						ConnectionFactory.refreshConnectionProperties();
						System.exit(-1);
					}
					cnt++;
				}
				if(isExistDB == false){
					this.databaseInitialize();
				}
			} catch (Exception e) {
				FileLogFactory.getInstance().getSystemLogger().fatal(
						e.getMessage(), e);
			}
		}
	}

	/**
	 * create table
	 * @throws Exception 
	 */
	private void databaseInitialize() throws Exception {
		FileLogFactory.getInstance().getSystemLogger().info("It will be initializing the database");
		new CreateTable().createTable();
	}

	private boolean isExistDB(){
		String databaseName = PropManager.getInstance().getSystemProp().getDatabaseConnectName();
		// The property value and the database name are joined with no separator added, so the
		// property must end with one.
		File file = new File(System.getProperty("ONTOBASE_SCRIPT_HOME_DIR")+databaseName);
		return file.isDirectory();
	}
	
	/**
	 * database directory delete
	 */
	private boolean deleteExistDB(){
		String databaseName = PropManager.getInstance().getSystemProp().getDatabaseConnectName();
		File file = new File(System.getProperty("ONTOBASE_SCRIPT_HOME_DIR")+databaseName);
		return FileUtil.delete(file);
	}
}
