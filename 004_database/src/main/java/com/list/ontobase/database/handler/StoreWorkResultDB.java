/*
 * Reads and writes rows of the STORE_WORK_RESULT table, one row per work run of a service's store,
 * and maps them to and from StoreWorkResult objects. A run starts with createWorkResult, which
 * inserts a row in result type R and looks up its WORK_ID. Later, updateStatus fills in the finish
 * time, counts and final result type by that id. The fetch methods copy each selected row into a
 * new StoreWorkResult and return arrays, mostly in descending WORK_ID order. The remove and update
 * methods delete or retag rows by service, store, id, result type, redo date or finish time. Each
 * method works on the caller's Connection: it commits after its statement succeeds, rolls back and
 * rethrows on SQLException, and closes whatever statement and result set it opened.
 */
package com.list.ontobase.database.handler;

import com.list.ontobase.database.entity.StoreWorkResult;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedList;

/**
 * The class holds only constants, so all state lives in the Connection passed to each call, and
 * one instance can serve any number of callers.
 */
public class StoreWorkResultDB {
	
	/**
	 * Result-type codes are stored as a one-character string in RESULT_TYPE.
	 */
	public static final char RESULT_TYPE_S = 'S';
	public static final char RESULT_TYPE_E = 'E';
	public static final char RESULT_TYPE_A = 'A';
	/**
	 * Rows in C are retagged A by updateResultType_A and are kept by the four-argument
	 * removeStore.
	 */
	public static final char RESULT_TYPE_C = 'C';
	/**
	 * createWorkResult writes R into every new row. The queries treat R apart:
	 * fetchStoreResultType always includes it, while the exclude queries and the four-argument
	 * removeStore never return or delete it.
	 */
	public static final char RESULT_TYPE_R = 'R';
	
	
	/*
	 * WORK_TYPE ( F=FULLBUILD , R=REDO , I=INCBUILD , P=PACKING , M=MANUALBUILD, S=MANUALSYNC)
	 */
	public static final char WORK_TYPE_F = 'F';
	public static final char WORK_TYPE_R = 'R';
	public static final char WORK_TYPE_P = 'P';
	public static final char WORK_TYPE_I = 'I';
	public static final char WORK_TYPE_M = 'M';
	public static final char WORK_TYPE_S = 'S';
	
	public static final char WORK_STATUS_Y = 'Y';
	public static final char WORK_STATUS_N = 'N';
	
	public static final String WORK_NAME_FULL = "Full Build";
	public static final String WORK_NAME_INC = "Inc Build";
	public static final String WORK_NAME_SCHE = "Schedule Add";
	public static final String WORK_NAME_REDO = "Redo";
	public static final String WORK_NAME_PACKING = "Packing";
	public static final String WORK_NAME_MANUAL = "Manual Build";
	public static final String WORK_NAME_SYNC = "Manual Synchronize";
	
	/**
	 * Starts a work record and returns its id. It builds the entity with result type R, inserts
	 * it, then returns the largest WORK_ID among rows with the same work type, service and store.
	 * It returns 0 if the lookup finds nothing. The insert and the lookup each commit on their
	 * own.
	 */
	public int createWorkResult(Connection conn, String serviceName, String storeName, char workType, String workName, long startTime) throws SQLException{
		StoreWorkResult workResult = new StoreWorkResult();
		workResult.setServiceName(serviceName);
		workResult.setStoreName(storeName);
		workResult.setWorkType(workType);
		workResult.setWorkName(workName);
		// startTime is taken as milliseconds since the epoch, which is what the Timestamp(long)
		// constructor expects.
		workResult.setStartTime(new Timestamp(startTime));
		workResult.setResultType(RESULT_TYPE_R);
		insert(conn, workResult);
		return fetchWorkID(conn, workType, serviceName, storeName);
	}
	
