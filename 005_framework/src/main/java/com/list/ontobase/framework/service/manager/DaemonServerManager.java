/*
 * Runs the server as a background daemon with no console input. startComponentService loads
 * properties, starts the manager server, thread pool and file-send-result service, then calls
 * startManager, which starts the AdminServer. Unlike the console variant, it never starts or stops
 * the JavaDB service. If the AdminServer fails to start, the process waits five seconds and then
 * exits with status -1.
 */
package com.list.ontobase.framework.service.manager;

import com.list.ontobase.framework.network.AdminServer;
import com.list.ontobase.framework.service.manager.log.LogManager;
import com.list.ontobase.framework.service.manager.server.frwk.ServerManager;
import com.list.ontobase.framework.service.manager.server.threadpool.ThreadPoolService;
import com.list.ontobase.framework.service.work.FileSendResultService;
import com.list.ontobase.framework.setting.PropInitialize;
import com.list.ontobase.msg.common.OntoException;

import java.io.IOException;

public class DaemonServerManager extends ServerManager {

	public DaemonServerManager() {
		super();
	}

	public DaemonServerManager(String ip, int port) {
		super(ip, port);
	}

	@Override
	public void startManager() throws OntoException {

		try {
			AdminServer.getInstance().startServer();
		} catch (Exception e) {
			e.printStackTrace();
			// wait briefly before terminating the process
			synchronized (this) {
				try {
					this.wait(5 * 1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} finally {
					System.exit(-1);
				}
			}
		}
	}

	@Override
	public void stopManager() throws OntoException {

		isRunningManager = false;
		try {
			System.in.close();
		} catch (IOException e) {
			throw new OntoException(e);
		}

	}

	@Override
	public void startComponentService() throws OntoException {
		isRunningManager = true;
		PropInitialize.getInstance();
		managerServer.startComponentService();
		ThreadPoolService.getInstance().startComponentService();
		FileSendResultService.getInstance().startComponentService();
		startManager();
	}

	@Override
	public void stopComponentService() throws OntoException {
		FileSendResultService.getInstance().stopComponentService();
		ThreadPoolService.getInstance().stopComponentService();
		stopManager();
		managerServer.stopComponentService();
		LogManager.stopComponentService();
	}
}
