package com.list.ontobase.framework.service.manager.msg;

import com.list.ontobase.database.handler.StoreSyncDB;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 현재 Store 싱크 정보를 연다.
 * 
 */
public class GetStoreSynchInfoMessage extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				// Body layout: 0 server name, 1 service name, 2 store name.
				String serverName = getBody().getString(0);
				String serviceName = getBody().getString(1);
				String storeName = getBody().getString(2);

				Connection conn = null;
				StoreSyncDB storeSyncDBTable = new StoreSyncDB();
				// The connection returns to the factory in finally even when the query throws; SQL
				// errors are only printed to standard error.
				try {
					conn = ConnectionFactory.getConnection();
					storeSyncDBTable
							.getStoreList(conn, serverName, serviceName, storeName);
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					ConnectionFactory.release(conn);
				}
			}

		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new GetStoreSynchInfoMessage();
	}

}
