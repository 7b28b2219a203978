/*
 * Handles a manager-tool request naming a server in the first body string, and replies with that
 * server's general information as a string map. If the trimmed name matches this server's alias,
 * the map comes from getGeneralInfoData on the local system properties. Otherwise the name is
 * resolved to an IP and manager port, and the unchanged request is forwarded there, with the
 * remote reply passed back. A null name, an unresolvable address or a failed call is logged and
 * answered with status -1 and the exception message.
 */
package com.list.ontobase.framework.msg.mgrtool.server;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.SystemProp;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.framework.util.StringUtil;
import com.list.ontobase.framework.util.network.ServerUtil;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.MapForPrimitiveData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.network.ClientWorkerPool;
import com.list.ontobase.msg.setting.SystemSetting;

import java.util.HashMap;
import java.util.List;

public class ToolGetGeneralInfoMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {

			@Override
			public void runnable() {
				String serverName = getBody().getString(0);
				ResponseMsg responseMsg = null;
				new SystemSetting();

				try {
					// A null name is rejected here because trim below would fail on it. The throw
					// still produces a -1 reply through the catch.
					if (serverName == null) {
						throw new OntoException(ResourceBundleUtil.getMsgPost(32500, null,
								new StringBuilder("[serverName:").append(serverName).append("]").toString()));
					}

					SystemProp sProp = PropManager.getInstance().getSystemProp();
					if (sProp.getAlias().trim().equals(serverName.trim())) {
						HashMap<String, String> data = sProp.getGeneralInfoData();
						responseMsg = new ResponseMsg(1, new MapForPrimitiveData(data));
					} else {
						// get information from remote server.
						String keySet = ServerUtil.getIpManagerPortKeySet(serverName);
						// The first token is taken as the IP and the second as the port. Fewer
						// than two tokens, or a non-numeric port, throws and gives the -1 reply.
						List<String> ipPort = StringUtil.blankTokenizer(keySet);
						String ip = ipPort.remove(0);
						int port = Integer.parseInt(ipPort.remove(0));

						ClientWorkerPool pool = new ClientWorkerPool(ip, port);
						// Forwarding under this class's own name makes the remote server run this
						// same handler with the original server name.
						responseMsg = pool.call(new RequestMsg(
								"com.list.ontobase.framework.msg.mgrtool.server.ToolGetGeneralInfoMsg", ToolGetGeneralInfoMsg.this.body));
					}
				} catch (Exception e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
					responseMsg = new ResponseMsg(-1, new StringData(e.getMessage()));
				}
				// Only one reply is sent, after either branch or the catch has assigned
				// responseMsg.
				send(responseMsg);
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolGetGeneralInfoMsg();
	}

}
