/*
 * Handles a manager request that starts the admin server named by the first string in the message
 * body and replies 1; if starting throws an OntoException, it tries to stop that same server, logs
 * the error and replies -1 with the exception message.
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

public class StartAdminServerMessage extends MgrMessage{

	public StartAdminServerMessage() {
		super();
	}

	@Override
	public MessageExecution getRunnable() {

		return new MessageExecution() {

			@Override
			public void runnable() {

				try {
					AdminServer asr = AdminServer.getInstance();
					asr.startServer(body.getString(0));
					send(1);
				} catch (OntoException e) {
					try {
						// A failure while stopping is only printed, so the -1 reply below is still
						// sent.
						AdminServer.getInstance().stopServer(body.getString(0));
					} catch (OntoException e1) {
						e1.printStackTrace();
					}
					FileLogFactory.getInstance().getSystemLogger().error(e);
					ResponseMsg rep = new ResponseMsg(-1, new StringData(e.getMessage()));
					send(rep);
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new StartAdminServerMessage();
	}

}