	/**
	 * Inserts every column except WORK_ID, whose value the database must supply. Returns the
	 * executeUpdate count, which is 1 for the single row.
	 */
	public int insert(Connection conn, StoreWorkResult workResult)throws SQLException{
		PreparedStatement psmt=null;
		int result=-1;
		try{
		psmt = conn.prepareStatement(
			"  INSERT INTO STORE_WORK_RESULT "+
			" (WORK_NAME, WORK_TYPE, SERVICE_NAME, STORE_NAME, START_TIME, FINISH_TIME, RESULT_TYPE, INSERT_COUNT, DELETE_COUNT, TOTAL_COUNT, ERROR_MSG, REDO_FILE_DATE, REDO_ID) "+
			" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?) "
			);
			psmt.setString(1, workResult.getWorkName());
			// Char fields are bound as one-character strings, and the read methods recover them
			// with charAt(0).
			psmt.setString(2, String.valueOf(workResult.getWorkType()));
			psmt.setString(3, workResult.getServiceName());
			psmt.setString(4, workResult.getStoreName());
			psmt.setTimestamp(5, workResult.getStartTime());
			psmt.setTimestamp(6, workResult.getFinishTime());
			psmt.setString(7, String.valueOf(workResult.getResultType()));
			psmt.setInt(8, workResult.getInsertCount());
			psmt.setInt(9, workResult.getDeleteCount());
			psmt.setInt(10, workResult.getTotalCount());
			psmt.setString(11, workResult.getErrorMsg());
			psmt.setString(12, workResult.getRedoFileDate());
			psmt.setInt(13, workResult.getRedo_id());
			result = psmt.executeUpdate();
			// Per JDBC, commit throws when the connection is in auto-commit mode, so callers must
			// pass a connection with auto-commit off. The commit also covers any earlier
			// uncommitted work the caller left on that connection.
			conn.commit();
		}catch(SQLException e){
			// The rollback undoes the failed statement together with any other pending work on the
			// connection, then the original exception is passed up unchanged.
			conn.rollback();
			throw e;
		}finally{
			if(psmt!=null)
				psmt.close();
		}
		return result;
	}
	
	/**
	 * Returns the highest WORK_ID for the given work type, service and store, or 0 when no row
	 * matches. A caller therefore cannot tell a missing row from a real id of 0.
	 */
	public int fetchWorkID(Connection conn, char workType, String serviceName, String storeName)throws SQLException{
		PreparedStatement psmt=null;
		ResultSet rs=null;
		int result=0;
		try{
		psmt = conn.prepareStatement(
			" SELECT WORK_ID FROM STORE_WORK_RESULT WHERE WORK_TYPE=? AND SERVICE_NAME=? AND STORE_NAME=? ORDER BY WORK_ID DESC "
			);
			psmt.setString(1, String.valueOf(workType));
			psmt.setString(2, serviceName);
			psmt.setString(3, storeName);
			rs = psmt.executeQuery();
			// The fetch size is only a hint to the driver and does not limit the query; the method
			// simply reads the first row and ignores the rest.
			rs.setFetchSize(1);
			if(rs.next()){				
				result = rs.getInt("WORK_ID");				
			}
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(rs!=null)
				rs.close();
			if(psmt!=null)
				psmt.close();
		}		
		return result;
	}
	
	/**
	 * Returns every row of one service, across all its stores, with exactly the given result type,
	 * highest WORK_ID first. Returns an empty array when none match. REDO_FILE_DATE is not copied
	 * here, so redoFileDate stays at the entity's default.
	 */
	public StoreWorkResult[] fetchServiceResultType(Connection conn, String serviceName, char resultType)throws SQLException{
		PreparedStatement psmt=null;
		ResultSet rs=null;
		StoreWorkResult[] result = null;
		StoreWorkResult workResult = null;
		LinkedList <StoreWorkResult>tmpList = new LinkedList <StoreWorkResult> ();
		try{
		
		psmt = conn.prepareStatement(
			" SELECT * FROM STORE_WORK_RESULT WHERE SERVICE_NAME=? AND RESULT_TYPE=? ORDER BY WORK_ID DESC"
		);
			psmt.setString(1, serviceName);
			psmt.setString(2, String.valueOf(resultType));
			rs = psmt.executeQuery();
			while (rs.next()) {
				workResult = new StoreWorkResult();
				workResult.setWork_id(rs.getInt("WORK_ID"));
				workResult.setWorkName(rs.getString("WORK_NAME"));
				workResult.setWorkType(rs.getString("WORK_TYPE").charAt(0));
				workResult.setServiceName(rs.getString("SERVICE_NAME"));
				workResult.setStoreName(rs.getString("STORE_NAME"));
				workResult.setStartTime(rs.getTimestamp("START_TIME"));
				workResult.setFinishTime(rs.getTimestamp("FINISH_TIME"));
				String type = rs.getString("RESULT_TYPE");
				workResult.setResultType(type == null?"".charAt(0):type.charAt(0));
				workResult.setInsertCount(rs.getInt("INSERT_COUNT"));
				workResult.setDeleteCount(rs.getInt("DELETE_COUNT"));
				workResult.setTotalCount(rs.getInt("TOTAL_COUNT"));
				workResult.setErrorMsg(rs.getString("ERROR_MSG"));
				// Per JDBC, getInt yields 0 for a SQL NULL, so a row without REDO_ID reads back as
				// 0.
				workResult.setRedo_id(rs.getInt("REDO_ID"));
				tmpList.add(workResult);				
			}
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(rs!=null)	
				rs.close();
			if(psmt!=null)
				psmt.close();
		}		
		// Copies the list into an array in the same order, keeping the query's descending WORK_ID
		// order.
		result = new StoreWorkResult[tmpList.size()];
		for(int idx=0;idx<result.length;idx++)
			result[idx] = tmpList.get(idx);
		return result;
	}
	
