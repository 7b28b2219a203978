/*
 * Turns off the full-build schedule of one service and store, read from body slots 0 and 1, by
 * setting its status to 'N' through ScheduleJobDB.updateStatus. It then alerts the scheduler when
 * it is running. Success sends ResponseMsg(1). Any exception is printed, logged and returned as
 * ResponseMsg(-1) with its message, and the connection is released in finally either way.
 */
package com.list.ontobase.framework.msg.mgrtool.work;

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

public class ToolRemoveScheduleIndexingTotalApplyMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		MessageExecution run = new MessageExecution() {

			@Override
			public void runnable() {
				ResponseMsg response = null;
				String serviceName = getBody().getString(0);
				String storeName = getBody().getString(1);

				Connection conn = null;
				try {
					conn = ConnectionFactory.getConnection();
					ScheduleJobDB scheduleJobDB = new ScheduleJobDB();
					// 'N': 스케줄 비활성화, 'F': 전체 빌드
					scheduleJobDB.updateStatus(conn, 'N', 'F', serviceName, storeName);
					
					// When ScheduleService is not running, no alarm is raised, and the updated
					// status row is the only change made.
					if (ScheduleService.getInstance().isRun()) {
						SchedulerUtil.scheduleAlarm();
					}
					response = new ResponseMsg(1);
				} catch (Exception e) {
					e.printStackTrace();
					FileLogFactory.getInstance().getSystemLogger().error(e);
					response = new ResponseMsg(-1, new StringData(e.getMessage()));					
				} finally {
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
		return new ToolRemoveScheduleIndexingTotalApplyMsg();
	}

}
