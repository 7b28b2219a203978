/*
 * Static helpers that each take a connection from ConnectionFactory, run StoreWorkResultDB and
 * ScheduleJobDB calls on it, and release it in finally. Any SQLException is wrapped in an
 * OntoException carrying a resource-bundle message. The returned int comes from the handler calls;
 * removeService and removeStore add up the counts from both tables.
 */
package com.list.ontobase.framework.service.store;

import com.list.ontobase.database.handler.ScheduleJobDB;
import com.list.ontobase.database.handler.StoreWorkResultDB;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.common.OntoException;

import java.sql.Connection;
import java.sql.SQLException;

public class StoreDB {

  /**
   * Prepares the work result table for a store start. The returned value is the result of the
   * type-A update alone, not of the removal before it.
   */
  public static int readyStartStore(String serviceName, String storeName) throws OntoException {
    int result = -1;
    StoreWorkResultDB db = new StoreWorkResultDB();
    Connection conn = null;
    try {
      conn = com.list.ontobase.framework.database.ConnectionFactory.getConnection();
      
      // Rows marked 'R' are removed first, so the following update cannot turn them into A.
      db.removeResultType(conn, serviceName, storeName, 'R');
      result = db.updateResultType_A(conn, serviceName, storeName);
    } catch(SQLException e) {
      throw new OntoException(ResourceBundleUtil.getMsg(16110), e);
    } finally {
      // Runs on success and on failure, including when getConnection failed and conn is still
      // null.
      com.list.ontobase.framework.database.ConnectionFactory.release(conn);
    }
    return result;
  }
  
  /***
   * 스토어 서비스 정보  테이블들의 해당 레코드 삭제
   * @throws OntoException
   */
  public static int removeService(String serviceName) throws OntoException {
    int result = -1;
    StoreWorkResultDB storeWorkResult = new StoreWorkResultDB();
    ScheduleJobDB scheduleJob = new ScheduleJobDB();
    
    Connection conn = null;
    try {
      conn = com.list.ontobase.framework.database.ConnectionFactory.getConnection();
      
      // Both tables are cleared on the same connection. Example: 3 work result rows plus 2
      // schedule rows return 5.
      result = storeWorkResult.removeService(conn, serviceName);
      result += scheduleJob.removeService(conn, serviceName);
      
    } catch(SQLException e) {
      throw new OntoException(ResourceBundleUtil.getMsg(serviceName, 16111), e);
    } finally {
      com.list.ontobase.framework.database.ConnectionFactory.release(conn);
    }
    return result;
  }
  
  /***
   * 스토어 서비스 정보 + 스토어 작업 정보 테이블들의 해당 스토어에 대한 레코드 삭제
   * @throws OntoException
   */
  public static int removeStore(String serviceName, String storeName) throws OntoException {
    int result = -1;
    
    StoreWorkResultDB db = new StoreWorkResultDB();
    ScheduleJobDB scheduleJob = new ScheduleJobDB();

    Connection conn = null;
    try {
      conn = com.list.ontobase.framework.database.ConnectionFactory.getConnection();
      
      // Like removeService but limited to one store. The value is the sum of the store's rows
      // removed from both tables.
      result = db.removeStore(conn, serviceName, storeName);
      result += scheduleJob.removeStore(conn, serviceName, storeName);
      
    } catch(SQLException e) {
      throw new OntoException(ResourceBundleUtil.getMsg(serviceName, storeName, 16112), e);
    } finally {
      com.list.ontobase.framework.database.ConnectionFactory.release(conn);
    }
    return result;
  }
}
