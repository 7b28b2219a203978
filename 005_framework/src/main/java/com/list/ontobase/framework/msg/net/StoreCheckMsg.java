/*
 * Answers whether a store name is listed under a service in the store properties. It replies with
 * status 1 and that boolean, or with status -1 and false if anything throws.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.log.file.OntoLogger;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.BooleanData;

public class StoreCheckMsg extends NetMessage{
	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@Override
			public void runnable() {
				ResponseMsg response = null;
				OntoLogger systemLogger = null;
				try {
					systemLogger  = FileLogFactory.getInstance().getSystemLogger();
					
					String serviceName = body.getString(0);
					String storeName   = body.getString(1);
					
					// This checks the configured name lists only, not whether the store is
					// currently running.
					boolean result = PropManager.getInstance().getStoreProperties().duplicateServiceStoreNameList(serviceName, storeName);
					response = new ResponseMsg(1, new BooleanData(result));
				}catch(Exception e) {
					systemLogger.error(e);
					// On failure the payload is false, so a caller reading only the boolean cannot
					// tell an error from "not listed" without checking the status.
					response = new ResponseMsg(-1, new BooleanData(false));
				}finally{
					send(response);
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new StoreCheckMsg();
	}
}
