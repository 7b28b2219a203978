/*
 * Handles a manager request that starts the store service named by the first body string unless
 * getServices already returns a non-null entry for it. On a new start it sets responseCode to 1
 * and logs message 12110 with the service name; when the service already exists, responseCode is
 * left unset here and send() is still called. An OntoException is logged and answered with -1 and
 * its message instead.
 */
package com.list.ontobase.framework.service.manager.msg;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;

public class StartServiceMessage extends MgrMessage {

	public StartServiceMessage() {
		super();
	}

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {

			@Override
			public void runnable() {
				try {
					String serviceName = getBody().getString(0);

					// 既にサービスが起動されている場合は再度起動しない
					if (StoreServiceManager.getInstance().getServices(serviceName) == null) {
						StoreServiceManager.getInstance().startService(serviceName);
						// responseCode is set only after startService returns, so a start that
						// throws leaves it untouched.
						responseCode = 1;
						FileLogFactory.getInstance().getSystemLogger().info(ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "]", null, 12110));
					}
				} catch (OntoException e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
					ResponseMsg rep = new ResponseMsg(-1, new StringData(e.getMessage()));
					send(rep);
					return;
				}
				// This reply is sent on every path except the error path, which has already
				// sent the -1 response.
				send();
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new StartServiceMessage();
	}

}
