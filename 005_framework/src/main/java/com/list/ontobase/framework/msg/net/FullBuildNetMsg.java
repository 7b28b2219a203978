/*
 * Handles a full-build request for one store. The service and store named in the body are checked
 * against configuration and the running instances. An optional pre-build command then runs, the
 * build is registered with the store's WorkManager, and the handler waits for its Boolean outcome
 * before running an optional post-build command. A response is always sent from the finally block:
 * code 1 with the work ID on success, or -1 with the exception message on any failure.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.common.util.ValueBlockingMap;
import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.msg.onto.FullBuildMsg;
import com.list.ontobase.framework.service.dispatcher.FutureMapResult;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.log.file.OntoLogger;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.service.store.WorkManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.BooleanData;
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.StringData;

public class FullBuildNetMsg extends NetMessage{

	@Override
	public MessageExecution getRunnable(){
		return new MessageExecution() {	
			@Override
			public void runnable() {
				ResponseMsg response = null;
				OntoLogger kLog = null;
				Service service = null;
				Store store = null;
				try{					
					kLog = FileLogFactory.getInstance().getSystemLogger();				
					// Body slot 0 holds the service name and slot 1 the store name.
					String serviceName = body.getString(0);
					String storeName = body.getString(1);
					
					// Each level is checked twice: the name must first pass the configuration
					// check, then a live instance must exist. Any miss throws
					// IllegalBodyException, and its message goes back to the client.
					if(!PropManager.getInstance().getStoreProperties().duplicatedService( serviceName )){
						throw new IllegalBodyException(serviceName+"은 존재하지 않는 서비스 명입니다.");
					}
					
					/**
					 * 서비스 및 스토어 유효성 체크
					 */
					service = StoreServiceManager.getInstance().getServices( serviceName );
					if( service == null ){
						throw new IllegalBodyException("해당 서비스는 서비스 중이 아닙니다.");
					}
					
					if(!PropManager.getInstance().getStoreProperties().duplicateServiceStoreNameList( serviceName, storeName )){
						throw new IllegalBodyException(storeName+"은 존재하지 않는 스토어 명입니다.");
					}
					
					store = service.getStore( storeName );
					if( store == null ){
						throw new IllegalBodyException("해당 스토어는 서비스 중이 아닙니다.");
					}
					
					Log klog = store.getLogInstance();
					klog.info("<Full Build - pre command>");
					// An empty or blank pre command is skipped. Any failure here is rethrown as a
					// generic OntoException, so the original cause is not in the response text and
					// the build is never registered.
					try {
						String cmd = store.getPreFullBuildCmd().trim();
						if( !cmd.equals("") ) runCommand(klog,cmd);
					}catch (Exception e) {
						throw new OntoException("Pre Processor 의 실행이 실패했습니다.");
					}

					
					WorkManager manager = store.getWorkManager();
					char wt = 'F';
					String objectName = "Full Build";
					long beginTime = System.currentTimeMillis();
								
					// The work type 'F', the label "Full Build" and the start time in milliseconds
					// are stored with the work entry.
					int workID = manager.registWork( new FullBuildMsg(body), serviceName, storeName, wt, objectName, beginTime );
					ValueBlockingMap<Long, AbsDataFrame> future = FutureMapResult.getInstance().getBlockingMap();
					// take is called with the work ID as the key, so this thread waits here until
					// a result frame for that work is present. The frame must be a BooleanData,
					// and false aborts before the post command runs.
					BooleanData bd = (BooleanData) future.take((long) workID);
					if( !bd.getValue() )
						throw new OntoException("Full Build 작업이 실패하여 post command Processor의 실행을 skip 합니다.");
					
					klog.info("<Full Build - post command start>");
					try {
						String cmd = store.getPostFullBuildCmd().trim();
						if( !cmd.equals("") ) runCommand(klog,cmd);
					}catch (Exception e) {
						throw new OntoException("post Processor 의 실행이 실패했습니다.");
					}
										
					// The success payload is the work ID issued by registWork above.
					response = new ResponseMsg(1, new IntData(workID));
				}catch(IllegalBodyException e){
					kLog.error(e);
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				}catch (Exception e) {
					kLog.error(e);
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				} finally {	
					send(response);			
				}					
			}
		};
	}
	/**
	 * Supplies a fresh instance for each incoming message of this type.
	 */
	@Override
	public AbsDataFrame getInstance() {
		return new FullBuildNetMsg();
	}
}
