/*
 * Runs either a text-search build or a reasoner pass on one store synchronously, inside the
 * request, and replies when it ends. After the service and store checks, the flag at body index 2
 * picks the work. "T" builds text search through a BulkBuilder and then refreshes the service's
 * search service, "R" runs the reasoner, and any other value is rejected with code -1. BulkBuilder
 * reports progress through MessageHandlerImpl. There is no finally block, so each branch calls
 * send itself.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.core.build.maker.BulkBuilder;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.framework.msg.NetMessage;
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

public class ReasonerTextSearchBuildNetMsg extends NetMessage {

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
					String workFlag = body.getString(2);
					// workName stays empty for the text build, so the success text is "Build
					// Success." for "T" and "Reasoner Build Success." for "R".
					String workName = "";
					
					if(!PropManager.getInstance().getStoreProperties().duplicatedService(serviceName))throw new IllegalBodyException(serviceName+"은 존재하지 않는 서비스 명입니다.");
					
					Service service = StoreServiceManager.getInstance().getServices(serviceName);
					if(service == null)throw new IllegalBodyException("해당 서비스는 서비스 중이 아닙니다.");
					
					if(!PropManager.getInstance().getStoreProperties().duplicateServiceStoreNameList(serviceName, storeName))throw new IllegalBodyException(storeName+"은 존재하지 않는 스토어 명입니다.");
					
					Store store = service.getStore(storeName);
					if(store == null)throw new IllegalBodyException("해당 스토어는 서비스 중이 아닙니다.");
					
					MessageHandler info = new MessageHandlerImpl();
					BulkBuilder bulkBuilder = new BulkBuilder(store, info);
					
					// The flag is compared exactly with equals, so lower-case "t" goes to the
					// rejection branch. A null flag throws on equals and is logged and answered
					// with -1.
					if(workFlag.equals("T") ){
						bulkBuilder.buildTextSearch();
						// The refresh runs only after buildTextSearch returns without throwing; if
						// the build throws, there is no refresh.
						service.getSearchService().refreshTextSearch();
					}else if(workFlag.equals("R")){
						workName = "Reasoner ";
						bulkBuilder.runReasoner();
					}else{
						response = new ResponseMsg(-1, new StringData("Work flag isn't correct! Check again."));
						send(response);
						// Returning here keeps the success reply below from being sent as a second
						// response.
						return;
					}
					
					response = new ResponseMsg(1, new StringData(workName+"Build Success."));
					
					send(response);
					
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
		return new ReasonerTextSearchBuildNetMsg();
	}
	
	/**
	 * This non-static inner class is the MessageHandler given to BulkBuilder. Info lines go to
	 * System.out and errors are printed as stack traces to System.err, so neither reaches the
	 * client or the system log.
	 */
	class MessageHandlerImpl implements MessageHandler{

		@Override
		public void info(String msg) {
			System.out.println(msg);
		}

		@Override
		public void error(Exception e) {
			e.printStackTrace();
		}
		
	}
}
