package com.list.ontobase.framework.database;

import com.list.ontobase.database.handler.StoreSyncDB;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 분산처리 테이블 관리자 클래스입니다.
 * 저장소의 실행중인 작업에 대한 동기화 작업 요청을 DB에 생성한다. 또한 동기화가 종료되거나
 * 동기화 서버가 중지된 경우 
 * 동기화 정보를 삭제한다.
 */
public class StoreAsyncDBManager {

	/**
	 * One shared handler and one lock for the whole process, so create and remove calls on
	 * STORE_SYNC are serialized across threads.
	 */
	private static final StoreSyncDB db = new StoreSyncDB();

	private static final ReentrantLock lock = new ReentrantLock();

	/**
	 * 동기화 서버에 대하여 동기화 작업 요청을 생성한다.
	 * 
	 * @param conn
	 *            {@link Connection}
	 * @param workID
	 *            작업아이디
	 * @throws SQLException
	 */
	public static int create(Connection conn, String serverName, String serviceName, String storeName, String ip, int port, 
			int workID) throws SQLException {
		// Lock is held for the whole database call and always released in finally, even if the
		// insert throws.
		lock.lock();
		try {
			return db.createSyncResult(conn, serverName, serviceName, storeName, ip, port, workID);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 작업에 대한 동기화 서버의 동기화를 정보를 삭제한다.
	 * 
	 * @param conn
	 *            {@link Connection}
	 * @param syncID
	 *            동기화 아이디
	 * @throws SQLException
	 */
	public static void remove(Connection conn, int syncID) throws SQLException {
		lock.lock();
		try {
			db.remove(conn, syncID);
		} finally {
			lock.unlock();
		}
	}
}
