/*
 * Adds a store to the store properties, or adds a new service with that store when the service is
 * not yet configured. It then seeds the sync table: one row for each work result already recorded
 * for that service and store. Each row carries the given server name and this server's IP and
 * port. It replies 1 on success, or -1 with the exception message on any failure.
 */
package com.list.ontobase.framework.service.manager.msg;

import com.list.ontobase.database.entity.StoreWorkResult;
import com.list.ontobase.database.handler.StoreSyncDB;
import com.list.ontobase.database.handler.StoreWorkResultDB;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.StoreServiceProp;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 새로운 Store를 추가하는 메시지
 *
 */
public class MakeStoreMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				// The body holds the server name at 0, the service name at 1 and the store name at
				// 2. These are read before the try, so a malformed body throws without sending a
				// reply.
				String serverName = getBody().getString(0);
				String serviceName = getBody().getString(1);
				String storeName = getBody().getString(2);
				try {
					StoreServiceProp ssp = PropManager.getInstance()
							.getStoreProperties();
					// For a new service, the store name is passed in both of the next two argument
					// positions, along with the fixed description "make store".
					if (ssp.duplicatedService(serviceName)) {
						ssp.addStore(serviceName, storeName, "make store");
					} else {
						ssp.addService(serviceName, storeName, storeName,
								"make store");
					}

					String ip = PropManager.getInstance().getSystemProp()
							.getIp();
					int port = PropManager.getInstance().getSystemProp()
							.getPort();

					Connection conn = null;
					try {
						conn = ConnectionFactory.getConnection();
						StoreWorkResultDB storeWorkResultDBTable = new StoreWorkResultDB();
						StoreSyncDB storeSyncDBTable = new StoreSyncDB();
						// Each fetched work result becomes one sync row keyed by its work id. For
						// example, 3 results give 3 rows, and 0 results give none but still a
						// success reply.
						StoreWorkResult[] resultList = storeWorkResultDBTable
								.fetchStore(conn, serviceName, storeName);

						for (int idx = 0; idx < resultList.length; idx++) {
							storeSyncDBTable.insertStoreSync(conn, serverName,
									serviceName, storeName, ip, port,
									resultList[idx].getWork_id());
						}
					} catch (SQLException se) {
						// SQL errors are wrapped and reach the outer catch after the connection
						// has been released in finally.
						throw new OntoException(se);
					} finally {
						ConnectionFactory.release(conn);
					}
					// The success reply is sent only after every sync row insert has returned.
					send(new ResponseMsg(1));
				} catch (Exception e) {
					FileLogFactory.getInstance().getSystemLogger()
							.error(e.getMessage(), e);
					send(new ResponseMsg(-1, e
							.getMessage()));

				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new MakeStoreMsg();
	}

}
