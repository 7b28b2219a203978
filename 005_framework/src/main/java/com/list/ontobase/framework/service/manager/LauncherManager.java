/*
 * Entry point for console mode. main takes the home directory as its only argument, creates a
 * ConsoleServerManager, registers a shutdown hook and starts the services, which then block in the
 * console loop. Unlike the daemon launcher, it performs no license check.
 */
package com.list.ontobase.framework.service.manager;

import com.list.ontobase.framework.common.OntoThread;
import com.list.ontobase.framework.network.NetworkManager;
import com.list.ontobase.framework.service.manager.server.frwk.ServerManager;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.common.OntoException;

public class LauncherManager {

	public LauncherManager() {
		this.readyFinallyExit();
	}

	public static boolean forceExit = true;
	public static ServerManager iServerManager = null;

	public static void main(String[] args) {

		// The manager is created only when there is exactly one argument; otherwise the JVM exits
		// with status -1 before iServerManager is used.
		if (args.length == 1) {
			System.setProperty("ONTOBASE_HOME_DIR", args[0]);
			iServerManager = new ConsoleServerManager();
		} else {
			System.exit(-1);
		}

		new LauncherManager();
		try {
			iServerManager.startComponentService();
		} catch (OntoException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}

	private void readyFinallyExit() {
		// stop running services when the JVM shuts down
		Runtime.getRuntime().addShutdownHook(new OntoThread() {

			@Override
			public void runThread() throws OntoException {
				// When forceExit is false the hook returns without stopping anything.
				if (!LauncherManager.forceExit) {
					return;
				}
				System.out.println(ResourceBundleUtil.getMsg(12109));

				NetworkManager.stopIfRunning();

				if (LauncherManager.iServerManager != null) {
					try {
						LauncherManager.iServerManager.stopComponentService();
						System.out.println(ResourceBundleUtil.getMsg(12105));
					} catch (OntoException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void stopThread() throws OntoException {

			}
		});
	}

}
