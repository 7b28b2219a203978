/*
 * Builds a status list covering this server and each configured clone, and replies with it in a
 * single response. Slot 0 describes the local server: it is marked as main, synchronized and
 * manager running, and its store-running flag comes from the network manager. Clones fill the
 * following slots in configuration order. For each clone, a liveness probe on its manager port
 * sets the two running flags, and a database count for its alias sets the synchronize flag. One
 * connection serves all the counts and is released in the finally block whatever the outcome.
 */
package com.list.ontobase.framework.msg.mgrtool.server;

import com.list.ontobase.database.handler.StoreSyncDB;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.network.NetworkManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.CloneProperty;
import com.list.ontobase.framework.setting.bind.SystemProp;
import com.list.ontobase.framework.util.network.ServerUtil;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.mgr.body.ResGetServerInfoMsg;
import com.list.ontobase.msg.setting.ServerInfo;

import java.sql.Connection;
import java.sql.SQLException;

public class ToolGetAllServerInfoMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@Override
			public void runnable() {
				CloneProperty[] prop = PropManager.getInstance().getCloneProp().getCloneProperty();
				// There is one extra slot for the local server: with two clones the array has
				// length 3, and clone i goes to index i + 1.
				ServerInfo[] serverInfo = new ServerInfo[prop.length + 1];

				// 자신의 server정보
				SystemProp sProp = PropManager.getInstance().getSystemProp();
				serverInfo[0] = new ServerInfo(sProp.getAlias(), sProp.getIp(), sProp.getManagerPort(), sProp
						.getPort());
				serverInfo[0].setMainFlag(true);
				serverInfo[0].setSynchronize(true);
				serverInfo[0].setManagerRunning(true);
				serverInfo[0].setStoreRunning(NetworkManager.isNetworkServerRunning());

				Connection conn = null;
				try {
					conn = ConnectionFactory.getConnection();
					StoreSyncDB syncDB = new StoreSyncDB();
					for (int idx = 0; idx < prop.length; idx++) {
						CloneProperty clone = prop[idx];
						String alias = clone.getAlias().trim();
						int mPort = clone.getManagerPort();
						int port = clone.getPort();
						String ip = clone.getIp();

						serverInfo[idx + 1] = new ServerInfo(alias, ip, mPort, port);
						serverInfo[idx + 1].setMainFlag(false);

						// '0': server stopped, '3': store stopped
						char status = ServerUtil.isAliveServer(ip, mPort);
						// Any status other than '0' or '3' is treated as both manager and store
						// running.
						if (status == '0') {
							serverInfo[idx + 1].setManagerRunning(false);
							serverInfo[idx + 1].setStoreRunning(false);
						} else if (status == '3') {
							serverInfo[idx + 1].setManagerRunning(true);
							serverInfo[idx + 1].setStoreRunning(false);
						} else {
							serverInfo[idx + 1].setManagerRunning(true);
							serverInfo[idx + 1].setStoreRunning(true);
						}
						int cnt = 0;
						// A failed count query is mapped to -1, so that clone shows as not
						// synchronized and the rest of the listing is still built.
						try {
							cnt = syncDB.getStoreSyncSize(conn, alias);
						} catch (SQLException se) {
							cnt = -1;
						}
						// Only a count of exactly zero means synchronized. A positive count, or
						// the -1 from a failed query, clears the flag.
						if (cnt == 0) {
							serverInfo[idx + 1].setSynchronize(true);
						} else {
							serverInfo[idx + 1].setSynchronize(false);
						}
					}

					ResGetServerInfoMsg sendMsg = new ResGetServerInfoMsg(serverInfo);
					send(new ResponseMsg(1, sendMsg));
				} catch (Exception e) {
					e.printStackTrace();
					send(new ResponseMsg(-1, e.getMessage()));
				} finally {
					ConnectionFactory.release(conn);
				}
			}
		};
	}


	@Override
	public AbsDataFrame getInstance() {
		return new ToolGetAllServerInfoMsg();
	}
}
