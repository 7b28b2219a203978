/*
 * Validates a request to delete files from a store's build and queues that work, replying with the
 * work ID. Slots 0 to 2 of the body give the service, the store and a directory. The checks follow
 * a fixed order: service configured, service running, store configured, store running, then the
 * directory exists and is a directory. The first failure ends the request with -1 and its message.
 * On success, a FileDeleteBuildMsg wrapping the same body is registered with the store's
 * WorkManager. The reply is always sent from finally.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.msg.onto.FileDeleteBuildMsg;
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
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.StringData;

import java.io.File;

public class FileDeleteBuildNetMsg extends NetMessage{

	public MessageExecution getRunnable()
	{
		return new MessageExecution() {
			public void runnable()
			{
				ResponseMsg response = null;
				OntoLogger systemLogger = null;
				try{
					systemLogger = FileLogFactory.getInstance().getSystemLogger();
					
					String serviceName = body.getString(0);
					String storeName = body.getString(1);
					String buildDir = body.getString(2);
					
					if(! PropManager.getInstance().getStoreProperties().duplicatedService(serviceName))
						//등록되지 않은 서비스일 경우 예외처리
						throw new IllegalBodyException(serviceName + "은 존재하지 않는 서비스 명입니다.");
					
					Service service = StoreServiceManager.getInstance().getServices(serviceName);
					
					if(service == null)
						//해당 서비스가 service중이 아닐경우 예외처리
						throw new IllegalBodyException("해당 서비스는 서비스 중이 아닙니다.");
					
					
					if(! PropManager.getInstance().getStoreProperties().duplicateServiceStoreNameList(serviceName, storeName))
						//등록되지 않은 스토어일 경우 예외처리
						throw new IllegalBodyException(storeName + "은 존재하지 않는 스토어 명입니다.");
					
					Store store = service.getStore(storeName);
					
					if(store == null)
						//해당 서비스의 스토어가 service중이 아닐경우 예외처리
						throw new IllegalBodyException("해당 스토어는 서비스 중이 아닙니다.");
					
					File file = new File(buildDir);
					// Even a delete build requires the directory to be present on disk when the
					// request arrives.
					if(! file.exists() || ! file.isDirectory())
					{
						throw new IllegalBodyException("올바른 디렉토리가 아니거나 해당 디렉토리를 찾을 수 없습니다.");
					}
					
					// The WorkManager comes from the validated store, so a missing store has
					// already ended the request above.
					WorkManager manager = store.getWorkManager();
					
					// Delete builds share type 'M' and the name "Manual Build" with add builds, so
					// the two are told apart only by the message class registered.
					char workType = 'M';
					String workName = "Manual Build";
					// The start time is the moment of this request, in epoch milliseconds.
					long startTime = System.currentTimeMillis();
					int workID = manager.registWork(new FileDeleteBuildMsg(body), 
							serviceName,  storeName, workType, workName, startTime);
					
					// On success, the payload is an IntData work ID rather than text. Failure
					// replies carry StringData.
					response = new ResponseMsg(1, new IntData(workID));
				}catch(IllegalBodyException e){
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				}catch (Exception e) {
					systemLogger.error(e);
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				}
				finally{
					send(response);
				}
			}
		};
	}
	
	@Override
	public AbsDataFrame getInstance() {
		return new FileDeleteBuildNetMsg();
	}
	
}
