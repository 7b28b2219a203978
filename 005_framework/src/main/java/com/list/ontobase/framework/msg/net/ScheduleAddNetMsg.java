/*
 * Takes a request to add a schedule to a store. It checks the service and store named at body
 * indexes 0 and 1, then passes the whole body to a ScheduleAddMsg and calls execute on its
 * runnable right away. This class sends a reply only when the checks or that call throw. On
 * success it sends nothing itself, so any success reply must come from ScheduleAddMsg, which
 * receives this message as its first argument.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.msg.onto.ScheduleAddMsg;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.log.file.OntoLogger;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;

public class ScheduleAddNetMsg extends NetMessage{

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
					String storeName = body.getString(1);
					int workType = body.getInt(2);

					if(!PropManager.getInstance().getStoreProperties().duplicatedService(serviceName))throw new IllegalBodyException(serviceName+"은 존재하지 않는 서비스 명입니다.");
					
					Service service = StoreServiceManager.getInstance().getServices(serviceName);
					if(service == null)throw new IllegalBodyException("해당 서비스는 서비스 중이 아닙니다.");
					
					if(!PropManager.getInstance().getStoreProperties().duplicateServiceStoreNameList(serviceName, storeName))throw new IllegalBodyException(storeName+"은 존재하지 않는 스토어 명입니다.");
					
					Store store = service.getStore(storeName);
					if(store == null)throw new IllegalBodyException("해당 스토어는 서비스 중이 아닙니다.");
					
					// ScheduleAddNetMsg.this passes the enclosing network message; a plain this
					// here would refer to the anonymous MessageExecution.
					ScheduleAddMsg schMsg = new ScheduleAddMsg(ScheduleAddNetMsg.this, body);
					// Any exception that leaves execute() is caught below and answered with code
					// -1, so a failed delegation still gets a reply.
					schMsg.getRunnable().execute();
					
				}catch(IllegalBodyException e){
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
					send(response);
				}catch(Exception e){
					systemLogger.error(e);
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
					send(response);
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ScheduleAddNetMsg();
	}

}