	/**
	 * Returns rows of one store whose result type is either R or the given type, highest WORK_ID
	 * first. For example, passing 'S' returns both R and S rows, and passing 'R' returns only R
	 * rows. Unlike fetchServiceResultType, this also fills redoFileDate.
	 */
	public StoreWorkResult[] fetchStoreResultType(Connection conn, String serviceName, String storeName, char resultType)throws SQLException{
		PreparedStatement psmt=null;
		ResultSet rs=null;
		StoreWorkResult[] result = null;
		StoreWorkResult workResult = null;
		LinkedList <StoreWorkResult>tmpList = new LinkedList <StoreWorkResult> ();
		try{
			
		psmt = conn.prepareStatement(
			" SELECT * FROM STORE_WORK_RESULT WHERE SERVICE_NAME=? AND STORE_NAME=? AND (RESULT_TYPE='R' OR RESULT_TYPE=?) ORDER BY WORK_ID DESC"
		);
			psmt.setString(1, serviceName);
			psmt.setString(2, storeName);
			psmt.setString(3, String.valueOf(resultType));
			rs = psmt.executeQuery();
			while (rs.next()) {
				workResult = new StoreWorkResult();
				workResult.setWork_id(rs.getInt("WORK_ID"));
				workResult.setWorkName(rs.getString("WORK_NAME"));
				workResult.setWorkType(rs.getString("WORK_TYPE").charAt(0));
				workResult.setServiceName(rs.getString("SERVICE_NAME"));
				workResult.setStoreName(rs.getString("STORE_NAME"));
				workResult.setStartTime(rs.getTimestamp("START_TIME"));
				workResult.setFinishTime(rs.getTimestamp("FINISH_TIME"));
				String type = rs.getString("RESULT_TYPE");
				workResult.setResultType(type == null?"".charAt(0):type.charAt(0));
				workResult.setInsertCount(rs.getInt("INSERT_COUNT"));
				workResult.setDeleteCount(rs.getInt("DELETE_COUNT"));
				workResult.setTotalCount(rs.getInt("TOTAL_COUNT"));
				workResult.setErrorMsg(rs.getString("ERROR_MSG"));
				workResult.setRedoFileDate(rs.getString("REDO_FILE_DATE"));
				workResult.setRedo_id(rs.getInt("REDO_ID"));
				tmpList.add(workResult);				
			}
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(rs!=null)	
				rs.close();
			if(psmt!=null)
				psmt.close();
		}
		result = new StoreWorkResult[tmpList.size()];
		for(int idx=0;idx<result.length;idx++)
			result[idx] = tmpList.get(idx);
		return result;
	}
	
