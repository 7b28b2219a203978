/*
 * A java.util.Timer on a daemon thread named MonitoringService that collects ATimerTask objects
 * and, on start, schedules each one with fixed-delay repetition from its own firstTime and period.
 */
package com.list.ontobase.framework.service.monitor;

import com.list.ontobase.framework.common.OntoComponentService;
import com.list.ontobase.msg.common.OntoException;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 주기적으로 실행할 작업들의 스케줄링을 한다.<br>
 */

public class TaskService extends Timer implements OntoComponentService{
	private List<ATimerTask> taskList = new ArrayList<ATimerTask>();
	
	public TaskService() {
		super("MonitoringService", true);
	}
	public TaskService addTask(ATimerTask _task) {
		taskList.add(_task);
		return this;
	}
	@Override
	public void startComponentService() throws OntoException {
		ATimerTask task = null;
		for (int idx = 0; idx < taskList.size(); idx++) {
			task = taskList.get(idx);
			// A TimerTask can be scheduled only once, so starting this service a second time
			// throws IllegalStateException.
			schedule(task, task.firstTime, task.period);
		}
	}
	@Override
	public void stopComponentService() throws OntoException {
		purge();
		// After cancel this timer accepts no new tasks.
		cancel();
	}

}
