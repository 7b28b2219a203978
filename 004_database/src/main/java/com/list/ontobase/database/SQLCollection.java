package com.list.ontobase.database;

/**
 * Holds the SQL text used against the tables as plain constants grouped by table. Each '?' is a
 * positional JDBC parameter, so reordering columns in a statement changes which value a caller
 * binds where. Every string keeps a leading or trailing space at each join, because the pieces are
 * concatenated without separators.
 */
public class SQLCollection {
	/**
	 * Statements for SCHEDULE_JOB. A job is matched by WORK_TYPE, SERVICE_NAME and STORE_NAME; the
	 * EXTENSION_CLASS_ variants also match EXECUTE_MSG, so several jobs can share the first three
	 * keys and differ only by message. The parameter order in each SET clause comes before the
	 * WHERE keys, and callers must bind in that order, e.g. UPDATE binds IS_SCHEDULING, PERIOD,
	 * EXECUTE_TIME, DESCRIPTION, then WORK_TYPE, SERVICE_NAME, STORE_NAME.
	 */
	public static class ScheduleJobQuery {
		/**
		 * Ten placeholders in column order; CREATE_TIME is set by the database, so callers bind
		 * ten values, not eleven. WORK_ID is not listed and is left to the table.
		 */
		public static final String INSERT = 
				" INSERT INTO SCHEDULE_JOB " +
				" (WORK_TYPE, SERVICE_NAME, STORE_NAME, IS_SCHEDULING, EXECUTE_MSG, " +
				"	PERIOD, EXECUTE_TIME, REAL_EXECUTE_START_TIME, " +
				"	REAL_EXECUTE_END_TIME, DESCRIPTION, CREATE_TIME )"+
				" VALUES(?,?,?,?,?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)";
		
		/** get one row by worktype, service_name, store_name */
		public static final String FETCH = " SELECT * FROM SCHEDULE_JOB " +
				"WHERE WORK_TYPE = ? AND SERVICE_NAME=? AND STORE_NAME=? ";
		
		/** get one row by work id */
		public static final String FETCH_WORKID = " SELECT * FROM SCHEDULE_JOB " +
				"WHERE WORK_ID=? ";
		
		/** get all rows that are being scheduled */
		public static final String FETCH_ALL = " SELECT * FROM SCHEDULE_JOB where IS_SCHEDULING='Y' ";

		/** remove the rows by service and store name */
		public static final String REMOVE_STORE = " DELETE FROM SCHEDULE_JOB " +
				"WHERE SERVICE_NAME=? AND STORE_NAME=?";
		
		/** remove the rows by service name */
		public static final String REMOVE_SERVICE = " DELETE FROM SCHEDULE_JOB " +
				"WHERE SERVICE_NAME=?";
		
		/** update all allowed columns in row */
		public static final String UPDATE = " UPDATE SCHEDULE_JOB " +
				"SET IS_SCHEDULING = ?, PERIOD=?, EXECUTE_TIME=?, DESCRIPTION=?  " +
				"WHERE WORK_TYPE = ? AND SERVICE_NAME=? AND STORE_NAME=? ";
		
		/** update  scheduling status */
		public static final String UPDATE_STATUS = " UPDATE SCHEDULE_JOB " +
				"SET IS_SCHEDULING = ? " +
				"WHERE WORK_TYPE = ? AND SERVICE_NAME=? AND STORE_NAME=? ";
		
		/** update execution times */
		public static final String UPDATE_TIME = " UPDATE SCHEDULE_JOB " +
				"SET EXECUTE_TIME = ?, REAL_EXECUTE_START_TIME = ?, REAL_EXECUTE_END_TIME = ? " +
				"WHERE WORK_TYPE = ? AND SERVICE_NAME=? AND STORE_NAME=? ";
		
		
		/** get one row by worktype, service_name, store_name, execute_msg */
		public static final String EXTENSION_CLASS_FETCH = " SELECT * FROM SCHEDULE_JOB " +
				"WHERE WORK_TYPE = ? AND SERVICE_NAME=? AND STORE_NAME=? AND EXECUTE_MSG=? ";
		
		/** update all allowed columns in row, also matched by execute_msg */
		public static final String EXTENSION_CLASS_UPDATE = " UPDATE SCHEDULE_JOB " +
				"SET IS_SCHEDULING = ?, PERIOD=?, EXECUTE_TIME=?, DESCRIPTION=?  " +
				"WHERE WORK_TYPE = ? AND SERVICE_NAME=? AND STORE_NAME=? AND EXECUTE_MSG=? ";
		