	/**
	 * Returns rows of one store whose result type is neither the given type nor R, highest WORK_ID
	 * first. Under SQL comparison rules, rows with a NULL RESULT_TYPE fail both inequalities and
	 * are not returned either.
	 */
	public StoreWorkResult[] fetchStoreExcludeResultType(Connection conn, String serviceName, String storeName, char resultType)throws SQLException{
		PreparedStatement psmt=null;
		ResultSet rs=null;
		StoreWorkResult[] result = null;
		StoreWorkResult workResult = null;
		LinkedList <StoreWorkResult>tmpList = new LinkedList <StoreWorkResult> ();
		try{			
		psmt = conn.prepareStatement(
			" SELECT * FROM STORE_WORK_RESULT WHERE SERVICE_NAME=? AND STORE_NAME=? AND (RESULT_TYPE!=? AND RESULT_TYPE!='R')" +
			"ORDER BY WORK_ID DESC"
		);
			psmt.setString(1, serviceName);
			psmt.setString(2, storeName);
			psmt.setString(3, String.valueOf(resultType));
			rs = psmt.executeQuery();
			while (rs.next()) {
				workResult = new StoreWorkResult();
				workResult.setWork_id(rs.getInt("WORK_ID"));
				workResult.setWorkName(rs.getString("WORK_NAME"));
				workResult.setWorkType(rs.getString("WORK_TYPE").charAt(0));
				workResult.setServiceName(rs.getString("SERVICE_NAME"));
				workResult.setStoreName(rs.getString("STORE_NAME"));
				workResult.setStartTime(rs.getTimestamp("START_TIME"));
				workResult.setFinishTime(rs.getTimestamp("FINISH_TIME"));
				String type = rs.getString("RESULT_TYPE");
				workResult.setResultType(type == null?"".charAt(0):type.charAt(0));
				workResult.setInsertCount(rs.getInt("INSERT_COUNT"));
				workResult.setDeleteCount(rs.getInt("DELETE_COUNT"));
				workResult.setTotalCount(rs.getInt("TOTAL_COUNT"));
				workResult.setErrorMsg(rs.getString("ERROR_MSG"));
				workResult.setRedo_id(rs.getInt("REDO_ID"));
				tmpList.add(workResult);				
			}
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(rs!=null)	
				rs.close();
			if(psmt!=null)
				psmt.close();
		}		
		result = new StoreWorkResult[tmpList.size()];
		for(int idx=0;idx<result.length;idx++)
			result[idx] = tmpList.get(idx);
		return result;
	}
	
	/**
	 * Finishes a work row by overwriting its finish time, result type, three counts, error
	 * message, redo file date and redo id, matched by WORK_ID. Returns the number of rows updated,
	 * which is 0 when no row has that id.
	 */
	public int updateStatus(Connection conn, Timestamp finishTime, char resultType, int insertCnt, int deleteCnt, int totalCnt, String errMsg, String redoFileDate, int redoID, int workID)throws SQLException{
		PreparedStatement psmt=null;
		int result=-1;
		try{
			psmt = conn.prepareStatement(
				" UPDATE STORE_WORK_RESULT SET FINISH_TIME=?, RESULT_TYPE=?, INSERT_COUNT=?, DELETE_COUNT=?, TOTAL_COUNT=?, ERROR_MSG=?, REDO_FILE_DATE=?, REDO_ID=? WHERE WORK_ID=? "
				);
			psmt.setTimestamp(1, finishTime);
			psmt.setString(2, String.valueOf(resultType));
			psmt.setInt(3, insertCnt);
			psmt.setInt(4, deleteCnt);
			psmt.setInt(5, totalCnt);
			psmt.setString(6, errMsg);
			psmt.setString(7, redoFileDate);
			psmt.setInt(8, redoID);
			psmt.setInt(9, workID);
			result = psmt.executeUpdate();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(psmt!=null)
				psmt.close();
		}
		return result;
	}
	
	
	/**
	 * Retags every C row of one store as A in one statement and returns how many rows changed.
	 * Rows of other stores and other result types are untouched.
	 */
	public int updateResultType_A(Connection conn, String serviceName, String storeName)throws SQLException{
		PreparedStatement psmt=null;
		int result=-1;
		try{
			psmt = conn.prepareStatement(
				" UPDATE STORE_WORK_RESULT SET RESULT_TYPE='A' WHERE SERVICE_NAME=? AND STORE_NAME=? AND RESULT_TYPE='C' "
				);
			psmt.setString(1, serviceName);
			psmt.setString(2, storeName);
			result = psmt.executeUpdate();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(psmt!=null)
				psmt.close();
		}
		return result;
	}
	
	/**
	 * Changes only RESULT_TYPE of one row, leaving counts and times as they were. Returns 0 if
	 * workID is absent.
	 */
	public int updateStatus(Connection conn, char resultType, int workID)throws SQLException{
		PreparedStatement psmt=null;
		int result=-1;
		try{
			psmt = conn.prepareStatement(
				" UPDATE STORE_WORK_RESULT SET RESULT_TYPE=? WHERE WORK_ID=? "
				);
			psmt.setString(1, String.valueOf(resultType));
			psmt.setInt(2, workID);
			result = psmt.executeUpdate();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(psmt!=null)
				psmt.close();
		}
		return result;
	}
	
