/*
 * Reads and writes rows of the store_sync table through JDBC statements on a connection the caller
 * supplies. Each row ties a server, service and store name to a server address, port and work id.
 * Every method commits on success, and on SQLException it rolls back and rethrows, so the
 * connection must have auto-commit disabled, since JDBC commit throws otherwise. getSyncStoreList
 * joins each sync row to its STORE_WORK_RESULT row, and createSyncResult chains an insert with
 * getSyncID to return the new row's key. Statements and result sets are closed in finally blocks,
 * while the connection stays open and belongs to the caller.
 */
package com.list.ontobase.database.handler;

import com.list.ontobase.database.entity.StoreSync;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class StoreSyncDB {

	/**
	 * Inserts one store_sync row without a sync_id, so that value comes from the database and is
	 * read back by getSyncID. The returned flag is what execute reports, which JDBC makes false
	 * for an INSERT because it produces an update count, not a result set.
	 */
	public boolean insertStoreSync(final Connection conn, final String serverName, final String serviceName, final String storeName, final String ip, final int port, final int work_id) throws SQLException {
	
		PreparedStatement psmt = null;
		boolean result = false;
		try {
			
			psmt = conn.prepareStatement(" INSERT INTO store_sync(server_name, service_name, store_name, server_ip, server_port, work_id) VALUES(?, ?, ?, ?, ?, ?)");
			psmt.setString(1, serverName);
			psmt.setString(2, serviceName);
			psmt.setString(3, storeName);
			psmt.setString(4, ip);
			psmt.setInt(5, port);
			psmt.setInt(6, work_id);
			
			result = psmt.execute();
			
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			if (psmt != null) psmt.close();
		}
		
		return result;
	}
	
	
	/**
	 * Returns every store_sync row that matches all three names. When none match it returns null
	 * rather than an empty array, so callers must check for null before reading the length.
	 */
	public StoreSync[] getStoreList(final Connection conn, final String serverName, final String serviceName, final String storeName) throws SQLException {

		StoreSync[] storeSyncList = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		List<StoreSync> list = new ArrayList<StoreSync>();
		try {
			psmt = conn.prepareStatement(" SELECT * FROM store_sync WHERE server_name=? AND service_name =? AND store_name=?");
			psmt.setString(1, serverName);
			psmt.setString(2, serviceName);
			psmt.setString(3, storeName);

			rs = psmt.executeQuery();
			while(rs.next()) {
				StoreSync storeSync = new StoreSync();
				storeSync.setSync_id(rs.getInt("SYNC_ID"));
				storeSync.setServerName(rs.getString("SERVER_NAME"));
				storeSync.setServiceName(rs.getString("SERVICE_NAME"));
				storeSync.setStoreName(rs.getString("STORE_NAME"));
				storeSync.setServerIP(rs.getString("SERVER_IP"));
				storeSync.setServerPort(rs.getInt("SERVER_PORT"));
				storeSync.setWork_id(rs.getInt("WORK_ID"));
				
				list.add(storeSync);
			}		
				
			// Committing after a read ends the transaction the SELECT opened, leaving no pending
			// work on the caller's connection.
			conn.commit();
			
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (psmt != null) psmt.close();
		}
		
		// The list is copied into an array only when it is non-empty, so for zero rows
		// storeSyncList stays null.
		if (list.size() > 0) {
			storeSyncList = new StoreSync[list.size()];
			for (int idx=0; idx<list.size(); idx++) 
				storeSyncList[idx] = list.get(idx);
		}

		return storeSyncList;
	}
	

	/**
	 * Uses the same three-name filter as getStoreList, but the inner join keeps only sync rows
	 * whose work_id has a STORE_WORK_RESULT row. Each result also carries that row's work type,
	 * redo file date and redo id, and null is returned when nothing matches.
	 */
	public StoreSync[] getSyncStoreList(final Connection conn, final String serverName, final String serviceName, final String storeName) throws SQLException {

		StoreSync[] storeSyncList = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		List<StoreSync> list = new ArrayList<StoreSync>();
		try {
			// The aliases give the joined columns the names the getters below read. WORK_ID is
			// taken from the result side, which equals the sync side by the join condition.
			psmt = conn.prepareStatement(" "
					+ "SELECT "
					+ "sync.SYNC_ID SYNC_ID, "
					+ "sync.SERVER_NAME SERVER_NAME, "
					+ "sync.SERVICE_NAME SERVICE_NAME,  "
					+ "sync.STORE_NAME STORE_NAME, "
					+ " sync.SERVER_IP SERVER_IP, "
					+ " sync.SERVER_PORT SERVER_PORT, "
					+ " result.WORK_ID WORK_ID, "
					+ " result.WORK_TYPE WORK_TYPE, "
					+ " result.REDO_FILE_DATE REDO_FILE_DATE, "
					+ " result.REDO_ID REDO_ID "
					+ "FROM STORE_SYNC sync join STORE_WORK_RESULT result on sync.work_id = result.work_id "
					+ "WHERE sync.server_name=? AND sync.service_name=? AND sync.store_name=? ");
			psmt.setString(1, serverName);
			psmt.setString(2, serviceName);
			psmt.setString(3, storeName);

			rs = psmt.executeQuery();
			while(rs.next()) {
				StoreSync storeSync = new StoreSync();
				storeSync.setSync_id(rs.getInt("SYNC_ID"));
				storeSync.setServerName(rs.getString("SERVER_NAME"));
				storeSync.setServiceName(rs.getString("SERVICE_NAME"));
				storeSync.setStoreName(rs.getString("STORE_NAME"));
				storeSync.setServerIP(rs.getString("SERVER_IP"));
				storeSync.setServerPort(rs.getInt("SERVER_PORT"));
				storeSync.setWork_id(rs.getInt("WORK_ID"));
				// Only the first character of WORK_TYPE is kept, since the entity holds the type
				// as a char.
				storeSync.setWorkType(rs.getString("WORK_TYPE").charAt(0));
				storeSync.setRedoFileDate(rs.getString("REDO_FILE_DATE"));
				storeSync.setRedo_id(rs.getInt("REDO_ID"));
				
				list.add(storeSync);
			}		
				
			conn.commit();
			
		} catch (SQLException e) {
			conn.rollback();
			e.printStackTrace();
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (psmt != null) psmt.close();
		}
		
		if (list.size() > 0) {
			storeSyncList = new StoreSync[list.size()];
			for (int idx=0; idx<list.size(); idx++) 
				storeSyncList[idx] = list.get(idx);
		}

		return storeSyncList;
	}
	
	
	/**
	 * Deletes the row with this sync_id. As in insertStoreSync, the returned flag is execute's
	 * result-set indicator, false for a DELETE, so it does not show whether a row was removed.
	 */
	public boolean remove(final Connection conn, final int sync_id) throws SQLException {
		
		PreparedStatement psmt = null;
		boolean result = false;
		try {
			psmt = conn.prepareStatement(" DELETE FROM store_sync WHERE sync_id=? ");
			psmt.setInt(1, sync_id);
			
			result = psmt.execute();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			if (psmt != null) psmt.close();
		}
		
		return result;

	}
	/**
	 * Deletes every row that matches all three names, so all sync records for one store go in a
	 * single statement.
	 */
	public boolean remove(final Connection conn, final String serverName, final String serviceName, final String storeName) throws SQLException {
		
		PreparedStatement psmt = null;
		boolean result = false;
		try {
			psmt = conn.prepareStatement(" DELETE FROM store_sync WHERE server_name=? AND service_name=? AND store_name=?");
			psmt.setString(1, serverName);
			psmt.setString(2, serviceName);
			psmt.setString(3, storeName);
			
			result = psmt.execute();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			if (psmt != null) psmt.close();
		}
		
		return result;

	}
	

	/**
	 * COUNT always yields exactly one row, so the loop runs once and a result of 0 means no row
	 * matched the three names.
	 */
	public int getStoreSyncSize(final Connection conn, final String serverName, final String serviceName, final String storeName) throws SQLException {

		PreparedStatement psmt = null;
		ResultSet rs = null;
		int cnt = 0;
		try {
			psmt = conn.prepareStatement(" SELECT COUNT(sync_id) AS cnt FROM store_sync WHERE server_name=? AND service_name =? AND store_name=?");
			psmt.setString(1, serverName);
			psmt.setString(2, serviceName);
			psmt.setString(3, storeName);

			rs = psmt.executeQuery();
			while(rs.next()) cnt = rs.getInt("CNT");
				
			conn.commit();
			
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (psmt != null) psmt.close();
		}

		return cnt;
	}
	
	
	/**
	 * Counts rows for one server across all services and stores; cnt keeps -1 only if no count row
	 * is read.
	 */
	public int getStoreSyncSize(final Connection conn, final String serverName) throws SQLException {

		PreparedStatement psmt = null;
		ResultSet rs = null;
		int cnt = -1;
		try {
			psmt = conn.prepareStatement(" SELECT COUNT(sync_id) AS cnt FROM store_sync WHERE server_name=?");
			psmt.setString(1, serverName);

			rs = psmt.executeQuery();
			while(rs.next()) cnt = rs.getInt("CNT");
				
			conn.commit();
			
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (psmt != null) psmt.close();
		}
		
		return cnt;
	}


	/**
	 * Looks up the sync_id of a row matching all six values. Descending order and reading just the
	 * first row give the largest such id when duplicates exist, for example ids 4 and 9 give 9,
	 * and -1 when none match.
	 */
	public int getSyncID(final Connection conn, final String serverName, final String serviceName, final String storeName, final String ip, final int port, final int work_id) throws SQLException {
		
		PreparedStatement psmt = null;
		ResultSet rs = null;
		int cnt = -1;
		
		try {
			
			psmt = conn.prepareStatement(" SELECT sync_id FROM store_sync WHERE server_name=? AND service_name =? AND store_name=? AND server_ip=? AND server_port=? AND work_id=? ORDER BY sync_id DESC ");
			psmt.setString(1, serverName);
			psmt.setString(2, serviceName);
			psmt.setString(3, storeName);
			psmt.setString(4, ip);
			psmt.setInt(5, port);
			psmt.setInt(6, work_id);
			
			rs = psmt.executeQuery();
			if (rs.next()) cnt = rs.getInt("sync_id");
			
			conn.commit();
			
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (psmt != null) psmt.close();
		}
		
		return cnt;
	}
	
	
	/**
	 * Inserts a row and then looks it up by the same six values, each step committing separately.
	 * The returned id is the largest matching sync_id, which is the new row's only if no identical
	 * row has a larger id.
	 */
	public int createSyncResult(final Connection conn, final String serverName, final String serviceName, final String storeName, final String ip, final int port, final int work_id) throws SQLException {
		
		insertStoreSync(conn, serverName, serviceName, storeName, ip, port, work_id);
		return getSyncID(conn, serverName, serviceName, storeName, ip, port, work_id);
	}
}
