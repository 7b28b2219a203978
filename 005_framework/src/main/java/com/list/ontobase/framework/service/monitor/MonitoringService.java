/*
 * Eagerly built singleton that owns a TaskService timer and registers a SimpleCheckQueryTask in
 * its constructor, so the task list is filled before startComponentService schedules it. Start
 * logs a message and then starts the timer; stop cancels the timer, clears the static instance and
 * logs.
 */
package com.list.ontobase.framework.service.monitor;

import com.list.ontobase.framework.common.OntoComponentService;
import com.list.ontobase.framework.service.manager.log.LogManager;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.common.OntoException;

/**
 * 자신과 다른 서버들을 상태를 주기적으로 점검한다.<br>
 * 이상 상태가 나타난 시스템이 발생하면 알람을 발생시키고 로그에 기록한다.<br>
 */
public class MonitoringService implements OntoComponentService {
	private static MonitoringService instance = new MonitoringService();
	private TaskService taskService = null;

	private MonitoringService() {
		taskService = new TaskService();// 동작하는 태스크들을 관리한다.
		// Tasks must be added before startComponentService, because only the tasks already in the
		// list are scheduled then.
		setTask();// 태스크를 등록한다.
	}

	private void setTask() {
		taskService.addTask(new SimpleCheckQueryTask());
	}
	
	public static MonitoringService getInstance() {
		return instance;
	}

	@Override
	public void startComponentService() throws OntoException {
		LogManager.getLogInstance("consoleManager")
				.info(ResourceBundleUtil.getMsg(12114));
		taskService.startComponentService();
	}

	@Override
	public void stopComponentService() throws OntoException {
		taskService.stopComponentService();
		// The instance is built only once, at class load, so after this getInstance returns null
		// for good.
		instance =null;
		LogManager.getLogInstance("consoleManager")
				.info(ResourceBundleUtil.getMsg(12115));
	}
	
}