	/**
	 * Deletes every row of the service across all of its stores and returns the count.
	 */
	public int removeService(Connection conn, String serviceName)throws SQLException{
		PreparedStatement psmt=null;
		int result=-1;
		try{
			psmt = conn.prepareStatement(
				" DELETE FROM STORE_WORK_RESULT WHERE SERVICE_NAME=?"
				);
			psmt.setString(1, serviceName);
			result = psmt.executeUpdate();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(psmt!=null)
				psmt.close();
		}
		return result;
	}
	
	/**
	 * Deletes the whole history of one store, whatever its result types, and returns the count.
	 */
	public int removeStore(Connection conn, String serviceName, String storeName)throws SQLException{
		PreparedStatement psmt=null;
		int result=-1;
		try{
			psmt = conn.prepareStatement(
				" DELETE FROM STORE_WORK_RESULT WHERE SERVICE_NAME=? AND STORE_NAME=?"
				);
			psmt.setString(1, serviceName);
			psmt.setString(2, storeName);
			result = psmt.executeUpdate();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(psmt!=null)
				psmt.close();
		}
		return result;
	}
	
	
	/**
	 * Prunes one store's history but keeps three kinds of row: the row whose id is workID, rows in
	 * R, and rows in C. Rows with a NULL RESULT_TYPE also survive, since the inequalities are not
	 * true for NULL. For example, with workID 7, a finished S row with id 7 stays, while an S row
	 * with id 6 is deleted.
	 */
	public int removeStore(Connection conn, String serviceName, String storeName, int workID)throws SQLException{
		PreparedStatement psmt=null;
		int result=-1;
		try{
			psmt = conn.prepareStatement(
				" DELETE FROM STORE_WORK_RESULT WHERE SERVICE_NAME=? AND STORE_NAME=? AND WORK_ID !=? AND (RESULT_TYPE != 'R' AND RESULT_TYPE != 'C' ) "
				);
			psmt.setString(1, serviceName);
			psmt.setString(2, storeName);
			psmt.setInt(3, workID);
			result = psmt.executeUpdate();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(psmt!=null)
				psmt.close();
		}
		return result;
	}
	
	/**
	 * Deletes one row by id and returns 1, or 0 when the id is absent.
	 */
	public int remove(Connection conn, int workID)throws SQLException{
		PreparedStatement psmt=null;
		int result=-1;
		try{
			psmt = conn.prepareStatement(
				" DELETE FROM STORE_WORK_RESULT WHERE WORK_ID =? "
				);
			psmt.setInt(1, workID);
			result = psmt.executeUpdate();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(psmt!=null)
				psmt.close();
		}
		return result;
	}
	
	/**
	 * Deletes all rows of one store that carry exactly the given result type.
	 */
	public int removeResultType(Connection conn, String serviceName, String storeName, char resultType)throws SQLException{
		PreparedStatement psmt=null;
		int result=-1;
		try{
			psmt = conn.prepareStatement(
				" DELETE FROM STORE_WORK_RESULT WHERE SERVICE_NAME=? AND STORE_NAME=? AND RESULT_TYPE=?"
				);
			psmt.setString(1, serviceName);
			psmt.setString(2, storeName);
			psmt.setString(3, String.valueOf(resultType));
			result = psmt.executeUpdate();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(psmt!=null)
				psmt.close();
		}
		return result;
	}
	
	/**
	 * Deletes rows of every service and store that finished before standardTime. Rows with a NULL
	 * FINISH_TIME never satisfy the comparison, so unfinished runs are kept.
	 */
	public int removeResultWork(Connection conn, Timestamp standardTime)throws SQLException{
		PreparedStatement psmt=null;
		int result=-1;
		try{
			psmt = conn.prepareStatement(
				" DELETE FROM STORE_WORK_RESULT WHERE FINISH_TIME < ?" 
				);
			psmt.setTimestamp(1, standardTime);
			result = psmt.executeUpdate();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(psmt!=null)
				psmt.close();
		}
		return result;
	}
	
