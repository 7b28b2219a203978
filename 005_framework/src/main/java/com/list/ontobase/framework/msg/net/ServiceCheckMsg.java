/*
 * Replies whether the service name at body index 0 is known to the store properties, as
 * BooleanData with code 1. Only the configuration is consulted, not the running
 * StoreServiceManager, so a configured service that is not running still gets true.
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

public class ServiceCheckMsg extends NetMessage{

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@Override
			public void runnable() {
				ResponseMsg response = null;
				OntoLogger systemLogger = null;
				
				try{
					systemLogger = FileLogFactory.getInstance().getSystemLogger();
					String serviceName = body.getString(0);
					
					boolean isService = PropManager.getInstance().getStoreProperties().duplicatedService(serviceName);
					
					response = new ResponseMsg(1, new BooleanData(isService));
				}catch(Exception e){
					systemLogger.error(e);
					// On an exception the reply carries false, the same value as for an unknown
					// service; only the code, -1 instead of 1, tells the two cases apart.
					response = new ResponseMsg(-1, new BooleanData(false));
				}finally{
					send(response);
				}
			}
		};
	}
	

	@Override
	public AbsDataFrame getInstance() {
		return new ServiceCheckMsg();
	}
}
