/*
 * A message that is also a scheduled work item of type 'I'. When run, it only looks up the running
 * store named by body slots 0 and 1 and writes a start line to that store's log. The work ID is a
 * plain field, set through setWorkID and returned unchanged by getWorkID.
 */
package com.list.ontobase.framework.msg.onto;

import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.service.store.Work;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;

public class ClientReqIncExecMsg extends OntoMessage implements Work {
	
	/** Work의 work ID */
	private int workID;
	
	public ClientReqIncExecMsg(MessageBody body) {
		super(body);
	}
	
	public ClientReqIncExecMsg() {
		super();
	}
	
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			
			public void runnable() {
				// Body slot 0 holds the service name and slot 1 holds the store name.
				String serviceName = body.getString(0);
				String storeName = body.getString(1);
				Store store = StoreServiceManager.getInstance().getRunningServiceStore(serviceName).get(storeName);
				Log logger = store.getLogInstance();
				logger.info("▶----- Client Request Schedule Start ("+serviceName+":"+storeName+")");
			}
		};
	}
	
	public AbsDataFrame getInstance() {
		return new ClientReqIncExecMsg();
	}
	
	public int getWorkID() {
		return workID;
	}
	
	public void setWorkID(int workID)	{
		this.workID = workID;
	}
	
	/**
	 * 작업 유형을 반환한다.<br>
	 * 
	 * @return 작업 유형
	 * 
	 */
	public char getWorkType() {
		// A fixed type code; the two file build messages return 'M' instead.
		return 'I';
	}
}