	/**
	 * Removes redo rows of one store at or after a redo point, in two deletes. The first deletes
	 * rows whose redo file date is later than fileDate. The second deletes rows on that same date
	 * whose REDO_ID is at least redoID, skipping REDO_ID -1. For example, with redoID 5, same-date
	 * rows with REDO_ID 4 or -1 stay, while 5, 6 and higher go. Rows with a NULL REDO_FILE_DATE
	 * match neither delete.
	 */
	public int removeRedo(Connection conn, String serviceName, String storeName, String fileDate, int redoID)throws SQLException{
		PreparedStatement psmt=null;
		int result=-1;
		try{
			psmt = conn.prepareStatement(
				" DELETE  FROM STORE_WORK_RESULT WHERE SERVICE_NAME=? AND STORE_NAME=? AND date(REDO_FILE_DATE) >  ? "
				);
			psmt.setString(1, serviceName);
			psmt.setString(2, storeName);
		    // Date.valueOf accepts only the yyyy-[m]m-[d]d form and otherwise throws
		    // IllegalArgumentException. That exception is not a SQLException, so the catch block
		    // and its rollback do not run for it.
		    psmt.setDate(3, Date.valueOf(fileDate));
			result = psmt.executeUpdate();
			// The first statement is closed before the variable is reused, and its delete is
			// committed on its own. If the second delete then fails, only the second is rolled
			// back.
			psmt.close();
			conn.commit();
		
			psmt = conn.prepareStatement(
					" DELETE  FROM STORE_WORK_RESULT WHERE SERVICE_NAME=? AND STORE_NAME=? AND date(REDO_FILE_DATE) = ? AND REDO_ID != -1 AND REDO_ID >= ? "
					);
				psmt.setString(1, serviceName);
				psmt.setString(2, storeName);
			    psmt.setDate(3, Date.valueOf(fileDate));
			    psmt.setInt(4, redoID);
				// This overwrites the first count, so the returned value reflects only the
				// same-date delete.
				result = psmt.executeUpdate();
				conn.commit();
		
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(psmt!=null)
				psmt.close();
		}
		return result;
	}
	
	
	/**
	 * Returns the row with the given WORK_ID, or null when there is none. REDO_FILE_DATE is not
	 * copied here.
	 */
	public StoreWorkResult fetch(Connection conn, int workID)throws SQLException{
		PreparedStatement psmt=null;
		ResultSet rs=null;
		StoreWorkResult workResult = null;
		try{
		psmt = conn.prepareStatement(
			" SELECT * FROM STORE_WORK_RESULT WHERE WORK_ID=? "
			);
			psmt.setInt(1, workID);
			rs = psmt.executeQuery();
			
			while (rs.next()) {
				workResult = new StoreWorkResult();
				workResult.setWork_id(rs.getInt("WORK_ID"));
				workResult.setWorkName(rs.getString("WORK_NAME"));
				workResult.setWorkType(rs.getString("WORK_TYPE").charAt(0));
				workResult.setServiceName(rs.getString("SERVICE_NAME"));
				workResult.setStoreName(rs.getString("STORE_NAME"));
				workResult.setStartTime(rs.getTimestamp("START_TIME"));
				workResult.setFinishTime(rs.getTimestamp("FINISH_TIME"));
				String type = rs.getString("RESULT_TYPE");
				workResult.setResultType(type == null?"".charAt(0):type.charAt(0));
				workResult.setInsertCount(rs.getInt("INSERT_COUNT"));
				workResult.setDeleteCount(rs.getInt("DELETE_COUNT"));
				workResult.setTotalCount(rs.getInt("TOTAL_COUNT"));
				workResult.setErrorMsg(rs.getString("ERROR_MSG"));
				workResult.setRedo_id(rs.getInt("REDO_ID"));
			}
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(rs!=null)
				rs.close();
			if(psmt!=null)
				psmt.close();
		}
		return workResult;
	}
	
