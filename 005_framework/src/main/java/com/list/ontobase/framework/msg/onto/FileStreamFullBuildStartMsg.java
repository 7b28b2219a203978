/*
 * Opens a file-stream full build. It looks up the store, logs the start, initialises the store's
 * BulkBuilder that the parsing and flush messages later fill and flush, and replies with status 1
 * and this message's work ID. As a Work of type 'F', it gets its ID through setWorkID. No work
 * status is updated here.
 */
package com.list.ontobase.framework.msg.onto;

import com.list.ontobase.core.build.maker.BulkBuilder;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.service.store.Work;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.IntData;

public class FileStreamFullBuildStartMsg extends OntoMessage implements Work{

	private NetMessage net;
	/**
	 * Holds 0 unless setWorkID is called before the runnable executes; it is the value sent back
	 * in the reply.
	 */
	private int workID;
	
	public FileStreamFullBuildStartMsg(NetMessage net, MessageBody body) {
		super(body);
		this.net = net;
	}
	
	public FileStreamFullBuildStartMsg() {
		super();
	}
	
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable()  {
				
				String serviceName = body.getString(0);
				String storeName = body.getString(1); 
				
				Store store = StoreServiceManager.getInstance().getRunningServiceStore(serviceName).get(storeName);
				
				Log logger = store.getLogInstance();
				
				logger.info("▶----- File Stream Full Build Start (" + serviceName + ":" + storeName + ")");
				
				BulkBuilder builder = store.getBulkBuilder();
				
				// Must come before any parsing message for this store, since parsing writes into
				// this same builder without initialising it.
				builder.init();
				
				ResponseMsg response = new ResponseMsg(1, new IntData(workID));//stream은 성공을 의미
				net.send(response);
			}//runnable
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new FileStreamFullBuildStartMsg();
	}
	
	public int getWorkID() {
		return workID;
	}
	public void setWorkID(int workID) {
		this.workID = workID;
	}
	
	/**
	 * Same type code as FullBuildMsg.
	 */
	public char getWorkType() {
		return 'F';
	}
	
	public void finalize() throws Throwable {
		super.finalize();
		net = null;
	}
}
