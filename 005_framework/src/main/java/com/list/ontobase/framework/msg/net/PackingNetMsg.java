/*
 * Handles a network request that queues a packing job on one store. The body gives a service name
 * at index 0 and a store name at index 1. Both are checked against the configured store properties
 * and against the running StoreServiceManager. A PackingMsg wrapping the same body is then
 * registered with that store's WorkManager under type 'P'. The reply only says whether the job was
 * queued, not whether packing finished, and send is called once from the finally block with code 1
 * or -1.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.msg.onto.PackingMsg;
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

public class PackingNetMsg extends NetMessage{
	
	@Override
	public MessageExecution getRunnable() {
		// Each call builds a fresh execution that reads the enclosing message's body and replies
		// through its send method.
		return new MessageExecution() {
			@Override
			public void runnable() {
				ResponseMsg response = null;
				OntoLogger systemLogger = null;
				
				try{
					systemLogger = FileLogFactory.getInstance().getSystemLogger();
					String serviceName = body.getString(0);
					String storeName = body.getString(1);
					
					// The configuration is checked first, so a name the store properties do not
					// know gets a different error from a configured service that the
					// StoreServiceManager has not started.
					if(!PropManager.getInstance().getStoreProperties().duplicatedService(serviceName))throw new IllegalBodyException(serviceName+"은 존재하지 않는 서비스 명입니다.");
					
					Service service = StoreServiceManager.getInstance().getServices(serviceName);
					if(service == null)throw new IllegalBodyException("해당 서비스는 서비스 중이 아닙니다.");
					
					// The same two-step check repeats for the store: first the configured store
					// list for that service, then the live Store object.
					if(!PropManager.getInstance().getStoreProperties().duplicateServiceStoreNameList(serviceName, storeName))throw new IllegalBodyException(storeName+"은 존재하지 않는 스토어 명입니다.");
					
					Store store = service.getStore(storeName);
					if(store == null)throw new IllegalBodyException("해당 스토어는 서비스 중이 아닙니다.");
					
					WorkManager workManager = store.getWorkManager();
					
					String serviceNameStr = serviceName;
					String storeNameStr = storeName;
					// The letter 'P' and the name "Packing" label this job in the WorkManager;
					// redo jobs are registered with 'R' instead.
					char workTypeC = 'P';
					String workNameStr = "Packing";
					// The creation time is taken in epoch milliseconds when the job is registered,
					// not when the WorkManager later runs it.
					long createTimeLong = System.currentTimeMillis();
					
					// PackingMsg gets the whole body, including the service and store names
					// validated above.
					workManager.registWork(new PackingMsg(body), serviceNameStr, storeNameStr, workTypeC, workNameStr, createTimeLong);
					
					response = new ResponseMsg(1, new StringData("Packing 명령이 정상적으로 등록되었습니다."));
					
				}catch(IllegalBodyException e){
					// Validation failures are answered with code -1 and their message text, but
					// they are not written to the system log.
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				}catch(Exception e){
					// Any other exception is logged before its message is returned with code -1.
					systemLogger.error(e);
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				}finally{
					send(response);
				}
			}
		};
	}
	

	@Override
	public AbsDataFrame getInstance() {
		// Returns a new, empty message of this type instead of this instance.
		return new PackingNetMsg();
	}

}
