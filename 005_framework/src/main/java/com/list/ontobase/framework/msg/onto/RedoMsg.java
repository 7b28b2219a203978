/*
 * Rolls a store back to an earlier redo point, as a tracked work item of type 'R'. The runnable
 * fetches the redo logs for the given file date and redo ID. It restores every triple those logs
 * record as deleted and deletes every triple added from the first logged added ID onward, keeping
 * the index in step. It then flushes, truncates the consumed logs and triggers a redo
 * synchronization. The work manager gets a start status and then a final success or error status
 * with the counts.
 */
package com.list.ontobase.framework.msg.onto;

import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.repository.redo.RedoLog;
import com.list.ontobase.core.repository.redo.RedoLogService;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.service.store.Work;
import com.list.ontobase.framework.service.store.WorkManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;

public class RedoMsg extends OntoMessage implements Work{
	private int workID;

	public RedoMsg(MessageBody body) {
		super(body);
	}
	
	public RedoMsg() {
		
	}

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				// Body slots: 0 service name, 1 store name, 2 redo file date, 3 redo ID;
				// getRedoFileDate and getRedoID read the same slots.
				String serviceName = body.getString(0);
				String storeName = body.getString(1);
				String redoFileDate = body.getString(2);
				int redoID = body.getInt(3);
			
				Store store = StoreServiceManager.getInstance().getRunningServiceStore(serviceName).get(storeName);
				WorkManager manager = store.getWorkManager();
				PrefixMappingManager prefix = store.getPrefixMapping();
				RepositoryService rep = store.getRepository();
		    	IndexService index = store.getIndex();
		    	RedoLogService redoService = rep.getRedoLogService();
		    	Log logger = store.getLogInstance();
		    	
		    	logger.info("▶----- Redo Start ("+serviceName+":"+storeName+")");    		
				
				try {
					long start = System.currentTimeMillis();
					manager.updateWorkStatus(-1, 'C', 0,0,0,null,null,-1,getWorkID());
								
					logger.info("<Redo - redo>");
					RedoLog[] redologs = redoService.get(redoFileDate, redoID);
					int addCount = 0;
					int delCount = 0;
					// Logs are walked from last to first; each deleted ID is restored in the
					// repository before its NodeID is read back and reinserted into the index.
					for(int n = redologs.length-1; n >= 0; n--) {
						RedoLog redolog = redologs[n];
						int[] deleted = redolog.deletedID;
						if(deleted != null) {
							for(int i=0; i < deleted.length; i++) {
								int id = deleted[i];
								rep.restoreTriple(id);
								
								NodeID info = rep.getNodeIDInfo(id);
								index.insert(info);
								
								addCount++;
							}
						}
					}
					
					// A log that only deleted has no added IDs (-1); the first log that added gives
					// the start ID.
					int startID = -1;
					// Example: start IDs -1, 42, 57 give 42; if every log has -1, the delete loop
					// below starts past endID and removes nothing.
					for(int n = 0; startID < 0 && n < redologs.length; n++) startID = redologs[n].startAddedID;
					// The current last ID bounds the removal and is read before any triple is
					// deleted.
					int endID = rep.getFactTripleLastID();
					// Everything from that start ID to the current last ID was added after the
					// redo point and is removed.
					for(int i = (startID < 0 ? endID + 1 : startID); i <= endID; i++) {
						// The index entry is removed while the triple still exists, because its
						// NodeID is read from the repository. One removed by an earlier redo is gone.
						NodeID info = rep.getNodeIDInfo(i);
						if(info == null) continue;
						index.delete(info);
						rep.deleteTriple(i);
						delCount++;
					}
					
					logger.info("<Redo - flush>");
					prefix.flush();
					index.flush();
					rep.flush();
					// The consumed redo logs are truncated only once the flushes went through, so a
					// failing flush leaves them for another redo.
					redoService.truncate(redoFileDate, redoID);
					redoService.flush();
					
					logger.info("<Redo - synchronize>");
					try {
						MessageBody sBody = new MessageBody(5);
						sBody.setString(0, serviceName);
						sBody.setString(1, storeName);
						sBody.setString(2, redoFileDate);
						sBody.setInt(3, redoID);
						sBody.setInt(4, getWorkID());
						SynchronizeRedoMsg msg = new SynchronizeRedoMsg(sBody);
						MessageExecution run = msg.getRunnable();				
						run.execute();						
					} catch(Exception e) {
						logger.log(e);
					}
					
					int totalCount = rep.getFactTripleCount();
					long end = System.currentTimeMillis();
					// Synchronization failures are only logged, so the work still ends with status
					// 'S'.
					manager.updateWorkStatus(end, 'S', addCount,delCount,totalCount,null,null,-1,getWorkID());
					logger.info("▶----- Redo Finish ("+serviceName+":"+storeName+") : "+((float)(end-start)/1000.0)+" seconds ("+addCount+" added / "+delCount+" deleted => total "+totalCount+")");
				} catch(Exception e) {
					logger.log(e);
					long end = System.currentTimeMillis();
					int count = rep.getFactTripleCount();
					// The error status carries zero added and deleted counts, only the current
					// total.
					manager.updateWorkStatus(end, 'E', 0, 0, count, e.toString(), null,-1,getWorkID());
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new RedoMsg();
	}

	@Override
	public int getWorkID() {
		return workID;
	}

	@Override
	public void setWorkID(int id) {
		this.workID = id;
	}

	@Override
	public char getWorkType() {
		return 'R';
	}
	
	/**
	 * Reads the same body slot the runnable uses for the redo file date.
	 */
	public String getRedoFileDate() {
		return body.getString(2);
	}
	
	public int getRedoID() {
		return body.getInt(3);
	}
}
