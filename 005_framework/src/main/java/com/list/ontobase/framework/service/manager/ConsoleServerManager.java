/*
 * Runs the server in interactive console mode. startComponentService loads properties, starts the
 * database only in main mode, then starts the manager server, thread pool and file-send-result
 * service, and finally blocks in startManager reading commands from standard input. Each line read
 * is handed to CommandProcessing until isRunningManager turns false. stopComponentService stops
 * the services in roughly reverse order, and its stopManager call clears the flag and closes
 * standard input so that a blocked read can end.
 */
package com.list.ontobase.framework.service.manager;

import com.list.ontobase.framework.service.database.JavaDBManager;
import com.list.ontobase.framework.service.manager.command.CommandProcessing;
import com.list.ontobase.framework.service.manager.log.LogManager;
import com.list.ontobase.framework.service.manager.server.frwk.ServerManager;
import com.list.ontobase.framework.service.manager.server.threadpool.ThreadPoolService;
import com.list.ontobase.framework.service.work.FileSendResultService;
import com.list.ontobase.framework.setting.PropInitialize;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.common.OntoException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ConsoleServerManager extends ServerManager {

	public ConsoleServerManager() {
		super();
	}

	public ConsoleServerManager(String ip, int port) {
		super(ip, port);
	}

	@Override
	public void startManager() throws OntoException {

		// The flag is checked again only after each read returns, so stopping depends on closing
		// System.in to unblock readLine.
		while (isRunningManager) {

			BufferedReader reader = null;
			try {

				// The prompt message differs between main mode and clone mode.
				boolean main = PropManager.getInstance().getSystemProp().getIsMainMode();
				if (main) {
					System.out.append(ResourceBundleUtil.getMsg(12955));
				} else {
					System.out.append(ResourceBundleUtil.getMsg(12956));
				}

				reader = new BufferedReader(new InputStreamReader(System.in));
				String command = reader.readLine();
				// readLine returns null at end of stream, for example after stopManager closes
				// System.in, and then nothing is executed.
				if (command != null) {
					CommandProcessing.commandExecute(command);
				}

			} catch (Exception e) {
				// errors are ignored so the console keeps accepting commands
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
		// a clone uses the main server's database
		if (PropManager.getInstance().getSystemProp().getIsMainMode()) JavaDBManager.getInstance().startComponentService();
		managerServer.startComponentService();
		ThreadPoolService.getInstance().startComponentService();
		FileSendResultService.getInstance().startComponentService();
		// This call blocks in the console loop, and the loop ends only once isRunningManager is
		// false, so startComponentService returns only after a stop.
		startManager();
	}

	@Override
	public void stopComponentService() throws OntoException {

		FileSendResultService.getInstance().stopComponentService();
		ThreadPoolService.getInstance().stopComponentService();
		stopManager();
		managerServer.stopComponentService();
		LogManager.stopComponentService();
		if (PropManager.getInstance().getSystemProp().getIsMainMode()) JavaDBManager.getInstance().stopComponentService();
	}

}
