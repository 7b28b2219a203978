/*
 * Replies with the store services configured for a named server. For this server's own alias, it
 * lists each configured service with its description, default store name and store names. Each
 * entry gets an empty store-status array, so the local reply carries configuration only and no
 * live store status. For any other name, the IP and manager port are resolved from the name, and
 * the service list is fetched through a direct remote query instead of forwarding this message.
 * Both paths wrap the array in the same reply type. Failures are logged and answered with status
 * -1 and the message.
 */
package com.list.ontobase.framework.msg.mgrtool.server;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.StoreServiceProp;
import com.list.ontobase.framework.setting.bind.SystemProp;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.framework.util.StringUtil;
import com.list.ontobase.framework.util.network.ServerUtil;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.mgr.body.ResGetServicesInfoMsg;
import com.list.ontobase.msg.setting.ServiceInfo;
import com.list.ontobase.msg.setting.StoreInfo;

import java.util.List;

public class ToolGetServerInfoMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				String serverName = getBody().getString(0);
				ResponseMsg responseMsg = null;
				try {
					if (serverName == null) {
						throw new OntoException(ResourceBundleUtil.getMsgPost(32500, null,
								new StringBuilder("[serverName:").append(serverName).append("]").toString()));
					}

					ServiceInfo[] serviceInfo = null;
					SystemProp sProp = PropManager.getInstance().getSystemProp();
					String mainAlias = sProp.getAlias().trim();
					if (mainAlias.equals(serverName.trim())) { // if main server
						StoreServiceProp storeProp = PropManager.getInstance().getStoreProperties();
						String[] serviceNameList = storeProp.getServiceNameList();
						// There is one entry per configured service name, in the order the store
						// properties return them. With no services, the reply holds an empty
						// array.
						serviceInfo = new ServiceInfo[serviceNameList.length];
						for (int idx = 0; idx < serviceInfo.length; idx++) {
							String serviceName = serviceNameList[idx];
							serviceInfo[idx] = new ServiceInfo(serviceName, storeProp.getDesciption(serviceName),
									storeProp.getDefaultStoreName(serviceName), storeProp.getStoreNameList(serviceName));
							// The store-status array is set empty, so the entry carries only the
							// store names passed to the constructor.
							serviceInfo[idx].setStoreInfo(new StoreInfo[0]);
						}
					} else {
						// get information from remote server.
						String addressSet = ServerUtil.getIpManagerPortKeySet(serverName);

						List<String> keySet = StringUtil.blankTokenizer(addressSet);
						String ip = keySet.remove(0);
						// The second token is parsed as an integer. A non-numeric or missing port
						// throws and ends in the -1 reply.
						int port = new Integer(keySet.remove(0));

						serviceInfo = ServerUtil.getRemoteServerInfo(ip, port);
					}

					// Reached by both branches, so local and remote service lists go out in the
					// same message type with status 1.
					ResGetServicesInfoMsg sendMsg = new ResGetServicesInfoMsg(serviceInfo);
					responseMsg = new ResponseMsg(1, sendMsg);
				} catch (Exception e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
					responseMsg = new ResponseMsg(-1, new StringData(e.getMessage()));
				}
				send(responseMsg);
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolGetServerInfoMsg();
	}

}
