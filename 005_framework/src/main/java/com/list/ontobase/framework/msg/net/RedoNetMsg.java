/*
 * Queues a redo job for one store. The body gives the service name, store name, a redo file date
 * string and a redo ID at indexes 0 to 3. After the usual service and store checks, the date must
 * be non-null and the ID must be zero or more and known to the store repository's RedoLogService.
 * Only then is a RedoMsg wrapping the body registered with the store's WorkManager under type 'R'.
 * The reply reports registration only and is sent once from the finally block.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.core.repository.redo.RedoLogService;
import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.msg.onto.RedoMsg;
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

public class RedoNetMsg extends NetMessage{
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
					String redoFileDate = body.getString(2);
					int redoID = body.getInt(3);
					
					if(!PropManager.getInstance().getStoreProperties().duplicatedService(serviceName))throw new IllegalBodyException(serviceName+"은 존재하지 않는 서비스 명입니다.");
					
					Service service = StoreServiceManager.getInstance().getServices(serviceName);
					if(service == null)throw new IllegalBodyException("해당 서비스는 서비스 중이 아닙니다.");
					
					if(!PropManager.getInstance().getStoreProperties().duplicateServiceStoreNameList(serviceName, storeName))throw new IllegalBodyException(storeName+"은 존재하지 않는 스토어 명입니다.");
					
					Store store = service.getStore(storeName);
					if(store == null)throw new IllegalBodyException("해당 스토어는 서비스 중이 아닙니다.");
					
					// The date is checked before the RedoLogService lookup, so isExist is never
					// called with a null date.
					if(redoFileDate==null)throw new IllegalBodyException("잘못된 redo File Date입니다.");
					
					RedoLogService redoHandle = store.getRepository().getRedoLogService();
					// The && short-circuits, so a negative ID is rejected without asking the log
					// service. A non-negative ID such as 5 is still rejected when isExist finds no
					// entry for it under the given date.
					if(!(redoID>=0 && redoHandle.isExist(redoFileDate, redoID)))throw new IllegalBodyException("잘못된 redoID입니다.");
					
					WorkManager workManager = store.getWorkManager();
					
					String serviceNameStr = serviceName;
					String storeNameStr = storeName;
					// The letter 'R' and the name "Redo" label this job in the WorkManager, as 'P'
					// labels packing jobs.
					char workTypeC = 'R';
					String workNameStr = "Redo";
					long createTimeLong = System.currentTimeMillis();
					
					// RedoMsg gets the whole body, including the date and ID validated above.
					workManager.registWork(new RedoMsg(body), serviceNameStr, storeNameStr, workTypeC, workNameStr, createTimeLong);
					
					response = new ResponseMsg(1, new StringData("Redo 명령이 정상적으로 등록되었습니다."));
					
				}catch(IllegalBodyException e){
					// A rejected date or ID is answered with code -1 and is not written to the
					// system log.
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				}catch(Exception e){
					// Only exceptions other than IllegalBodyException are written to the system
					// log before the -1 reply.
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
		return new RedoNetMsg();
	}
}
