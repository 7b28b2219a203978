/*
 * Clears all data of one store on request and reports the outcome to the client. The runnable
 * resolves the service and store from body positions 0 and 1 with the usual checks, first the
 * configured name and then the live object. It then calls store.clear(), logs the service:store
 * pair to the store's log and replies with code 1.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.log.file.OntoLogger;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;

public class InitializeStoreNetMsg extends NetMessage{
	
	public InitializeStoreNetMsg() {}
	
	public MessageExecution getRunnable(){
		return new MessageExecution() {			
			public void runnable() {
				ResponseMsg response = null;
				OntoLogger systemLogger = null;
				// Declared outside the try so that the finally block can tell whether both objects
				// were resolved.
				Service service = null;
				Store store = null;
				try{
					systemLogger = FileLogFactory.getInstance().getSystemLogger();
					String serviceName = body.getString(0);
					String storeName = body.getString(1);
					
					// 서비스 이름이 존재하지 않음
					if(!PropManager.getInstance().getStoreProperties().duplicatedService(serviceName))
						throw new IllegalBodyException(serviceName + "은 존재하지 않는 서비스 명입니다.");
					
					// 해당 서비스 객체 가져오기
					service = StoreServiceManager.getInstance().getServices(serviceName);
					if(service == null)
						throw new IllegalBodyException("해당 서비스는 서비스 중이 아닙니다.");
					// 스토어 이름이 존재하지 않음
					if(!PropManager.getInstance().getStoreProperties().duplicateServiceStoreNameList(serviceName,storeName))
						throw new IllegalBodyException(storeName + "은 존재하지 않는 스토어 명입니다.");
					//해당 스토어 객체 가져오기
					store = service.getStore(storeName);
					if(store == null)
						throw new IllegalBodyException("해당 스토어는 서비스 중이 아닙니다.");
					//로그 객체 가져오기
					Log logger = store.getLogInstance();
					//store 초기화
					store.clear();
					logger.info(new StringBuilder("<Initialize Store : (").append(serviceName).append(":")
					.append(storeName).append(")>").toString());
					
					response = new ResponseMsg(1,new StringData("스토어가 초기화되었습니다."));
				}catch(IllegalBodyException e){
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				}catch(Exception e){
					systemLogger.error(e);
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				}finally{
					// Runs after a success and after a failed clear alike: whenever both objects
					// were resolved, the store's search stop flag is set back to false before the
					// reply goes out. If validation failed earlier, one of them is null and the
					// flag is left as it was.
					if(service != null && store != null)
						service.setSearchServiceStopFlag(store, false);
					send(response);
				}
				
			}
		};
	}

	public AbsDataFrame getInstance() {
		return new InitializeStoreNetMsg();
	}

}
