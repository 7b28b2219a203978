/*
 * Assembles a status report for a named server and replies with it. The local part always
 * describes this server's own configured services, whatever the name. A service is marked running
 * when the store service manager has it registered. Each of its stores gets a description, a
 * default flag, a running status and a synchronize flag taken from the sync count for the
 * requested name, service and store. If the name matches a clone configuration, that clone's
 * service list is fetched remotely over its manager port; otherwise the clone part is left null.
 * One connection serves all counts, and any failure is logged and answered with status -1.
 */
package com.list.ontobase.framework.msg.mgrtool.server;

import com.list.ontobase.database.handler.StoreSyncDB;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.CloneProperty;
import com.list.ontobase.framework.setting.bind.StoreServiceProp;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.framework.util.network.ServerUtil;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.mgr.body.ResGetServerStatusMsg;
import com.list.ontobase.msg.setting.ServerStatus;
import com.list.ontobase.msg.setting.ServiceInfo;
import com.list.ontobase.msg.setting.StoreInfo;

import java.sql.Connection;
import java.sql.SQLException;

public class ToolGetServerStatusMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@Override
			public void runnable() {
				String serverName = getBody().getString(0);
				ServerStatus serverStatus = new ServerStatus(serverName);
				ResponseMsg response = null;

				Connection conn = null;
				try {
					// This check runs after the report object is created, and it is what stops a
					// null name. The reply is then -1 through the catch.
					if (serverName == null) {
						throw new OntoException(ResourceBundleUtil.getMsgPost(32500, null,
								new StringBuilder("[serverName:").append(serverName).append("]").toString()));
					}

					// get service status of main server.
					StoreServiceProp mainStoreProp = PropManager.getInstance().getStoreProperties();
					String[] mainServiceNameList = mainStoreProp.getServiceNameList();
					// The array is sized to the configured service names. With no services the
					// loop runs zero times and no sync counts are queried.
					ServiceInfo[] mainServiceInfo = new ServiceInfo[mainServiceNameList.length];

					// get status of store service and store
					conn = ConnectionFactory.getConnection();
					StoreSyncDB syncDB = new StoreSyncDB();
					for (int idx = 0; idx < mainServiceInfo.length; idx++) {
						String serviceName = mainServiceNameList[idx];
						mainServiceInfo[idx] = new ServiceInfo(serviceName, mainStoreProp.getDesciption(serviceName),
								mainStoreProp.getDefaultStoreName(serviceName), mainStoreProp
										.getStoreNameList(serviceName));
						// Each local entry is tagged with this server's own alias, not with the
						// requested name.
						mainServiceInfo[idx].setServerName(PropManager.getInstance().getSystemProp().getAlias());
						// get status of store service ('1': running, '5': stopped)
						Service serviceInstance = StoreServiceManager.getInstance().getServices(serviceName);
						// The status starts at '5' and becomes '1' only when the manager returns a
						// registered service instance.
						char serviceStatus = '5';
						if (serviceInstance != null) {
							serviceStatus = '1';
						}
						mainServiceInfo[idx].setStatus(serviceStatus);

						// get store list of the service
						String[] storeList = mainStoreProp.getStoreNameList(serviceName);
						StoreInfo[] storeInfo = new StoreInfo[storeList.length];

						// get store status
						for (int k = 0; k < storeList.length; k++) {
							String storeName = storeList[k];
							// The default flag compares trimmed names, so a default configured as
							// "main " still matches a store named "main".
							storeInfo[k] = new StoreInfo(storeName, mainStoreProp.getStoreProperty(serviceName,
									storeName).getDescription(), mainStoreProp.getDefaultStoreName(serviceName).trim()
									.equals(storeName.trim()));

							// The service is looked up again for each store. If it is missing, all
							// of its stores stay at '5'.
							Service service = StoreServiceManager.getInstance().getServices(serviceName);

							char storeStatus = '5';
							if (service != null) {
								// A store counts as running only if its name is a key in the
								// running service's store set.
								Store store = service.getStoreSet().get(storeName);
								if (store != null) {
									storeStatus = '1';
								}
							}
							storeInfo[k].setStatus(storeStatus);

							int result = -1;
							try {
								// The count is keyed by the requested server name, so the
								// synchronize flags reflect that server's entries for each local
								// service and store.
								result = syncDB.getStoreSyncSize(conn, serverName, serviceName, storeName);
							} catch (SQLException se) {
								result = -1;
							}
							// Zero means synchronized. A positive count, or the -1 left by a
							// failed query, clears the flag, and one bad query does not abort the
							// report.
							if (result == 0) {
								storeInfo[k].setSynchronize(true);
							} else {
								storeInfo[k].setSynchronize(false);
							}
						}
						// The name list and the status array are attached in the same order, so
						// index k refers to the same store in both.
						mainServiceInfo[idx].setStoreList(storeList);
						mainServiceInfo[idx].setStoreInfo(storeInfo);
					}

					// set service info.
					serverStatus.setMainService(mainServiceInfo);

					String ip = "";
					int port = 0;
					// clone store status check
					CloneProperty cloneProp = PropManager.getInstance().getCloneProp().getCloneProperty(serverName);
					// A name with no clone entry leaves the clone part null instead of failing.
					// This includes this server's own alias unless it is also configured as a
					// clone.
					if (cloneProp == null) {
						serverStatus.setCloneService(null);
					} else {
						ip = cloneProp.getIp();
						port = cloneProp.getManagerPort();
						// The remote query uses the clone's manager port, not its store port.
						serverStatus.setCloneService(ServerUtil.getRemoteServerInfo(ip, port));
					}

					ResGetServerStatusMsg sendData = new ResGetServerStatusMsg(serverStatus);

					response = new ResponseMsg(1, sendData);

				} catch (Exception e) {
					// The log gets both the message and the stack trace, while the reply carries
					// only the message with status -1.
					FileLogFactory.getInstance().getSystemLogger().error(e.getMessage(), e);
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				} finally {
					// Runs even when the name check or a query throws. conn is still null if the
					// failure happened before the connection was obtained.
					ConnectionFactory.release(conn);
				}

				send(response);
			}

		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolGetServerStatusMsg();
	}

}
