/*
 * Answers whether a registered work item of a store has finished. The runnable reads the service
 * name, store name and work ID from body positions 0, 1 and 2, then resolves the service and
 * store. It asks the store's WorkManager through isFinishWork and replies with code 1 and a
 * BooleanData, so a client can poll for completion of a work ID it received earlier.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.log.file.OntoLogger;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.service.store.WorkManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.BooleanData;
import com.list.ontobase.msg.message.primitive.StringData;

public class IsFinishWorkNetMsg extends NetMessage{

	public IsFinishWorkNetMsg() {}
	
	public MessageExecution getRunnable(){
		return new MessageExecution() {
			
			public void runnable() {
				ResponseMsg response = null;
				OntoLogger systemLogger = null;
				try{
					systemLogger = FileLogFactory.getInstance().getSystemLogger();
					String serviceName = body.getString(0);
					String storeName = body.getString(1);
					// The ID is looked up only in the WorkManager of the store named in this
					// request, so the names must be the ones the work was registered under.
					int workID = body.getInt(2);
					
					// 서비스 이름이 존재하지 않음
					if(!PropManager.getInstance().getStoreProperties().duplicatedService(serviceName))
						throw new IllegalBodyException(serviceName + "은 존재하지 않는 서비스 명입니다.");
					
					// 해당 서비스 객체 가져오기
					Service service = StoreServiceManager.getInstance().getServices(serviceName);
					if(service == null)
						throw new IllegalBodyException("해당 서비스는 서비스 중이 아닙니다.");
					// 스토어 이름이 존재하지 않음
					if(!PropManager.getInstance().getStoreProperties().duplicateServiceStoreNameList(serviceName,storeName))
						throw new IllegalBodyException(storeName + "은 존재하지 않는 스토어 명입니다.");
					//해당 스토어 객체 가져오기
					Store store = service.getStore(storeName);
					if(store == null)
						throw new IllegalBodyException("해당 스토어는 서비스 중이 아닙니다.");
					//작업 종료 여부를 체크
					WorkManager manager = store.getWorkManager();
					boolean result = manager.isFinishWork(workID);
					response = new ResponseMsg(1,new BooleanData(result));
				}catch(IllegalBodyException e){
					// Unlike the other handlers, validation errors are also written to the system
					// logger before the -1 reply.
					systemLogger.error(e);
					response = new ResponseMsg(-1,new StringData(e.getMessage()));
				}catch(Exception e){
					systemLogger.error(e);
					response = new ResponseMsg(-1,new StringData(e.getMessage()));
				}finally{
					// The reply is sent here once either the result or the error text has been
					// set.
					send(response);
				}
			}
		};
	}

	public AbsDataFrame getInstance() {
		return new IsFinishWorkNetMsg();
	}

}
