/*
 * Removes a service on a management request, after first checking the stored work results for that
 * service. Any row of type 'C' found for the service blocks the removal with an OntoException
 * carrying message 32510. Otherwise StoreServiceManager removes the service and
 * SchedulerUtil.scheduleAlarm is called. The database connection is taken here and released in the
 * finally block on every path, including the early returns after an error.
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

public class ToolRemoveServiceMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				String serviceName = body.getString(0);
				StoreWorkResultDB workResultDB = new StoreWorkResultDB();
				Connection conn = null;
				boolean isSuccess = false;
				
				try {
					conn = ConnectionFactory.getConnection();
					// An empty array means nothing blocks removal; one or more rows send the -1
					// reply with the 32510 text through the OntoException handler.
					StoreWorkResult[] result = workResultDB.fetchServiceResultType(conn, serviceName, 'C');
					
					if(result.length != 0) {
						throw new OntoException(ResourceBundleUtil.getMsgPre("[serviceName:"+serviceName+"]", null, 32510));
					}

					isSuccess = StoreServiceManager.getInstance().removeService(serviceName);
					// This runs whenever removeService returns, whether it reported true or false.
					SchedulerUtil.scheduleAlarm();
				}catch(OntoException e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
					// The exception's own message becomes the reply text, so for the check above
					// the client receives the 32510 text.
					send(new ResponseMsg(-1,
							new StringData(e.getMessage())));
					return;
				}catch (Exception e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
					send(new ResponseMsg(-1,
							new StringData(e.getMessage())));
					return;
				}finally {
					ConnectionFactory.release(conn);
				}

				// After an exception a -1 reply has already been sent and the method returns,
				// so only one reply is sent per request.
				if (isSuccess) {
					FileLogFactory.getInstance().getSystemLogger().info(ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "]", null, 12522));
					send(new ResponseMsg(1));
				} else {
					FileLogFactory.getInstance().getSystemLogger().error(ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "]", null, 32622));
					send(new ResponseMsg(-1, new StringData(ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "]", null, 32622))));
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolRemoveServiceMsg();
	}

}
