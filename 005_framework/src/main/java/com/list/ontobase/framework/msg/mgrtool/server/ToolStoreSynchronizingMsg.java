/*
 * Relays a management-tool synchronization request to this node's own IP and port as a
 * ManualSynchronizeNetMsg, with the incoming body passed through unchanged. The reply is sent back
 * to the tool, and an OntoException becomes a -1 reply with its message.
 */
package com.list.ontobase.framework.msg.mgrtool.server;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.network.Client;

public class ToolStoreSynchronizingMsg extends MgrMessage {
	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@Override
			public void runnable() {
				ResponseMsg respones = null;
				try {
					String ip = PropManager.getInstance().getSystemProp().getIp();
					int port = PropManager.getInstance().getSystemProp().getPort();
					// The client always targets the system property IP and port, not an address
					// looked up per server.
					Client client = new Client(ip, port);
					// The net message is named by a class-name string, which the compiler does not
					// check, so renaming that class breaks this request silently.
					respones = client.request(new RequestMsg("com.list.ontobase.framework.msg.net.ManualSynchronizeNetMsg",getBody()));
				}catch(OntoException oe) {
					FileLogFactory.getInstance().getSystemLogger().error(oe);
					respones = new ResponseMsg(-1, new StringData(oe.getMessage()));
				}
				send(respones);
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolStoreSynchronizingMsg();
	}
}
