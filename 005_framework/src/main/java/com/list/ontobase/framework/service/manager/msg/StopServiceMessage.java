/*
 * Handles a manager request that stops the store service named by the first body string, but only
 * when getServices returns a non-null entry for it. After stopService returns it sets responseCode
 * to 1 and logs message 12111; an unknown service is skipped without setting the code, yet send()
 * still runs. An OntoException is logged and answered with -1 and its message, after which the
 * method returns.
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

public class StopServiceMessage extends MgrMessage {

	public StopServiceMessage() {
		super();
	}

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {

			@Override
			public void runnable() {
				try {
					String serviceName = getBody().getString(0);

					// 指定したサービスが起動している場合のみ停止処理を行う
					if (StoreServiceManager.getInstance().getServices(serviceName) != null) {
						StoreServiceManager.getInstance().stopService(serviceName);
						// Set after stopService so that a stop which throws never reports 1.
						responseCode = 1;
						FileLogFactory.getInstance().getSystemLogger().info(ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "]", null, 12111));
					}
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
		return new StopServiceMessage();
	}

}
