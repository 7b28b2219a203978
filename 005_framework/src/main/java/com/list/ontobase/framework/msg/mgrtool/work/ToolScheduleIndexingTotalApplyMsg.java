/*
 * Saves or refreshes the full-build schedule for one service and store, and replies with the
 * outcome. It reads four body values, fills a ScheduleJob with work type 'F', the scheduling flag
 * 'Y' and the name of the message class to run, then checks the database. If no job exists for
 * that type, service and store, it inserts one; otherwise it updates it. When the scheduler is
 * already running, it re-applies scheduling at once. A fresh connection is taken for each request
 * and released in finally before the reply is sent.
 */
package com.list.ontobase.framework.msg.mgrtool.work;

import com.list.ontobase.database.entity.ScheduleJob;
import com.list.ontobase.database.handler.ScheduleJobDB;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.scheduler.ScheduleService;
import com.list.ontobase.framework.service.scheduler.SchedulerUtil;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;

import java.sql.Connection;

public class ToolScheduleIndexingTotalApplyMsg extends MgrMessage{

	public MessageExecution getRunnable()
	{
		return new MessageExecution()
		{
			@Override
			public void runnable()
			{
				ResponseMsg response = null;
				String serviceName;
				String storeName;
				String startDate;
				int period ;
				
				// Body slots are read by position: 0 service name, 1 store name, 2 start date as a
				// string, 3 period as an int.
				serviceName = getBody().getString(0);
				storeName = getBody().getString(1);
				startDate = getBody().getString(2);
				period = getBody().getInt(3);
				Connection conn = null;
				try{

					conn = ConnectionFactory.getConnection();

					ScheduleJob scheduleJob = new ScheduleJob();
					ScheduleJobDB scheduleJobDB = new ScheduleJobDB();
					
					scheduleJob.setServiceName(serviceName);
					scheduleJob.setStoreName(storeName);
					scheduleJob.setPeriod(period);
					scheduleJob.setExecute_start_time(startDate);
					// The job stores the class to run as a fully qualified name string, so this
					// text must name a loadable message class.
					scheduleJob.setExecute_msg("com.list.ontobase.framework.msg.work.ScheduleFullBuildMsg");
					scheduleJob.setIsScheduling('Y');
					// This 'F' must match the 'F' passed to fetch below, or the lookup would miss
					// the job this call writes.
					scheduleJob.setWorkType(String.valueOf('F'));
					
					// A second call for the same service and store finds the row and goes to
					// update instead of inserting a duplicate.
					ScheduleJob existJob = scheduleJobDB.fetch(conn, 'F', serviceName, storeName);
					
					if(existJob == null)
						scheduleJobDB.insert(conn, scheduleJob);
					else
						scheduleJobDB.update(conn, scheduleJob);
					
					// When the scheduler is not running, the job is only stored here.
					if(ScheduleService.getInstance().isRun())
					{
						//실행중인 상태면 바로 스케줄링 적용
						SchedulerUtil.scheduleAlarm();
					}
						
					response = new ResponseMsg(1);
				}catch (Exception e) {
					e.printStackTrace();
					FileLogFactory.getInstance().getSystemLogger().error(e);
					// A failure reply is -1 carrying the exception message; success above is 1
					// with no payload.
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				}
				finally{
					ConnectionFactory.release(conn);
				}
				
				// The reply is sent after finally, so the connection is released before the caller
				// hears back.
				send(response);
			}
		};
	}

	public AbsDataFrame getInstance()
	{
		return new ToolScheduleIndexingTotalApplyMsg();
	}

}