	/**
	 * Returns one page of fetchStoreExcludeResultType's result. Rows are counted from position 0
	 * in descending WORK_ID order, and only those between startNum and endNum are built into
	 * entities.
	 */
	public StoreWorkResult[] fetchStoreExcludeResultTypePaging(Connection conn, String serviceName, String storeName, char resultType, int startNum, int endNum)throws SQLException{
		PreparedStatement psmt=null;
		ResultSet rs=null;
		StoreWorkResult[] result = null;
		StoreWorkResult workResult = null;
		LinkedList <StoreWorkResult>tmpList = new LinkedList <StoreWorkResult> ();
		try{			
		psmt = conn.prepareStatement(
			" SELECT * FROM STORE_WORK_RESULT WHERE SERVICE_NAME=? AND STORE_NAME=? AND (RESULT_TYPE!=? AND RESULT_TYPE!='R')" +
			"ORDER BY WORK_ID DESC"
		);
			psmt.setString(1, serviceName);
			psmt.setString(2, storeName);
			psmt.setString(3, String.valueOf(resultType));
			// The JDBC max-rows limit caps the result at endNum rows, so the index reaches at most
			// endNum-1. For example, startNum 10 and endNum 20 yield positions 10 through 19,
			// which is ten rows. Per JDBC, 0 means no limit, and a negative value throws
			// SQLException.
			psmt.setMaxRows(endNum);
			rs = psmt.executeQuery();
			int index = 0;
			while (rs.next()) {
				// Rows before startNum are still fetched from the database, then skipped while the
				// index advances.
				if(index >= startNum && index <= endNum){
					workResult = new StoreWorkResult();
					workResult.setWork_id(rs.getInt("WORK_ID"));
					workResult.setWorkName(rs.getString("WORK_NAME"));
					workResult.setWorkType(rs.getString("WORK_TYPE").charAt(0));
					workResult.setServiceName(rs.getString("SERVICE_NAME"));
					workResult.setStoreName(rs.getString("STORE_NAME"));
					workResult.setStartTime(rs.getTimestamp("START_TIME"));
					workResult.setFinishTime(rs.getTimestamp("FINISH_TIME"));
					String type = rs.getString("RESULT_TYPE");
					workResult.setResultType(type == null?"".charAt(0):type.charAt(0));
					workResult.setInsertCount(rs.getInt("INSERT_COUNT"));
					workResult.setDeleteCount(rs.getInt("DELETE_COUNT"));
					workResult.setTotalCount(rs.getInt("TOTAL_COUNT"));
					workResult.setErrorMsg(rs.getString("ERROR_MSG"));
					workResult.setRedoFileDate(rs.getString("REDO_FILE_DATE"));
					workResult.setRedo_id(rs.getInt("REDO_ID"));
					tmpList.add(workResult);
				}
				index++;
			}
			
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(rs!=null)	
				rs.close();
			if(psmt!=null)
				psmt.close();
		}		
		result = new StoreWorkResult[tmpList.size()];
		for(int idx=0;idx<result.length;idx++)
			result[idx] = tmpList.get(idx);
		return result;
	}

	/**
	 * Returns every row of the table, highest WORK_ID first, without redoFileDate.
	 */
	public StoreWorkResult[] fetchAll(Connection conn)throws SQLException{
		PreparedStatement psmt=null;
		ResultSet rs=null;
		StoreWorkResult[] result = null;
		StoreWorkResult workResult = null;
		LinkedList <StoreWorkResult>tmpList = new LinkedList<StoreWorkResult>();
		try{
			psmt = conn.prepareStatement(
				" SELECT * FROM STORE_WORK_RESULT ORDER BY WORK_ID DESC"
				);
	
			rs = psmt.executeQuery();
			while (rs.next()) {
				workResult = new StoreWorkResult();
				workResult.setWork_id(rs.getInt("WORK_ID"));
				workResult.setWorkName(rs.getString("WORK_NAME"));
				workResult.setWorkType(rs.getString("WORK_TYPE").charAt(0));
				workResult.setServiceName(rs.getString("SERVICE_NAME"));
				workResult.setStoreName(rs.getString("STORE_NAME"));
				workResult.setStartTime(rs.getTimestamp("START_TIME"));
				workResult.setFinishTime(rs.getTimestamp("FINISH_TIME"));
				String type = rs.getString("RESULT_TYPE");
				workResult.setResultType(type == null?"".charAt(0):type.charAt(0));
				workResult.setInsertCount(rs.getInt("INSERT_COUNT"));
				workResult.setDeleteCount(rs.getInt("DELETE_COUNT"));
				workResult.setTotalCount(rs.getInt("TOTAL_COUNT"));
				workResult.setErrorMsg(rs.getString("ERROR_MSG"));
				workResult.setRedo_id(rs.getInt("REDO_ID"));
				tmpList.add(workResult);
			}
	
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(rs!=null)
				rs.close();
			if(psmt!=null)
				psmt.close();
		}
		result = new StoreWorkResult[tmpList.size()];
		for(int idx=0;idx<result.length;idx++)
			result[idx] = tmpList.get(idx);
		return result;
	}
	
