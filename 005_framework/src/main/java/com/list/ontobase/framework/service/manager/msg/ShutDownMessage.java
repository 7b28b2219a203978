/*
 * Handles a manager request that, when the network server reports running, stops the network
 * component and then the database component, replies 1 on success or -1 on an exception, and on
 * every path ends the process with exit status -1; when the server is not running it replies 1 and
 * exits at once.
 */
package com.list.ontobase.framework.service.manager.msg;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.network.NetworkManager;
import com.list.ontobase.framework.service.database.JavaDBManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;

// ネットワークとデータベースのサービスを停止し、サーバ本体を停止する
public class ShutDownMessage extends MgrMessage{

	public ShutDownMessage() {
		super();
	}

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {

			@Override
			public void runnable() {
				boolean isRunning = NetworkManager.isNetworkServerRunning();
				// If the ontobase server is running.
				if (isRunning) {
					try {
						NetworkManager.getInstance().stopComponentService();
						JavaDBManager.getInstance().stopComponentService();
						send(1);
					} catch (Exception e) {
						e.printStackTrace();
						send(-1);
					} finally {
						// The finally block makes the process exit even when stopping fails, after
						// the -1 reply has been sent.
						System.exit(-1);
					}
				} else {
					send(1);
					System.exit(-1);
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ShutDownMessage();
	}

}
