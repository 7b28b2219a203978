/*
 * Handles a manager request that stops the admin server named by the first body element, setting
 * responseCode to 1 and calling send() when stopServer returns, or logging an OntoException and
 * replying -1 with its message.
 */
package com.list.ontobase.framework.service.manager.msg;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.network.AdminServer;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;

public class StopAdminServerMessage extends MgrMessage{

	public StopAdminServerMessage() {
		super();
	}

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {

			@Override
			public void runnable() {
				try {
					AdminServer adminServer = AdminServer.getInstance();
					// Element 0 is cast to StringData and its value is used as the server name,
					// read through getValue rather than getString.
					StringData sd = (StringData) body.get(0);
					adminServer.stopServer(sd.getValue());
					responseCode = 1;

				} catch (OntoException e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
					ResponseMsg rep = new ResponseMsg(-1, new StringData(e.getMessage()));
					send(rep);
					return;
				}
				// Sent only when no error reply was sent above.
				send();
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new StopAdminServerMessage();
	}

}
