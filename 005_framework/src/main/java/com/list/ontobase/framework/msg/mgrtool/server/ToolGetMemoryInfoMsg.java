/*
 * Handles a manager-tool request naming a server in the first body string, and replies with that
 * server's memory information as a string map. For this server's own alias, the map comes from
 * getMemoryInfoData called with false. The message that calls it with true handles the same
 * request shape. Any other name is resolved to an IP and manager port, and the unchanged request
 * is forwarded there. Failures are logged and answered with status -1 and the exception message.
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

public class ToolGetMemoryInfoMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@Override
			public void runnable() {
				String serverName = getBody().getString(0);
				ResponseMsg responseMsg = null;
				try {
					// The null check comes before any trim, and its exception is turned into a -1
					// reply by the catch.
					if (serverName == null) {
						throw new OntoException(ResourceBundleUtil.getMsgPost(32500, null,
								new StringBuilder("[serverName:").append(serverName).append("]").toString()));
					}

					SystemProp sProp = PropManager.getInstance().getSystemProp();
					// The alias match ignores surrounding blanks on both sides, so " node1 "
					// matches "node1".
					if (sProp.getAlias().trim().equals(serverName.trim())) {
						HashMap<String, String> data = sProp.getMemoryInfoData(false);
						responseMsg = new ResponseMsg(1, new MapForPrimitiveData(data));
					} else {
						// get information from remote server.
						String keySet = ServerUtil.getIpManagerPortKeySet(serverName);
						// Tokens are removed in order: IP first, then port. A short list or a
						// non-numeric port throws and ends in the -1 reply.
						List<String> ipPort = StringUtil.blankTokenizer(keySet);
						String ip = ipPort.remove(0);
						int port = Integer.parseInt(ipPort.remove(0));

						ClientWorkerPool pool = new ClientWorkerPool(ip, port);
						// The remote server receives this class name and the same body, so it runs
						// this handler itself.
						responseMsg = pool.call(new RequestMsg(
								"com.list.ontobase.framework.msg.mgrtool.server.ToolGetMemoryInfoMsg", ToolGetMemoryInfoMsg.this.body));
					}
				} catch (Exception e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
					responseMsg = new ResponseMsg(-1, new StringData(e.getMessage()));
				}
				// The single send covers the local reply, the forwarded reply and the error reply.
				send(responseMsg);
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolGetMemoryInfoMsg();
	}

}