	/**
	 * Returns the rows whose zero-based position in descending WORK_ID order lies between startNum
	 * and endNum inclusive. Rows before startNum are read and discarded.
	 */
	public StoreWorkResult[] fetchAll(Connection conn, int startNum, int endNum)throws SQLException{
		PreparedStatement psmt=null;
		ResultSet rs=null;
		StoreWorkResult[] result = null;
		StoreWorkResult workResult = null;
		LinkedList <StoreWorkResult>tmpList = new LinkedList<StoreWorkResult>();
		try{
			psmt = conn.prepareStatement(
				" SELECT * FROM STORE_WORK_RESULT ORDER BY WORK_ID DESC"
				);
	
			rs = psmt.executeQuery();
			psmt.setMaxRows(endNum);
			int index = 0;
			while (rs.next()) {
				if(index >= startNum && index <= endNum){
					workResult = new StoreWorkResult();
					workResult.setWork_id(rs.getInt("WORK_ID"));
					workResult.setWorkName(rs.getString("WORK_NAME"));
					workResult.setWorkType(rs.getString("WORK_TYPE").charAt(0));
					workResult.setServiceName(rs.getString("SERVICE_NAME"));
					workResult.setStoreName(rs.getString("STORE_NAME"));
					workResult.setStartTime(rs.getTimestamp("START_TIME"));
					workResult.setFinishTime(rs.getTimestamp("FINISH_TIME"));
					String type = rs.getString("RESULT_TYPE");
					workResult.setResultType(type == null?"".charAt(0):type.charAt(0));
					workResult.setInsertCount(rs.getInt("INSERT_COUNT"));
					workResult.setDeleteCount(rs.getInt("DELETE_COUNT"));
					workResult.setTotalCount(rs.getInt("TOTAL_COUNT"));
					workResult.setErrorMsg(rs.getString("ERROR_MSG"));
					workResult.setRedo_id(rs.getInt("REDO_ID"));
					tmpList.add(workResult);
				}
				index++;
			}
	
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(rs!=null)
				rs.close();
			if(psmt!=null)
				psmt.close();
		}
		result = new StoreWorkResult[tmpList.size()];
		for(int idx=0;idx<result.length;idx++)
			result[idx] = tmpList.get(idx);
		return result;
	}
	
	/**
	 * Returns every row of one store. The query has no ORDER BY, so the array follows whatever
	 * order the database returns. redoFileDate is not filled.
	 */
	public StoreWorkResult[] fetchStore(Connection conn, String serviceName, String storeName)throws SQLException{
		PreparedStatement psmt=null;
		ResultSet rs=null;
		StoreWorkResult[] result = null;
		StoreWorkResult workResult = null;
		LinkedList <StoreWorkResult>tmpList = new LinkedList<StoreWorkResult>();
		try{
			psmt = conn.prepareStatement(
				" SELECT * FROM STORE_WORK_RESULT WHERE service_name=? AND store_name=? "
				);
			psmt.setString(1, serviceName);
			psmt.setString(2, storeName);
			rs = psmt.executeQuery();
			while (rs.next()) {
				workResult = new StoreWorkResult();
				workResult.setWork_id(rs.getInt("WORK_ID"));
				workResult.setWorkName(rs.getString("WORK_NAME"));
				workResult.setWorkType(rs.getString("WORK_TYPE").charAt(0));
				workResult.setServiceName(rs.getString("SERVICE_NAME"));
				workResult.setStoreName(rs.getString("STORE_NAME"));
				workResult.setStartTime(rs.getTimestamp("START_TIME"));
				workResult.setFinishTime(rs.getTimestamp("FINISH_TIME"));
				String type = rs.getString("RESULT_TYPE");
				workResult.setResultType(type == null?"".charAt(0):type.charAt(0));
				workResult.setInsertCount(rs.getInt("INSERT_COUNT"));
				workResult.setDeleteCount(rs.getInt("DELETE_COUNT"));
				workResult.setTotalCount(rs.getInt("TOTAL_COUNT"));
				workResult.setErrorMsg(rs.getString("ERROR_MSG"));
				workResult.setRedo_id(rs.getInt("REDO_ID"));
				tmpList.add(workResult);
			}
	
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(rs!=null)
				rs.close();
			if(psmt!=null)
				psmt.close();
		}
		result = new StoreWorkResult[tmpList.size()];
		for(int idx=0;idx<result.length;idx++)
			result[idx] = tmpList.get(idx);
		return result;
	}
}
