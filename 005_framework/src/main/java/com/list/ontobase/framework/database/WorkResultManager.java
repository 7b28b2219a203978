package com.list.ontobase.framework.database;

import com.list.ontobase.database.entity.StoreWorkResult;
import com.list.ontobase.database.handler.StoreWorkResultDB;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.concurrent.locks.ReentrantLock;

/**
 * DB 작업결과 전담 클래스입니다. 작업 실행결과를 DB에서 생성, 실패한 경우 실패시점 정보를 삭제, 작업종료시 최종 결과 업데이트, 
 * 중단 후 재시작 시 재시작작업 정보 삭제, 작업 교체 시 이전 작업 정보를 삭제한다. 또한 현재 진행하고 있는 해당 작업이 완료되었는지 여부를
 * 판단한다.
 */
public class WorkResultManager {

	/**
	 * Every public method takes this single lock, so all STORE_WORK_RESULT access through this
	 * class runs one call at a time.
	 */
	private static final StoreWorkResultDB db = new StoreWorkResultDB();

	private static final ReentrantLock lock = new ReentrantLock();

	/**
	 * 작업 정보를 등록한다.
	 * 
	 * @param conn
	 *            {@link Connection}
	 * @param serviceName
	 *            {@link IService} 서비스명
	 * @param storeName
	 *            저장소명
	 * @param workType
	 *            작업 타입 -> I:생성, B:백업, M:복원,점검수정 
	 * @param workName
	 *            작업명 -> 작업타입에 따른 작업명(생성인 경우는 없으며, 인덱싱의 경우 디렉토리명, 백업인 경우 백업파일명, 복원인 경우 복원파일명, 점검수정인 경우 점검수정명)
	 * @param startTime
	 *            시작시간
	 * @return
	 * @throws SQLException
	 */
	public static int create(Connection conn, String serviceName,
			String storeName, char workType, String workName, long startTime)
			throws SQLException {
		lock.lock();
		try {
			return db.createWorkResult(conn, serviceName, storeName, workType,
					workName, startTime);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 실행중인 작업의 정보를 최신 정보로 갱신한다. 
	 * 
	 * @param conn
	 *            {@link Connection}
	 * @param endTime
	 *            작업 완료시간
	 * @param status
	 *            작업 진행 상태 (D : DONE, F : failed, C : Cancel, S : Suspended)
	 * @param insertCnt
	 *            작업 실행 결과 Insert 카운트
	 * @param deleteCnt
	 *            작업 실행 결과 Delete 카운트
	 * @param totalCnt
	 *            작업 실행 결과 Total 카운트 
	 * @param errMsg
	 *            에러 메시지
	 * @param redoFileDate
	 *            REDO 기준 파일 날짜
	 * @param redoID
	 *            REDO 아이디
	 * @param workID
	 *            작업아이디
	 * @throws SQLException
	 */
	public static void updateStatus(Connection conn, long endTime, char status,
			int insertCnt, int deleteCnt, int totalCnt, String errMsg,
			String redoFileDate, int redoID, int workID) throws SQLException {
		lock.lock();
		try {
			// endTime is epoch milliseconds, e.g. 0 maps to 1970-01-01 00:00:00 UTC.
			Timestamp finishTime = new Timestamp(endTime);
			db.updateStatus(conn, finishTime, status, insertCnt, deleteCnt,
					totalCnt, errMsg, redoFileDate, redoID, workID);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * REDO 작업에 대한 중단시점 정보를 해당 작업정보에서 제거한다. 
	 * 
	 * @param conn
	 *            {@link Connection}
	 * @param serviceName
	 *            {@link IService} 서비스명
	 * @param storeName
	 *            저장소명
	 * @param fileDate
	 *            REDO 기준 파일 날짜
	 * @param redoID
	 *            REDO 아이디
	 * @throws SQLException
	 */
	public static void removeRedo(Connection conn, String serviceName,
			String storeName, String fileDate, int redoID) throws SQLException {
		lock.lock();
		try {
			db.removeRedo(conn, serviceName, storeName, fileDate, redoID);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 작업 결과 정보를 삭제한다.
	 * 
	 * @param conn
	 *            {@link Connection}
	 * @param serviceName
	 *            {@link IService} 서비스명
	 * @param storeName
	 *            저장소명
	 * @param workID
	 *            작업아이디
	 * @throws SQLException
	 */
	public static void removeStore(Connection conn, String serviceName,
			String storeName, int workID) throws SQLException {
		lock.lock();
		try {
			db.removeStore(conn, serviceName, storeName, workID);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 작업 중이던 작업이 완료되어 결과정보를 삭제한다.
	 * 
	 * @param conn
	 *            {@link Connection}
	 * @param workID
	 *            작업아이디
	 * @throws SQLException
	 */
	public static void remove(Connection conn, int workID) throws SQLException {
		lock.lock();
		try {
			db.remove(conn, workID);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 작업이 완료 되었는지의 여부를 리턴한다.
	 * 
	 * @param conn
	 *            {@link Connection}
	 * @param workID
	 *            작업아이디
	 * @throws SQLException
	 */
	public static boolean isFinishWork(Connection conn, int workID)
			throws SQLException {
		lock.lock();
		try {
			// A work whose row is gone (cancelled, or cleared by a later full build) is done.
			StoreWorkResult result = db.fetch(conn, workID);
			if (result == null) return true;

			// 결과 타입이 'C'(67)도 'R'(등록)도 아니면 작업이 완료된 것으로 본다.
			int resultType = result.getResultType();
			if (resultType != 67 && resultType != 'R') {
				return true;
			}
		} finally {
			lock.unlock();
		}
		// Reached only when the result type is 'C' or 'R'.
		return false;
	}
}
