/*
 * Creates or replaces the incremental-build schedule for one service and store. Body slots 0 to 3
 * give the service, store, start time string and period, which fill a ScheduleJob of work type 'I'
 * flagged 'Y'. The job is inserted when no row exists for that work type, service and store, and
 * updated otherwise. The scheduler is then alerted if it is running.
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
import java.sql.SQLException;

public class TooSchedulelIndexingIncrementApplyMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		MessageExecution run = new MessageExecution() {

			@Override
			public void runnable() {
				ResponseMsg response = null;
				String serviceName = getBody().getString(0);
				String storeName = getBody().getString(1);
				String startDate = getBody().getString(2);
				int period = getBody().getInt(3);

				Connection conn = null;
				try {
					conn = ConnectionFactory.getConnection();
					ScheduleJob scheduleJob = new ScheduleJob();
					ScheduleJobDB scheduleJobDB = new ScheduleJobDB();
					scheduleJob.setServiceName(serviceName);
					scheduleJob.setStoreName(storeName);
					scheduleJob.setPeriod(period);
					scheduleJob.setExecute_start_time(startDate);
					// Stored as the job's execute message: the fully qualified name of the message
					// class tied to this schedule.
					scheduleJob.setExecute_msg("com.list.ontobase.framework.msg.work.ScheduleIncBuildMsg");
					// 'Y': 스케줄 활성화, 'I': 증분 빌드
					scheduleJob.setIsScheduling('Y');
					scheduleJob.setWorkType(String.valueOf('I'));
					
					// Looking up by work type, service and store makes this an upsert. A repeated
					// request updates the existing row rather than adding a second one.
					ScheduleJob existJob = scheduleJobDB.fetch(conn, scheduleJob.getWorkType().charAt(0), serviceName, storeName);
					if(existJob == null) {
						scheduleJobDB.insert(conn, scheduleJob);	
					} else {
						scheduleJobDB.update(conn, scheduleJob);	
					}
					
					if (ScheduleService.getInstance().isRun()) {
						SchedulerUtil.scheduleAlarm();
					}
					response = new ResponseMsg(1);
				} catch (SQLException e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
					response = new ResponseMsg(-1, new StringData(e.getMessage()));					
				} finally {
					// The connection is released in finally on success and on SQLException. Only
					// SQLException is turned into a -1 response.
					ConnectionFactory.release(conn);
				}		
				// 클라이언트로 응답
				send(response);
			}
		};
		return run;
	}

	@Override
	public AbsDataFrame getInstance() {
		return new TooSchedulelIndexingIncrementApplyMsg();
	}

}
