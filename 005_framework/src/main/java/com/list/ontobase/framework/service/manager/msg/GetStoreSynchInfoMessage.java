/*
 * Answers a manager request for one store's sync state. The body's first three strings give the
 * server, service and store names, which are used to read the matching StoreSync rows over a
 * pooled connection. The rows' work IDs are returned as an int array with a success code. A
 * database failure is answered instead with an error code carrying the exception message, and the
 * connection is released on both paths.
 */
package com.list.ontobase.framework.service.manager.msg;

import com.list.ontobase.database.entity.StoreSync;
import com.list.ontobase.database.handler.StoreSyncDB;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageCode;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.IntArrayData;
import com.list.ontobase.msg.message.primitive.StringData;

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
				// The body must hold three strings in this order, which is the same order
				// getStoreList takes them in.
				String serverName = getBody().getString(0);
				String serviceName = getBody().getString(1);
				String storeName = getBody().getString(2);

				Connection conn = null;
				StoreSyncDB storeSyncDBTable = new StoreSyncDB();
				try {
					conn = ConnectionFactory.getConnection();
					StoreSync[] list = storeSyncDBTable
							.getStoreList(conn, serverName, serviceName, storeName);
					// The rows share the names and the address; the reply carries the work IDs still
					// to be sent, none when there is no row.
					int[] workIDs = new int[list == null ? 0 : list.length];
					for (int i = 0; i < workIDs.length; i++)
						workIDs[i] = list[i].getWork_id();
					send(new ResponseMsg(MessageCode.SUCCESS, new IntArrayData(workIDs)));
				} catch (SQLException e) {
					e.printStackTrace();
					send(new ResponseMsg(MessageCode.ERROR, new StringData(e.getMessage())));
				} finally {
					// This also runs when getConnection itself threw, and release then receives
					// null.
					ConnectionFactory.release(conn);
				}
			}

		};
	}

	@Override
	public AbsDataFrame getInstance() {
		// Returns a new object rather than this one.
		return new GetStoreSynchInfoMessage();
	}

}