		/** update  scheduling status */
		public static final String EXTENSION_CLASS_UPDATE_STATUS = " UPDATE SCHEDULE_JOB " +
				"SET IS_SCHEDULING = ? WHERE WORK_TYPE = ? AND SERVICE_NAME=? AND STORE_NAME=? AND EXECUTE_MSG=? ";
		
		/** update execution times */
		public static final String EXTENSION_CLASS_UPDATE_TIME = " UPDATE SCHEDULE_JOB " +
				"SET EXECUTE_TIME = ?, REAL_EXECUTE_START_TIME = ?, REAL_EXECUTE_END_TIME = ? " +
				"WHERE WORK_TYPE = ? AND SERVICE_NAME=? AND STORE_NAME=? AND EXECUTE_MSG=? ";
		
	
	}

	
	/**
	 * Statements for ACCOUNT, keyed by ACCOUNT_ID. ADD takes the id from the caller and stamps
	 * CREATE_TIME in the database; UPDATE binds NAME, PASSWORD, DESCRIPTION, then ACCOUNT_ID as
	 * the fourth parameter.
	 */
	public static class AccountQuery {
		public static final String FETCH_ALL = " SELECT * FROM ACCOUNT ";
		
		/** get one row by account id */
		public static final String FETCH = " SELECT * FROM ACCOUNT WHERE ACCOUNT_ID=? ";
		
		/** update account by account id */
		public static final String UPDATE = " UPDATE ACCOUNT SET NAME=?, PASSWORD=?, DESCRIPTION=? WHERE ACCOUNT_ID=? ";
		
		/** remove account by account id */
		public static final String REMOVE = " DELETE FROM ACCOUNT " +
				"WHERE ACCOUNT_ID=? ";
		
		/** insert account */
		public static final String ADD = 
				"  INSERT INTO ACCOUNT  ( ACCOUNT_ID, NAME, PASSWORD, DESCRIPTION, CREATE_TIME) " +
				" VALUES(?,?,?,?,CURRENT_TIMESTAMP) ";

		/** get count */		
		public static final String COUNT = " SELECT COUNT(ACCOUNT_ID) FROM ACCOUNT ";

	}

	/**
	 * Statements for STORE_WORK_INFO, keyed by SERVICE_NAME, STORE_NAME and WORK_TYPE.
	 * GET_RUN_WORK skips WORK_TYPE 'M'; GET_RUN_WORK_EXCLUDE_INC also skips 'I'. Both return only
	 * DESCRIPTION and WORK_STATUS, so callers can read no other column.
	 */
	public static class StoreWorkInfoQuery {
		public static final String FETCH_ALL = " SELECT * FROM STORE_WORK_INFO ";
		
		/** get one row by worktype, service_name, store_name */
		public static final String FETCH_STORE_TYPE = " SELECT * FROM STORE_WORK_INFO " +
				"WHERE SERVICE_NAME=? AND STORE_NAME=? AND WORK_TYPE=?";
		
		/** get store infos by service and store name */
		public static final String FETCH_STORE = " SELECT * FROM STORE_WORK_INFO " +
				"WHERE SERVICE_NAME=? AND STORE_NAME=?";
		
		/** get store infos by service name, store name and work status */
		public static final String FETCH_STORE_STATUS = " SELECT * FROM STORE_WORK_INFO " +
				"WHERE SERVICE_NAME=? AND STORE_NAME=? AND WORK_STATUS=? ";

		/** get service infos by service name */
		public static final String FETCH_SERVICE = " SELECT * FROM STORE_WORK_INFO " +
				"WHERE SERVICE_NAME=?";
		
		/** get work infos with work description and current status, excluding work types 'M' and 'I'  */
		public static final String GET_RUN_WORK_EXCLUDE_INC = " SELECT DESCRIPTION, WORK_STATUS FROM STORE_WORK_INFO " +
				"WHERE SERVICE_NAME=? AND STORE_NAME=? AND WORK_TYPE != 'M' AND WORK_TYPE != 'I' ";
		
		/** get work infos with work description and current status  */
		public static final String GET_RUN_WORK = " SELECT DESCRIPTION, WORK_STATUS FROM STORE_WORK_INFO " +
				"WHERE SERVICE_NAME=? AND STORE_NAME=? AND WORK_TYPE != 'M' ";


		/** update  work status */
		public static final String UPDATE_STATUS = " UPDATE STORE_WORK_INFO " +
				"SET WORK_STATUS=? WHERE SERVICE_NAME=? AND STORE_NAME=? AND WORK_TYPE=?";
		

		/** delete store infos by service and store name */
		public static final String REMOVE = " DELETE FROM STORE_WORK_INFO " +
				"WHERE  SERVICE_NAME=? AND STORE_NAME=? ";
		
