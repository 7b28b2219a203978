/*
 * Base for periodic jobs run by a java.util.Timer. run only delegates to runTask, and firstTime
 * and period, taken from the constructor or left at their defaults, tell the scheduler when to
 * start and how often to repeat. Subclasses also get a server liveness check and the server list.
 */
package com.list.ontobase.framework.service.monitor;

import com.list.ontobase.framework.util.date.DateUtil;
import com.list.ontobase.framework.util.network.ServerUtil;
import com.list.ontobase.framework.util.network.server.ServerInfo;

import java.util.Date;
import java.util.List;
import java.util.TimerTask;

/**
 * 주기적으로 실행할 작업을 정의한다.<br>
 */
public abstract class ATimerTask extends TimerTask {
	public Date firstTime = DateUtil.getDateMinute(100);
	/**
	 * Default period is 1000 * 60 * 60 = 3,600,000 ms, one hour.
	 */
	public long period = 1000 * 60 * 60L;
	
	public ATimerTask() {
	}
	
	public ATimerTask(Date _firstTime, long _period) {
		firstTime = _firstTime;
		period = _period;
	}
	@Override
	public void run() {
		runTask();
		
	}
	public abstract void runTask();
	
	/**
	 * 서버가 살아있는지 확인한다.<br>
	 * - @param info
	 * - @return
	 */
	public boolean isAliveServer(ServerInfo info) {
		// True only when the check returns the char '5'; any other result counts as not alive.
		return (ServerUtil.isAliveServer(info.getIp(), info.getManagerPort()) == '5');
	}

	public List<ServerInfo> getServerList() {
		return ServerUtil.getCloneServerList();
	}
	
}
