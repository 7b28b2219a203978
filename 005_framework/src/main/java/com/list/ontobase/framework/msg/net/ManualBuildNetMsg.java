/*
 * Queues a manual build of content supplied by the caller into one store. The runnable reads the
 * service name, store name, an integer type and an ArrayData content from body positions 0 to 3.
 * It checks the names, the type and the content, then registers a ManualBuildMsg with the store's
 * WorkManager. No reply is sent from here on success, because this message object itself is passed
 * into ManualBuildMsg; only failures are answered directly with code -1.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.msg.onto.ManualBuildMsg;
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
import com.list.ontobase.msg.message.primitive.ArrayData;
import com.list.ontobase.msg.message.primitive.StringData;

public class ManualBuildNetMsg extends NetMessage{

	public ManualBuildNetMsg() {}
	
	public MessageExecution getRunnable(){
		return new MessageExecution() {
			
			public void runnable() {
				ResponseMsg response = null;
				OntoLogger systemLogger = null;
				try{
					systemLogger = FileLogFactory.getInstance().getSystemLogger();
					String serviceName = body.getString(0);
					String storeName = body.getString(1);
					int type = body.getInt(2);
					// The cast runs before any validation, so a value at position 3 that is not an
					// ArrayData throws ClassCastException and is answered through the general
					// catch rather than as a body error.
					ArrayData content = (ArrayData) body.get(3);
					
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
					
					// type이 유효하지 않음
					if(type != 1 && type != 2)
						throw new IllegalBodyException("잘못된 실행 명령 타입입니다.");				
					// content 가 없음
					if(content == null || content.getValue().length==0)
						throw new IllegalBodyException("빌드할 내용이 없습니다.");
					
					//작업 등록				
					WorkManager manager = store.getWorkManager();
					//작업을 등록하고 
					char workType = 'M';
					String workName = "Manual Build";
					long startTime = System.currentTimeMillis();
					// The work ID returned by registWork is not kept; 'M' and the name label the
					// work entry, and startTime is the registration time in milliseconds.
					manager.registWork(new ManualBuildMsg(ManualBuildNetMsg.this, body), serviceName, storeName, workType, workName, startTime);
				}catch(IllegalBodyException e){
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
					// Each catch sends its own reply because there is no finally block, and the
					// success path sends nothing here.
					send(response);
				}catch(Exception e){
					systemLogger.error(e);
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
					send(response);
				}
				
			}
		};
	}

	public AbsDataFrame getInstance() {
		return new ManualBuildNetMsg();
	}

}
