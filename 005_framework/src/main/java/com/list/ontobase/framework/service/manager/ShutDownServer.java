/*
 * Stops a running server from a separate process. It reads the server IP and manager port from the
 * system properties under the given home directory, sends a RequestMsg naming the ShutDownMessage
 * class through a Client, and then exits with status -1 whether the request succeeded or failed.
 */
package com.list.ontobase.framework.service.manager;

import com.list.ontobase.framework.service.manager.log.LogManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.SystemProp;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.network.Client;

public class ShutDownServer {

	public static void main(String[] args) {

		if (args.length == 1) {
			System.setProperty("ONTOBASE_HOME_DIR", args[0]);
		} else {
			System.out.println("Set Home Directory.");
			System.exit(-1);
		}
		SystemProp sp = PropManager.getInstance().getSystemProp();
		String ip = sp.getIp();
		int port = sp.getManagerPort();
		LogManager.getLogInstance("consoleManager").info("Stop the server " + ip + ":" + port);

		Client client = new Client(ip, port);
		try {

			client.request(new RequestMsg("com.list.ontobase.framework.service.manager.msg.ShutDownMessage"));

		} catch (OntoException e) {
			LogManager.getLogInstance("consoleManager").log(e);
			e.printStackTrace();
		} finally {
			System.exit(-1);
		}
	}

}