		/** insert store info */
		public static final String ADD = 
				"  INSERT INTO STORE_WORK_INFO  (WORK_TYPE, DESCRIPTION, SERVICE_NAME, STORE_NAME, WORK_STATUS) " +
				" VALUES(?,?,?,?,?) ";
		
		/**
		 * Counts rows with a non-null INFO_ID; unlike the other COUNT queries in this class it has
		 * no WHERE clause, so it spans every service and store.
		 */
		public static final String COUNT = " SELECT COUNT(INFO_ID) FROM STORE_WORK_INFO ";
	
	}
	
	/**
	 * Statements for STORE_WORK_RESULT. Rows with RESULT_TYPE 'R' are treated apart: the store
	 * fetches always include them, the exclude fetch always leaves them out, and
	 * REMOVE_STORE_EXCLUDE_WORKID never deletes them or 'C' rows.
	 */
	public static class StoreWorkResultQuery {
		/** lock table  */
		public static final String LOCK_TABLE = "LOCK TABLE STORE_WORK_RESULT IN EXCLUSIVE  MODE";

		/** get work id */
		public static final String FETCH_WORK_ID = " SELECT WORK_ID FROM STORE_WORK_RESULT " +
				"WHERE WORK_TYPE=? AND SERVICE_NAME=? AND STORE_NAME=? ORDER BY WORK_ID DESC ";


		/** insert work result */
		public static final String ADD = 
				"  INSERT INTO STORE_WORK_RESULT  (WORK_NAME, WORK_TYPE, SERVICE_NAME, STORE_NAME, START_TIME, FINISH_TIME, " +
				"RESULT_TYPE, INSERT_COUNT, DELETE_COUNT, TOTAL_COUNT, ERROR_MSG, REDO_FILE_DATE, REDO_ID) " +
				" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?) ";
		
		/** update work result by work id */
		public static final String UPDATE_STATUS = " UPDATE STORE_WORK_RESULT SET FINISH_TIME=?, " +
				"RESULT_TYPE=?, INSERT_COUNT=?, DELETE_COUNT=?, TOTAL_COUNT=?, ERROR_MSG=?, REDO_FILE_DATE=?, REDO_ID=? WHERE WORK_ID=? ";
		
		/** update result type by work id */
		public static final String UPDATE_RESULT_TYPE = " UPDATE STORE_WORK_RESULT " +
				"SET RESULT_TYPE=? WHERE WORK_ID=? ";
		
		/** set result type 'A' on store results with result type 'C' */
		public static final String UPDATE_RESULT_TYPE_A = " UPDATE STORE_WORK_RESULT " +
				"SET RESULT_TYPE='A' WHERE SERVICE_NAME=? AND STORE_NAME=? AND RESULT_TYPE='C' ";

		
		/**  remove work result */
		public static final String REMOVE_SERVICE = " DELETE FROM STORE_WORK_RESULT WHERE SERVICE_NAME=?";
		
		/**  remove work result */
		public static final String REMOVE_STORE = " DELETE FROM STORE_WORK_RESULT WHERE SERVICE_NAME=? AND STORE_NAME=?";
		
		/**  remove work result */
		public static final String REMOVE_STORE_EXCLUDE_WORKID = " DELETE FROM STORE_WORK_RESULT " +
				"WHERE SERVICE_NAME=? AND STORE_NAME=? AND WORK_ID !=? AND (RESULT_TYPE != 'R' AND RESULT_TYPE != 'C' ) ";
		
		/**  remove work result by work id */
		public static final String REMOVE = " DELETE FROM STORE_WORK_RESULT WHERE WORK_ID =? ";

		/** remove  work result by result type */
		public static final String REMOVE_RESULT_TYPE = " DELETE FROM STORE_WORK_RESULT " +
				"WHERE SERVICE_NAME=? AND STORE_NAME=? AND RESULT_TYPE=?";
		
		/** remove  privous  work result*/
		public static final String REMOVE_PERVIOUS_TIME = 
				" DELETE FROM STORE_WORK_RESULT WHERE FINISH_TIME < ?";
		
		/** remove  redo date results which are later than the given date */
		public static final String REMOVE_REDO_DATE = 
				" DELETE  FROM STORE_WORK_RESULT WHERE SERVICE_NAME=? AND STORE_NAME=? AND date(REDO_FILE_DATE) >  ? ";
		
		/** remove  redo id results on the given date which are greater than or equal to the given redo id */
		public static final String REMOVE_REDO_ID_DATE = 
				" DELETE  FROM STORE_WORK_RESULT WHERE SERVICE_NAME=? AND STORE_NAME=? AND date(REDO_FILE_DATE) = ? " +
				"AND REDO_ID != -1 AND REDO_ID >= ? ";

