/*
 * Handles a manager request that stops one store, named by the second body string, inside the
 * service named by the first. On success it sets responseCode to 1, logs message 12113 with both
 * names and calls send(); an OntoException is logged and answered with a -1 ResponseMsg holding
 * its message. Unlike the service stop, no existence check runs before stopStore.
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

public class StopStoreMessage extends MgrMessage {

	public StopStoreMessage() {
		super();
	}

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {

			@Override
			public void runnable() {

				try {
					String serviceName = getBody().getString(0);
					String storeName = getBody().getString(1);

					StoreServiceManager.getInstance().stopStore(serviceName, storeName);
					// Reached only when stopStore returns without throwing.
					responseCode = 1;
					FileLogFactory.getInstance().getSystemLogger().info(
							ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName + "]", null, 12113));
				} catch (OntoException e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
					ResponseMsg rep = new ResponseMsg(-1, new StringData(e.getMessage()));
					send(rep);
					return;
				}
				// Sent only on success; a failure returns after the -1 reply.
				send();
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new StopStoreMessage();
	}

}
