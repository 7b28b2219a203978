package com.list.ontobase.framework.database;

import com.list.ontobase.database.manage.ConnectionPoolManager;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.manager.log.LogManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Java DB 데이타베이스 연결 클래스
 */
public class ConnectionFactory {

	private static ConnectionProperties prop = new ConnectionProperties();

	/**
	 * Uses the properties built at class load or by the last refreshConnectionProperties call.
	 */
	public static Connection getConnection() throws SQLException {
		return getConnection(prop);
	}

	/**
	 * Building a new ConnectionProperties also re-registers it with ConnectionPoolManager, so
	 * calling this picks up changed system settings.
	 */
	public static void refreshConnectionProperties() {
		prop = new ConnectionProperties();
	}

	/**
	 * 현재 Java DB에 대하여 Connection을 얻어옴
	 * 
	 * @param _prop
	 *            database 연결 정보
	 * @return {@link Connection}
	 * @throws SQLException
	 */
	public static Connection getConnection(ConnectionProperties _prop)
			throws SQLException {

		Connection connection = null;
		try {
			// The URL comes from ConnectionPoolManager; the _prop argument is not read here.
			connection = DriverManager.getConnection(ConnectionPoolManager
					.getConnectionDriverURL());
		} catch (SQLException e) {
			// The failure is logged to the system file and the console, then rethrown to the
			// caller.
			FileLogFactory.getInstance().getSystemLogger().error(e.getMessage(), e);
			LogManager.getLogInstance("consoleManager").waring(e.getMessage());
			throw e;
		}

		return connection;
	}

	/**
	 * 작업이 완료된 ResultSet, PreparedStatement, Connection을 종료한다.
	 * 
	 * @param rs
	 *            {@link ResultSet}
	 * @param psmt
	 *            {@link PreparedStatement}
	 * @param conn
	 *            {@link Connection}
	 */
	public static void release(ResultSet rs, PreparedStatement psmt,
			Connection conn) {

		// Closes in reverse order of creation; an exception on an earlier close skips the later
		// ones, so the connection may stay open.
		try {
			if (rs != null) {
				rs.close();
			}
			if (psmt != null) {
				psmt.close();
			}
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			FileLogFactory.getInstance().getSystemLogger().error(e);
			LogManager.getLogInstance("consoleManager").waring(e.getMessage());
		}
	}

	/**
	 * 작업이 완료된 Connection을 종료한다.
	 * 
	 * @param conn
	 *            {@link Connection}
	 */
	public static void release(Connection conn) {
		release(null, null, conn);
	}

	/**
	 * 작업이 완료된 PreparedStatement, Connection을 종료한다.
	 * 
	 * @param psmt
	 *            {@link PreparedStatement}
	 * @param conn
	 *            {@link Connection}
	 */
	public static void release(PreparedStatement psmt, Connection conn) {
		release(null, psmt, conn);
	}

	/**
	 * 작업이 완료된 ResultSet, PreparedStatement을 종료한다.
	 * 
	 * @param rs
	 *            {@link ResultSet}
	 * @param psmt
	 *            {@link PreparedStatement}
	 */
	public static void release(ResultSet rs, PreparedStatement psmt) {
		release(rs, psmt, null);
	}
}
