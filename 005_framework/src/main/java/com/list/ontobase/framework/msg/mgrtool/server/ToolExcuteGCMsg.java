/*
 * Handles a manager-tool request that carries a server name as the first body string, and replies
 * with memory data for that server. If the trimmed name equals this server's configured alias, the
 * reply is built locally from the system properties by calling getMemoryInfoData with true.
 * Otherwise the name is resolved to an IP and manager port, the same request body is sent to that
 * server, and its reply is passed back. Any failure, such as a null name or an address that cannot
 * be resolved, is logged and answered with status -1 and the exception message.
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

import java.util.HashMap;
import java.util.List;

public class ToolExcuteGCMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@Override
			public void runnable() {
				String serverName = getBody().getString(0);
				ResponseMsg responseMsg = null;
				try {
					// Throwing here lands in the catch block below, so the caller still receives a
					// -1 reply instead of no reply.
					if (serverName == null) {
						throw new OntoException(ResourceBundleUtil.getMsgPost(32500, null,
								new StringBuilder("[serverName:").append(serverName).append("]").toString()));
					}

					SystemProp sProp = PropManager.getInstance().getSystemProp();
					if (sProp.getAlias().trim().equals(serverName.trim())) {
						HashMap<String, String> data = sProp.getMemoryInfoData(true);
						responseMsg = new ResponseMsg(1, new MapForPrimitiveData(data));
					} else {
						// get information from remote server.
						String keySet = ServerUtil.getIpManagerPortKeySet(serverName);
						// The key set is split on blanks and must hold the IP and then the port:
						// two tokens such as an IP followed by 9100 give port 9100. A missing
						// token or a non-numeric port throws and ends in the -1 reply.
						List<String> ipPort = StringUtil.blankTokenizer(keySet);
						String ip = ipPort.remove(0);
						int port = Integer.parseInt(ipPort.remove(0));

						ClientWorkerPool pool = new ClientWorkerPool(ip, port);
						// The request names this same class, so the remote side runs this handler
						// with the original body.
						responseMsg = pool.call(new RequestMsg(
								"com.list.ontobase.framework.msg.mgrtool.server.ToolExcuteGCMsg", ToolExcuteGCMsg.this.body));
					}
				} catch (Exception e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
					responseMsg = new ResponseMsg(-1, new StringData(e.getMessage()));
				}
				// Sent once after the try, so the success path and the failure path share one
				// send.
				send(responseMsg);
			}

		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolExcuteGCMsg();
	}

}
