/*
 * Answers whether a store name is configured under a given service, replying code 1 with a
 * BooleanData result. Any exception gives code -1 with its message.
 */
package com.list.ontobase.framework.service.manager.msg;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.BooleanData;

/**
 * Store이 존재하는지 여부를 확인해 주는 메시지
 *
 */
public class GetStoreInfoMessage extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			
			@Override
			public void runnable() {
				try{
					// The body holds the service name at 0 and the store name at 1.
					String serviceName=getBody().getString(0);
					String storeName=getBody().getString(1);
					boolean existStore=false;
					String[] storeNameList=PropManager.getInstance().getStoreProperties().getStoreNameList(serviceName);
					for(int idx=0;idx<storeNameList.length;idx++){
						// Only the requested name is trimmed, and case is ignored. For example, "
						// Main " matches a configured "main" but not a configured " main".
						if(storeName.trim().equalsIgnoreCase(storeNameList[idx])){
							existStore=true;
							break;
						}
					}
					// A service with no stores leaves the loop unentered and answers false.
					send(new ResponseMsg(1,new BooleanData(existStore)));
				}catch(Exception e){
					FileLogFactory.getInstance().getSystemLogger()
					.error(e.getMessage(),e);
					send(new ResponseMsg( -1, e.getMessage()));
					
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new GetStoreInfoMessage();
	}

}
