package com.list.ontobase.database;

/**
 * DB Connection Properties: the subclass sets the fields, the connection pool reads them.
 */
public abstract class AConnectionProperties {

	protected String server;
	protected int port;
	protected String dbname;
	protected String user;
	protected String pwd;
	protected String url;

	public String getDriverName() {
		// The Derby network client driver unless a subclass overrides this.
		return "org.apache.derby.jdbc.ClientDriver";
	}

	public String getServer() {
		return server;
	}

	public int getPort() {
		return port;
	}

	public String getDbname() {
		return dbname;
	}

	public String getUser() {
		return user;
	}

	public String getPwd() {
		return pwd;
	}

	/**
	 * url is returned as the subclass set it. Nothing here builds it from server, port and dbname.
	 */
	public String getUrl() {
		return url;
	}
}
