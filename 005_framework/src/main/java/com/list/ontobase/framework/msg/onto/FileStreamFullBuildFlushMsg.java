/*
 * Completes a file-stream full build by flushing the store's BulkBuilder, which the start message
 * initialises and the parsing messages fill, and then reports the outcome. The body carries the
 * service name, store name, work ID and elapsed milliseconds so far. The work status is set to 'C'
 * before the flush and to 'S' or 'E' after it. When rows were added, a SynchronizeTotalMsg runs
 * inline. One ResponseMsg goes back over net: status 1 with the added count, or -1 with the
 * exception message.
 */
package com.list.ontobase.framework.msg.onto;

import com.list.ontobase.core.build.maker.BulkBuilder;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.service.store.WorkManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.StringData;

public class FileStreamFullBuildFlushMsg extends OntoMessage {
	
	/**
	 * Channel for the reply; it is null for instances built by the no-arg constructor.
	 */
	private NetMessage net;
	
	public FileStreamFullBuildFlushMsg(NetMessage net, MessageBody body) {
		super(body);
		this.net = net;
	}
	
	public FileStreamFullBuildFlushMsg() {
		super();
	}
	
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			
			// Elapsed milliseconds, seeded from body slot 3 and then increased by this flush's
			// duration; for example, 4000 passed in plus a 500 ms flush logs 4.5 seconds.
			private long time = 0;
			// Count sent in the success reply; it stays 0 until the flush and synchronize steps
			// have finished.
			private int count = 0;
			
			@Override
			public void runnable() {
				
				String serviceName = body.getString(0);
				String storeName = body.getString(1);
				int workID = body.getInt(2);
				time = body.getLong(3);
				
				Store store = StoreServiceManager.getInstance().getRunningServiceStore(serviceName).get(storeName);
				
				RepositoryService rep = store.getRepository();
				
				WorkManager manager = store.getWorkManager();
				
				Log logger = store.getLogInstance();
				
				boolean replied = false;
				
				try {
					
					long start = System.currentTimeMillis();
					
					// Records status 'C' for this work ID with no end time (-1) and zero counts
					// before anything is flushed.
					manager.updateWorkStatus(-1, 'C', 0, 0, 0, null, null, -1, workID);
					
					BulkBuilder builder = store.getBulkBuilder();
					
					builder.flush();
					
					// Read after flush so it reflects the rows just written.
					int addCount = builder.getCount();
					
					if (addCount > 0) { // 추가된 데이터가 있는 경우 동기화
						logger.info( "<File Stream Full Build - synchronize>");
						
						try {
							MessageBody sBody = new MessageBody(3);
							sBody.setString(0, serviceName);
							sBody.setString(1, storeName);
							sBody.setInt(2, workID);
							SynchronizeTotalMsg msg = new SynchronizeTotalMsg(sBody);
							msg.getRunnable().execute();
						}catch(Exception e) {
							logger.log(e);
						}
					}
					
					int totalCount = rep.getFactTripleCount();
					
					long end = System.currentTimeMillis();
					
					time += end - start;
					
					manager.updateWorkStatus(end, 'S', addCount, 0, totalCount, null, null, -1, workID);
					
					logger.info("▶----- File Stream Full Build Finish (" + serviceName + ":" + storeName + ") : " + ((float)time / 1000.0) + " seconds (total " + totalCount + ")");
					
					this.count = addCount;
				}catch(Exception e) {
					logger.log(e);
					long end = System.currentTimeMillis();
					// Shadows the count field; the error status passes the repository's current
					// fact triple count in both count positions, along with the exception text.
					int count = rep.getFactTripleCount();
					manager.updateWorkStatus(end, 'E', count, 0, count, e.toString(), null, -1, workID);
					
					// network sent
					ResponseMsg response = new ResponseMsg(-1, new StringData(e.getMessage()));
					net.send(response);
					// Set after the error reply so the finally block does not send a second reply.
					replied = true;
					
					// The finally block still runs after this return, but sends no success
					// response once the error response has gone out.
					return;
				}finally {
					
					// network sent
					if (!replied) {
						ResponseMsg response = new ResponseMsg(1, new IntData(count));
						net.send(response);
					}
				}
			}//runnable
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new FileStreamFullBuildFlushMsg();
	}
	
	/**
	 * Drops the reference to the network channel when the object is finalized.
	 */
	public void finalize() throws Throwable {
		super.finalize();
		net = null;
	}
}