		/** get one row by work id */ 
		
		public static final String FETCH = " SELECT * FROM STORE_WORK_RESULT WHERE WORK_ID=? ";
		/** get all rows ordered by work id */
		public static final String FETCH_ALL = " SELECT * FROM STORE_WORK_RESULT ORDER BY WORK_ID DESC";
		
		/** get  work result by store */
		public static final String FETCH_STORE = " SELECT * FROM STORE_WORK_RESULT WHERE service_name=? AND store_name=? ";


		/** get  work result by result type and service */
		public static final String FETCH_SERVICE_RESULT_TYPE = " SELECT * FROM STORE_WORK_RESULT " +
				"WHERE SERVICE_NAME=? AND RESULT_TYPE=? ORDER BY WORK_ID DESC";
		
		/** get result type result by result type */
		public static final String FETCH_STORE_RESULT_TYPE = " SELECT * FROM STORE_WORK_RESULT " +
				"WHERE SERVICE_NAME=? AND STORE_NAME=? AND (RESULT_TYPE='R' OR RESULT_TYPE=?) ORDER BY WORK_ID DESC";

		/** get  work result excluding result type by result type */
		public static final String FETCH_STORE_EXCLUDE_RESULT_TYPE = " SELECT * FROM STORE_WORK_RESULT " +
				"WHERE SERVICE_NAME=? AND STORE_NAME=? AND (RESULT_TYPE!=? AND RESULT_TYPE!='R')" +
				"ORDER BY WORK_ID DESC";

		/** update insert and delete counts by work id */
		public static final String UPDATE_COUNT = " UPDATE STORE_WORK_RESULT SET INSERT_COUNT=?, DELETE_COUNT=? WHERE WORK_ID=? ";

		/** get result count */
		public static final String COUNT = " SELECT COUNT(RESULT_ID) FROM STORE_WORK_RESULT ";
		
	}

	
	/** store synchronization query class for synchronization processing */
	public static class StoreSyncQuery {
		/** insert store synchronization info for synchronization processing */
		public static final String INSERT = " INSERT INTO store_sync(server_name, service_name, store_name, server_ip, server_port, work_id) VALUES(?, ?, ?, ?, ?, ?)";

		/** get count of all stores for synchronization processing */
		public static final String COUNT_ALL = " SELECT COUNT(sync_id) AS cnt FROM store_sync";
			
		/** get count of store for synchronization processing */
		public static final String COUNT_STORE = 
				" SELECT COUNT(sync_id) AS cnt FROM store_sync WHERE server_name=? AND service_name =? AND store_name=?";
		
		/** get count of server for synchronization processing */
		public static final String COUNT_SERVER =  " SELECT COUNT(sync_id) AS cnt FROM store_sync WHERE server_name=?";

		/** get store synchronization info for synchronization processing */
		public static final String FETCH_STORE = 
				" SELECT * FROM store_sync WHERE server_name=? AND service_name =? AND store_name=?";

		/** get store synchronization info for synchronization processing */
		public static final String FETCH_JOIN_STORE = 
				" SELECT sync.SYNC_ID SYNC_ID, sync.SERVER_NAME SERVER_NAME, sync.SERVICE_NAME SERVICE_NAME, " + 
						" sync.STORE_NAME STORE_NAME, " + 
						" sync.SERVER_IP SERVER_IP, " + 
						" sync.SERVER_PORT SERVER_PORT, " + 
						" result.WORK_ID WORK_ID, " + 
						" result.WORK_TYPE WORK_TYPE, " + 
						" result.REDO_FILE_DATE REDO_FILE_DATE, " + 
						" result.REDO_ID REDO_ID " + 
						"FROM STORE_SYNC sync join STORE_WORK_RESULT result on sync.work_id = result.work_id " + 
						"WHERE sync.server_name=? AND sync.service_name=? AND sync.store_name=? "; 

		/** remove store synchronization info for synchronization processing */
		public static final String REMOVE = " DELETE FROM store_sync WHERE sync_id=? ";
		
		/** remove store synchronization info by store */
		public static final String REMOVE_STORE = " DELETE FROM store_sync WHERE server_name=? AND service_name=? AND store_name=?";
		
		/** get synchronization id for synchronization processing */
		public static final String FETCH_SYNCH_ID = " SELECT sync_id FROM store_sync WHERE server_name=? AND service_name =? AND store_name=? AND server_ip=? AND server_port=? AND work_id=? ORDER BY sync_id DESC "; 
			
	}

	
}
