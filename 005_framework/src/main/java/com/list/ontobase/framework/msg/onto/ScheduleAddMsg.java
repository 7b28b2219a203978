/*
 * Registers or updates a periodic schedule job that runs an extension class for a store, and
 * replies on the requesting connection. The job is looked up by work type, service, store and
 * class path, inserted when absent and updated otherwise, and the scheduler's alarm is set again
 * if the scheduler is running.
 */
package com.list.ontobase.framework.msg.onto;

import com.list.ontobase.database.entity.ScheduleJob;
import com.list.ontobase.database.handler.ScheduleJobDB;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.service.scheduler.ScheduleService;
import com.list.ontobase.framework.service.scheduler.SchedulerUtil;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;

import java.sql.Connection;

public class ScheduleAddMsg extends OntoMessage {
	/**
	 * Connection the reply is sent on; only the two-argument constructor sets it.
	 */
	private NetMessage net;

	public ScheduleAddMsg(NetMessage net, MessageBody body) {
		super(body);

		this.net = net;
	}
	
	public ScheduleAddMsg() {
		
	}
	
	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {	
				ResponseMsg msg = null;
				
				// Body slots: 0 service, 1 store, 2 start time string, 3 period, 4 extension class
				// path.
				String serviceName = body.getString(0);
				String storeName = body.getString(1);
				String startDate = body.getString(2);
				int period = body.getInt(3);
				String extensionClassPath = body.getString(4);
				
				Connection conn = null;
				ScheduleJob scheduleJob = null;
				ScheduleJob existJob = null;
				ScheduleJobDB scheduleJobDB = null;
				try {
					conn = ConnectionFactory.getConnection();
					scheduleJob = new ScheduleJob();
					scheduleJobDB = new ScheduleJobDB();
					
					scheduleJob.setServiceName(serviceName);
					scheduleJob.setStoreName(storeName);
					scheduleJob.setPeriod(period);
					scheduleJob.setExecute_start_time(startDate);
					scheduleJob.setExecute_msg(extensionClassPath);
					scheduleJob.setIsScheduling('Y');
					scheduleJob.setWorkType(String.valueOf('E'));
					
					// The lookup key is work type 'E' plus service, store and class path, so
					// adding the same class twice updates the job instead of duplicating it.
					existJob = scheduleJobDB.extensionClassFetch(conn, scheduleJob.getWorkType().charAt(0), serviceName, storeName, extensionClassPath);
					if (existJob == null) {
						scheduleJobDB.insert(conn, scheduleJob);
					} else {
						scheduleJobDB.update(conn, scheduleJob);
					}
					
					if (ScheduleService.getInstance().isRun()) {
						SchedulerUtil.scheduleAlarm();
					}
					msg = new ResponseMsg(1);
				} catch(Exception e) {
					msg = new ResponseMsg(-1, new StringData(e.getMessage()));
					// The error reply carries code -1 and the exception message; the finally block
					// still releases the connection before returning.
					net.send(msg);
					return;
				} finally {
					ConnectionFactory.release(conn);
				}
				// The success reply with code 1 is sent only after the connection has been
				// released.
				msg = new ResponseMsg(1, new StringData("Schedule Added"));
	    		net.send(msg);
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ScheduleAddMsg();
	}
}
