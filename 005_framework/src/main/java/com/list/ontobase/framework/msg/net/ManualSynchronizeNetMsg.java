/*
 * Registers a manual synchronize job for one store and replies as soon as the job is queued,
 * without waiting for it to run. The service and store names come from body positions 1 and 2 and
 * are checked first against the configured names and then against the live objects. A
 * ManualSynchronizeMsg wrapping the whole body is then registered with the store's WorkManager as
 * work type 'S'.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.msg.onto.ManualSynchronizeMsg;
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
import com.list.ontobase.msg.message.primitive.StringData;

public class ManualSynchronizeNetMsg extends NetMessage{

	public ManualSynchronizeNetMsg() {}
	
	public MessageExecution getRunnable(){
		return new MessageExecution() {
			
			public void runnable() {
				ResponseMsg response = null;
				OntoLogger systemLogger = null;
				try{
					systemLogger = FileLogFactory.getInstance().getSystemLogger();
					
					// Position 0 of the body is not read by this runnable; the names start at
					// index 1.
					String serviceName = body.getString(1);
					String storeName = body.getString(2);
					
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
					
					//작업 등록				
					WorkManager manager = store.getWorkManager();
					// 수작업을 등록하고
					char workType = 'S';
					String workName = "Manual Synchronize";
					long startTime = System.currentTimeMillis();
					// The returned work ID is discarded, so the success reply carries only a fixed
					// confirmation text rather than an ID.
					manager.registWork(new ManualSynchronizeMsg(body), serviceName, storeName, workType, workName, startTime);

					response = new ResponseMsg(1,new StringData("Manual Synchronize 명령이 정상적으로 등록되었습니다."));
				}catch(IllegalBodyException e){
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				}catch(Exception e){
					systemLogger.error(e);
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				}finally{
					// Validation errors and other exceptions also reach this send as -1 replies,
					// and only the general case is written to the system logger.
					send(response);
				}
			}
		};
	}

	public AbsDataFrame getInstance() {
		return new ManualSynchronizeNetMsg();
	}

}
