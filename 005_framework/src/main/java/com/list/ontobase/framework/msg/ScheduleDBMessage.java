/*
 * Wraps a scheduled job's message work. getRunnable stamps the job's real start time, calls the
 * subclass's executeMsg, stamps the end time and then writes the job's times to the database. A
 * task must be set before getRunnable, since it dereferences the task without a null check.
 */
package com.list.ontobase.framework.msg;

import com.list.ontobase.database.handler.ScheduleJobDB;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.service.scheduler.ScheduleJobRepository;
import com.list.ontobase.framework.util.date.DateUtil;
import com.list.ontobase.msg.message.MessageExecution;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;

public abstract class ScheduleDBMessage extends OntoMessage {
	private ScheduleJobRepository.ScheduleJobTask task = null;

	public void putDBResult() {
		// Without a task there is nothing to record. SQL errors are printed, and the connection is
		// released in every case.
		if (this.task == null)
			return;

		Connection conn = null;

		try {
			conn = ConnectionFactory.getConnection();

			ScheduleJobDB jobDB = new ScheduleJobDB();
			jobDB.updateTime(conn, this.task.getJob());
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			ConnectionFactory.release(conn);
		}
	}

	public ScheduleJobRepository.ScheduleJobTask getTask() {
		return this.task;
	}

	public void setTask(ScheduleJobRepository.ScheduleJobTask task) {
		this.task = task;
	}

	public MessageExecution getRunnable() {
		getTask().getJob().setReal_execute_start_time(
				DateUtil.transStringFromCalendar(Calendar.getInstance()));
		// The end stamp is taken as soon as executeMsg returns.
		MessageExecution result = executeMsg();
		getTask().getJob().setReal_execute_end_time(
				DateUtil.transStringFromCalendar(Calendar.getInstance()));

		putDBResult();

		return result;
	}

	public abstract MessageExecution executeMsg();
}
