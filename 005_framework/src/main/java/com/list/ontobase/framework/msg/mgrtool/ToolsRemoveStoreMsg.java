/*
 * Handles a manager-tool request to remove a store from a service. It opens a database connection
 * and refuses the removal when any work result of type 'C' exists for that store; otherwise it
 * asks StoreServiceManager to remove the store. A successful removal reschedules alarms, logs and
 * replies 1, and a failure replies -1 with a message.
 */
package com.list.ontobase.framework.msg.mgrtool;

import com.list.ontobase.database.entity.StoreWorkResult;
import com.list.ontobase.database.handler.StoreWorkResultDB;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.scheduler.SchedulerUtil;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;

import java.sql.Connection;

public class ToolsRemoveStoreMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				String serviceName = getBody().getString(0);
				String storeName = getBody().getString(1);

				boolean result = false;
				StoreWorkResultDB workResultDB = new StoreWorkResultDB();
				Connection conn = null;

				try {
					conn = ConnectionFactory.getConnection();
					// Current Usage
					StoreWorkResult[] storeWork = workResultDB.fetchStoreResultType(conn, serviceName, storeName, 'C');
					// A non-empty array aborts through OntoException, which the catch below turns
					// into a -1 reply carrying the key 32510 message text, so removeStore is never
					// called.
					if (storeWork.length != 0) {
						throw new OntoException(ResourceBundleUtil.getMsgPre("[storeName:" + storeName + "]", null, 32510));
					}

					result = StoreServiceManager.getInstance().removeStore(serviceName, storeName);

					if (result) {
						/** set Scheduler */
						SchedulerUtil.scheduleAlarm();
						FileLogFactory.getInstance().getSystemLogger()
								.info(ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName + "]", null, 12523));
						send(new ResponseMsg(1));
					} else {
						FileLogFactory.getInstance().getSystemLogger()
								.error(ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName + "]", null, 32623));
						send(new ResponseMsg(-1, new StringData(
								ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName + "]", null, 32623))));
					}
				} catch (Exception e) {
					// Exceptions here are logged at error level and also printed to standard
					// error, rather than logged as a warning with a keyed message.
					e.printStackTrace();
					FileLogFactory.getInstance().getSystemLogger().error(e);
					send(new ResponseMsg(-1, e.getMessage()));

				} finally {
					// Runs on every path, including the rejection thrown by the usage check; conn
					// is still null here if getConnection itself threw.
					ConnectionFactory.release(conn);
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolsRemoveStoreMsg();
	}
}
