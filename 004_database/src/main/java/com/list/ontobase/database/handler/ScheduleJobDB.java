/*
 * Reads and writes the SCHEDULE_JOB table over a JDBC Connection that the caller supplies and
 * keeps open. Each method prepares one statement, binds parameters, executes it and commits; on
 * SQLException it rolls back and rethrows, and it closes its statement and result set in finally.
 * Because commit and rollback are called explicitly, the connection must not be in auto-commit
 * mode, since JDBC's commit throws there. A job is found by work type, service and store;
 * extension jobs ('E') also need EXECUTE_MSG, because several of them can share those three keys.
 * The plain and extensionClass variants of fetch, updateStatus and update differ only in that
 * extra condition.
 */
package com.list.ontobase.database.handler;

import com.list.ontobase.database.entity.ScheduleJob;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ScheduleJobDB {
	
	//# WorkType, F: fullbuild, I: incremental, E: extension
	public static final char WORK_TYPE_FULLBUILD = 'F';
	public static final char WORK_TYPE_INCREMENT = 'I';
	public static final char WORK_TYPE_EXTENSION = 'E';
			
	/**
	 * Written into IS_SCHEDULING as a one-character string. fetchAll writes 'Y' straight into its
	 * SQL instead of referring to this constant.
	 */
	public static final char SCHEDULING = 'Y';
	public static final char NO_SCHEDULING = 'N';
		
	/**
	 * SCHEDULE_JOB 을 새로 등록한다.
	 */
	public void insert(Connection conn, ScheduleJob scheduleJob) throws SQLException{
		// WORK_ID is not in the column list, so the passed object's work_id is neither used nor
		// updated by the insert.
		PreparedStatement psmt = null;
		try{			
			psmt = conn.prepareStatement(
				" INSERT INTO SCHEDULE_JOB " +
				" (WORK_TYPE, SERVICE_NAME, STORE_NAME, IS_SCHEDULING, EXECUTE_MSG, " +
				"\tPERIOD, EXECUTE_TIME, REAL_EXECUTE_START_TIME, " +
				"\tREAL_EXECUTE_END_TIME, DESCRIPTION, CREATE_TIME ) VALUES(?,?,?,?,?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)"
			);

			// The entity's String work type is bound directly. The fetch methods bind
			// String.valueOf of a char, so both sides must produce the same letter, e.g. 'F' and
			// "F".
			psmt.setString(1, scheduleJob.getWorkType());
			psmt.setString(2, scheduleJob.getServiceName());
			psmt.setString(3, scheduleJob.getStoreName());
			// The char flag becomes a one-character string, e.g. 'Y' is stored as "Y".
			psmt.setString(4, String.valueOf(scheduleJob.getIsScheduling()));
			psmt.setString(5, scheduleJob.getExecute_msg());
			psmt.setInt(6, scheduleJob.getPeriod());
			psmt.setString(7, scheduleJob.getExecute_start_time());
			psmt.setString(8, scheduleJob.getReal_execute_start_time());
			psmt.setString(9, scheduleJob.getReal_execute_end_time());
			psmt.setString(10, scheduleJob.getDescription());
						
			psmt.execute();
			// Commits only after execute has succeeded, so a failed insert leaves nothing to
			// commit.
			conn.commit();

		}catch(SQLException e){
			// Rolls back before rethrowing, so the caller's connection holds no pending changes
			// from this call.
			conn.rollback();
			throw e;
		}finally{
			if(psmt != null) psmt.close();
		}
	}
	
	/*
	 * workType, serivce, store로 SCHEDULE_JOB 가져온다.
	 */
	public ScheduleJob fetch(Connection conn, char workType, String serviceName, String storeName) throws SQLException{
		
		// Stays null when no row matches, which is how callers see "not found".
		ScheduleJob job = null;
		
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try{
			psmt = conn.prepareStatement(
				" SELECT * FROM SCHEDULE_JOB WHERE" +
				" WORK_TYPE = ? AND SERVICE_NAME=? AND STORE_NAME=? "
			);
			// The char key is turned into a string, e.g. 'I' becomes "I", to compare with the
			// WORK_TYPE column.
			psmt.setString(1, String.valueOf(workType));
			psmt.setString(2, serviceName);
			psmt.setString(3, storeName);

			rs = psmt.executeQuery();
			// Each row overwrites job, so if several rows match, the last one returned wins. For
			// extension jobs that share these keys, use extensionClassFetch instead.
			while(rs.next()){
				job = new ScheduleJob();
				job.setWork_id(rs.getInt("WORK_ID"));
				job.setWorkType(rs.getString("WORK_TYPE"));
				job.setServiceName(rs.getString("SERVICE_NAME"));
				job.setStoreName(rs.getString("STORE_NAME"));
				job.setDescription(rs.getString("DESCRIPTION"));
				// Takes the first character of the stored flag. This requires IS_SCHEDULING to be
				// a non-null, non-empty value.
				job.setIsScheduling(rs.getString("IS_SCHEDULING").charAt(0));
				job.setExecute_msg(rs.getString("EXECUTE_MSG"));
				job.setPeriod(rs.getInt("PERIOD"));
				job.setExecute_start_time(rs.getString("EXECUTE_TIME"));
				// REAL_EXECUTE_START_TIME and REAL_EXECUTE_END_TIME are not read here, so those
				// fields stay null on the returned job.
				job.setCreate_time(rs.getTimestamp("CREATE_TIME"));
			}
			// Commits even after a read, which ends the transaction that the select joined.
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(rs != null) rs.close();
			if(psmt != null) psmt.close();
		}
		return job;
	}
	
	/*
	 * workType, serivce, store 와 extension class(EXECUTE_MSG)로 SCHEDULE_JOB 가져온다.
	 */
	public ScheduleJob extensionClassFetch(Connection conn, char workType, String serviceName, String storeName, String extensionClass ) throws SQLException{
		
		// Returns null when no row has this exact EXECUTE_MSG under the three keys.
		ScheduleJob job = null;
		
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try{
			psmt = conn.prepareStatement(
				" SELECT * FROM SCHEDULE_JOB WHERE" +
				" WORK_TYPE = ? AND SERVICE_NAME=? AND STORE_NAME=? AND EXECUTE_MSG=? "
			);
			psmt.setString(1, String.valueOf(workType));
			psmt.setString(2, serviceName);
			psmt.setString(3, storeName);
			// The extension class is matched exactly against EXECUTE_MSG, which is what tells
			// apart extension jobs of the same service and store.
			psmt.setString(4, extensionClass);

			rs = psmt.executeQuery();
			while(rs.next()){
				job = new ScheduleJob();
				job.setWork_id(rs.getInt("WORK_ID"));
				job.setWorkType(rs.getString("WORK_TYPE"));
				job.setServiceName(rs.getString("SERVICE_NAME"));
				job.setStoreName(rs.getString("STORE_NAME"));
				job.setDescription(rs.getString("DESCRIPTION"));
				job.setIsScheduling(rs.getString("IS_SCHEDULING").charAt(0));
				job.setExecute_msg(rs.getString("EXECUTE_MSG"));
				job.setPeriod(rs.getInt("PERIOD"));
				job.setExecute_start_time(rs.getString("EXECUTE_TIME"));
				job.setCreate_time(rs.getTimestamp("CREATE_TIME"));
			}
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(rs != null) rs.close();
			if(psmt != null) psmt.close();
		}
		return job;
	}
	
	/*
	 * work id로 SCHEDULE_JOB 가져온다.
	 */
	public ScheduleJob fetchWorkID(Connection conn, int workID) throws SQLException{
		
		// Stays null if no row has this WORK_ID.
		ScheduleJob job = null;
		
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try{
			psmt = conn.prepareStatement(
				" SELECT * FROM SCHEDULE_JOB WHERE" +
				" WORK_ID=? "
			);
			psmt.setInt(1, workID);

			rs = psmt.executeQuery();
			while(rs.next()){
				job = new ScheduleJob();
				job.setWork_id(rs.getInt("WORK_ID"));
				job.setWorkType(rs.getString("WORK_TYPE"));
				job.setServiceName(rs.getString("SERVICE_NAME"));
				job.setStoreName(rs.getString("STORE_NAME"));
				job.setDescription(rs.getString("DESCRIPTION"));
				job.setIsScheduling(rs.getString("IS_SCHEDULING").charAt(0));
				job.setExecute_msg(rs.getString("EXECUTE_MSG"));
				job.setPeriod(rs.getInt("PERIOD"));
				job.setExecute_start_time(rs.getString("EXECUTE_TIME"));
				job.setCreate_time(rs.getTimestamp("CREATE_TIME"));
			}
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(rs != null) rs.close();
			if(psmt != null) psmt.close();
		}
		return job;
	}
	
	/*
	 * DB에 기등록된 모든 ScheduleJob테이블 내용을 조회한다.
	 * Is Scheduling 가 'Y'인것만 가져온다.
	 */
	public ScheduleJob[] fetchAll(Connection conn) throws SQLException{
		
		// Stays null when no scheduled rows exist, so callers receive null rather than an empty
		// array.
		ScheduleJob[] result = null;
		List<ScheduleJob> jobList = new ArrayList<ScheduleJob>();
		
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try{
			// Loads only jobs whose IS_SCHEDULING is 'Y'; rows set to 'N' by updateStatus drop out
			// of this result.
			psmt = conn.prepareStatement(
				" SELECT * FROM SCHEDULE_JOB where IS_SCHEDULING='Y' "
			);
							
			rs = psmt.executeQuery();
			while(rs.next()){
				
				ScheduleJob job = new ScheduleJob();
				job.setWork_id(rs.getInt("WORK_ID"));
				job.setWorkType(rs.getString("WORK_TYPE"));
				job.setServiceName(rs.getString("SERVICE_NAME"));
				job.setStoreName(rs.getString("STORE_NAME"));
				job.setIsScheduling(rs.getString("IS_SCHEDULING").charAt(0));
				job.setExecute_msg(rs.getString("EXECUTE_MSG"));
				job.setPeriod(rs.getInt("PERIOD"));
				job.setExecute_start_time(rs.getString("EXECUTE_TIME"));
				// This is the only lookup that reads the real start and end times into the
				// returned jobs.
				job.setReal_execute_start_time(rs.getString("REAL_EXECUTE_START_TIME"));
				job.setReal_execute_end_time(rs.getString("REAL_EXECUTE_END_TIME"));
				job.setDescription(rs.getString("DESCRIPTION"));				
				job.setCreate_time(rs.getTimestamp("CREATE_TIME"));				
				
				jobList.add(job);
			}			
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(rs != null) rs.close();
			if(psmt != null) psmt.close();
		}			
		
		// Copies the list into an array of the same size, e.g. 3 rows give an array of length 3 in
		// query order.
		if(jobList.size() > 0){
			result = new ScheduleJob[jobList.size()];
			for(int idx=0; idx < jobList.size(); idx++){
				result[idx] = jobList.get(idx);
			}
		}
		
		return result;								
	}
	
	/**
	 * IS_SCHEDULING 컬럼을 업데이트 한다.
	 */
	public void updateStatus(Connection conn, char isSchduleing, char workType, String serviceName, String storeName) throws SQLException{		

		PreparedStatement psmt = null;
		try{
			
			// Changes every row matching the three keys. For work type 'E' that means all
			// extension jobs of the service and store; extensionClassUpdateStatus narrows the
			// update by EXECUTE_MSG. If no row matches, nothing is updated and no error is raised.
			psmt = conn.prepareStatement(
				" UPDATE SCHEDULE_JOB SET IS_SCHEDULING = ? " +
				"WHERE WORK_TYPE = ? AND SERVICE_NAME=? AND STORE_NAME=? "
			);
						
			psmt.setString(1, String.valueOf(isSchduleing));
			psmt.setString(2, String.valueOf(workType));
			psmt.setString(3, serviceName);
			psmt.setString(4, storeName);
			
			psmt.execute();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(psmt != null) psmt.close();
		}
	}
	
	/*
	 * extension 일 경우 IS_SCHEDULING 컬럼을 업데이트 한다.
	 */
	public void extensionClassUpdateStatus(Connection conn, char isSchduleing, char workType, String serviceName, 
			String storeName, String extensionClassPath) throws SQLException{		

		PreparedStatement psmt = null;
		try{
			
			psmt = conn.prepareStatement(
					" UPDATE SCHEDULE_JOB SET IS_SCHEDULING = ? " +
					"WHERE WORK_TYPE = ? AND SERVICE_NAME=? AND STORE_NAME=? AND EXECUTE_MSG=? "
			);
						
			psmt.setString(1, String.valueOf(isSchduleing));
			psmt.setString(2, String.valueOf(workType));
			psmt.setString(3, serviceName);
			psmt.setString(4, storeName);
			// The extension class path is compared with EXECUTE_MSG to pick the single extension
			// job.
			psmt.setString(5, extensionClassPath);
			
			psmt.execute();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(psmt != null) psmt.close();
		}
	}	
	
	/*
	 * IS_SCHEDULING, PERIOD, EXECUTE_TIME, DESCRIPTION 컬럼을 업데이트 한다.
	 */	
	public void update(Connection conn, ScheduleJob scheduleJob) throws SQLException{		
		PreparedStatement psmt = null;
		try{
			// Updates only the flag, period, EXECUTE_TIME and description. The key fields of
			// scheduleJob select the rows and are not changed, and work_id plays no part.
			psmt = conn.prepareStatement(
				" UPDATE SCHEDULE_JOB SET IS_SCHEDULING = ?, PERIOD=?, EXECUTE_TIME=?, DESCRIPTION=? " +				
				" WHERE WORK_TYPE = ? AND SERVICE_NAME=? AND STORE_NAME=? "
			);
						
			psmt.setString(1, String.valueOf(scheduleJob.getIsScheduling()));
			psmt.setInt(2, scheduleJob.getPeriod());
			psmt.setString(3, scheduleJob.getExecute_start_time());
			psmt.setString(4, scheduleJob.getDescription());
			// Bound from the entity's String work type, so it must match the stored letter
			// exactly.
			psmt.setString(5, scheduleJob.getWorkType());
			psmt.setString(6, scheduleJob.getServiceName());
			psmt.setString(7, scheduleJob.getStoreName());
			
			psmt.execute();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(psmt != null) psmt.close();
		}		
	}
	
	
	/**
	 * EXTENSION class일 경우 업데이트를 진행한다. 
	 * EXECUTE_MSG 만 extensionClass일경우 동일 workType 및 서비스 동일하면 해당 workType이 다수 존재하기 때문에 EXECUTE_MSG 추가하여 구분한다. 
	 */
	public void extensionClassUpdate(Connection conn, ScheduleJob scheduleJob) throws SQLException{		
		PreparedStatement psmt = null;
		try{
			psmt = conn.prepareStatement(
				" UPDATE SCHEDULE_JOB SET IS_SCHEDULING = ?, PERIOD=?, EXECUTE_TIME=?, DESCRIPTION=? " +				
				" WHERE WORK_TYPE = ? AND SERVICE_NAME=? AND STORE_NAME=? AND EXECUTE_MSG=? "
			);
						
			psmt.setString(1, String.valueOf(scheduleJob.getIsScheduling()));
			psmt.setInt(2, scheduleJob.getPeriod());
			psmt.setString(3, scheduleJob.getExecute_start_time());
			psmt.setString(4, scheduleJob.getDescription());
			psmt.setString(5, scheduleJob.getWorkType());
			psmt.setString(6, scheduleJob.getServiceName());
			psmt.setString(7, scheduleJob.getStoreName());
			// The execute message only selects the row here; its own value is not updated.
			psmt.setString(8, scheduleJob.getExecute_msg());
			
			psmt.execute();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(psmt != null) psmt.close();
		}		
	}	
	
	/**
	 * 실제 작업이 실행되면 작업한 시간에 관한 컬럼을 업데이트 한다. 
	 * workType 이 'E' 이면 EXECUTE_MSG 로도 구분한다.
	 */
	public void updateTime(Connection conn, ScheduleJob scheduleJob) throws SQLException{		
		PreparedStatement psmt = null;
		try{
			// The work type must be non-null, because equals is called on it. "E" takes the
			// EXECUTE_MSG branch, and any other value such as "F" or "I" uses the three-key
			// update.
			String checkWorkType = scheduleJob.getWorkType(); 
			if(!checkWorkType.equals("E")){
				psmt = conn.prepareStatement(
						" UPDATE SCHEDULE_JOB SET EXECUTE_TIME = ?, REAL_EXECUTE_START_TIME = ?, REAL_EXECUTE_END_TIME = ? " +				
						"WHERE WORK_TYPE = ? AND SERVICE_NAME=? AND STORE_NAME=? "
				);

				// Overwrites EXECUTE_TIME together with both real times, so the caller must pass
				// all three, even ones it does not mean to change.
				psmt.setString(1, scheduleJob.getExecute_start_time());
				psmt.setString(2, scheduleJob.getReal_execute_start_time());
				psmt.setString(3, scheduleJob.getReal_execute_end_time());
				psmt.setString(4, scheduleJob.getWorkType());
				psmt.setString(5, scheduleJob.getServiceName());
				psmt.setString(6, scheduleJob.getStoreName());

				psmt.execute();
				conn.commit();
			}else{
				psmt = conn.prepareStatement(
						" UPDATE SCHEDULE_JOB SET EXECUTE_TIME = ?, REAL_EXECUTE_START_TIME = ?, REAL_EXECUTE_END_TIME = ? " +				
						"WHERE WORK_TYPE = ? AND SERVICE_NAME=? AND STORE_NAME=? AND EXECUTE_MSG=? "
				);
				psmt.setString(1, scheduleJob.getExecute_start_time());
				psmt.setString(2, scheduleJob.getReal_execute_start_time());
				psmt.setString(3, scheduleJob.getReal_execute_end_time());
				psmt.setString(4, scheduleJob.getWorkType());
				psmt.setString(5, scheduleJob.getServiceName());
				psmt.setString(6, scheduleJob.getStoreName());
				psmt.setString(7, scheduleJob.getExecute_msg());
			
				psmt.execute();
				conn.commit();
			}
			
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(psmt != null) psmt.close();
		}	
	}
	
	/**
	 * 해당 서비스를 가진 SCHEDULE_JOB 정보를 삭제한다.
	 */
	public int removeService(Connection conn, String serviceName) throws SQLException{
		PreparedStatement psmt = null;
		// The -1 is never returned: any failure rethrows, and a successful run replaces it with
		// the executeUpdate count.
		int result = -1;
		try{
			
			psmt = conn.prepareStatement(
				" DELETE FROM SCHEDULE_JOB WHERE SERVICE_NAME=?"
			);
			psmt.setString(1, serviceName);
			
			// The number of deleted rows, or 0 when the service has no jobs.
			result = psmt.executeUpdate();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(psmt != null) psmt.close();
		}
				
		return result;
	}
	
	/**
	 * 해당 서비스와 스토어를 가진 SCHEDULE_JOB 정보를 삭제한다. 
	 */
	public int removeStore(Connection conn, String serviceName, String storeName) throws SQLException{
		PreparedStatement psmt = null;
		// As in removeService, the -1 is always replaced by the count or skipped by the rethrow.
		int result = -1;
		try{
			
			psmt = conn.prepareStatement(
				" DELETE FROM SCHEDULE_JOB WHERE SERVICE_NAME=? AND STORE_NAME=?"
			);
			// Both names must match, so jobs of the service's other stores are kept.
			psmt.setString(1, serviceName);
			psmt.setString(2, storeName);
			
			result = psmt.executeUpdate();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(psmt != null) psmt.close();
		}
				
		return result;
	}
}
