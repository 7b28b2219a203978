/*
 * Compacts a store's repository by rebuilding it without deleted triples, then rebuilds its index
 * and inferences, as a tracked work item of type 'P'. The runnable finds the store from the body's
 * service and store names and records a start status. Only when deleted triples exist does it copy
 * the repository directory aside, clear the store and re-add every surviving triple from the copy.
 * It then reindexes, reruns reasoning and triggers a total synchronization, and ends with a final
 * status that carries the counts.
 */
package com.list.ontobase.framework.msg.onto;

import com.hp.hpl.jena.graph.Triple;
import com.list.ontobase.common.util.FileUtil;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.build.DatatypeManagerFile;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.service.store.Work;
import com.list.ontobase.framework.service.store.WorkManager;
import com.list.ontobase.framework.setting.bind.StoreProperty;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;

import java.io.File;

public class PackingMsg extends OntoMessage implements Work {
	/**
	 * Work ID set through setWorkID; every status update and the synchronize message carry it.
	 */
	private int workID;

	public PackingMsg(MessageBody body) {
		super(body);
	}
	
	public PackingMsg() {
		
	}

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				String serviceName = body.getString(0);
				String storeName = body.getString(1);
				
				Store store = StoreServiceManager.getInstance().getRunningServiceStore(serviceName).get(storeName);
				WorkManager manager = store.getWorkManager();
				RepositoryService rep = store.getRepository();
		    	IndexService index = store.getIndex();
		    	Log logger = store.getLogInstance();
		    	
		    	logger.info("▶----- Packing Start ("+serviceName+":"+storeName+")");    	
			
				try {
					long start = System.currentTimeMillis();
					// Marks the work as started; the end time stays -1 until a final 'S' or 'E'
					// update.
					manager.updateWorkStatus(-1, 'C', 0,0,0,null,null,-1,getWorkID());
					int addCount = 0;
					
					int oldTotalCount = rep.getFactTripleCount();	
					// With no deleted triples there is nothing to compact, so the whole rebuild is
					// skipped and addCount stays 0.
					if(rep.getFactTripleDeleteCount() > 0) {
						
						logger.info("<Packing - copy repository>");
						String repDir = store.getRepositoryPath();
						File repFile = new File(repDir);
						// The directory is listed before the temp subdirectory is created, so a
						// newly created temp directory is not part of the copy.
						File[] files = repFile.listFiles();
						
						String tempDir = repDir +File.separator+"temp";
						File tempFile = new File(tempDir);
						tempFile.mkdir();
						// Empties a temp directory left from an earlier run so it holds only the
						// files copied now.
						FileUtil.deleteFiles(tempFile);
						
						// Flushes pending writes so the copied files hold the repository's current
						// state.
						rep.flush();
						for(int i=0;i < files.length; i++) {
							File file = files[i];
							if(file.isFile())
								FileUtil.copyFile(file, new File(tempDir+File.separator+file.getName()));
							else
								FileUtil.copyDir(file, new File(tempDir+File.separator+file.getName()));
						}
						
						store.clear();
						// Fetched again after clearing so the rest of the rebuild writes to the
						// store's current repository and index, not the ones held before.
						rep = store.getRepository();
						index		 	= store.getIndex();
						
						logger.info("<Packing - packing repository>");
				
						StoreProperty prop = store.getStoreProperty();
						int divSize				= prop.getDivisionSizeInt();
						int countPerSegment = prop.getRep_countPerSegmentInt();
						long cacheSize			= prop.getRep_cacheSizeLong();
						int treeNodeSize		= prop.getRep_nodeSizeInt();
						
						PrefixMappingManager oldPrefix = new PrefixMappingManager(false, tempDir+File.separator+storeName, divSize);
						DatatypeManager oldDm = new DatatypeManager(new DatatypeManagerFile(false, tempDir+File.separator+storeName, divSize));
		
						// Opens the copied files under temp/storeName with the same division,
						// segment, cache and node sizes as the live store.
						RepositoryService oldRep = new RepositoryService(false, tempDir+File.separator+storeName, divSize, countPerSegment, cacheSize, treeNodeSize, oldPrefix, oldDm, false);
						
						int oldRepLastID = oldRep.getFactTripleLastID();
						// Walks every ID of the copy; deleted ones return null and are skipped, so
						// only live triples are re-added. Example: last ID 5 with IDs 2 and 4
						// deleted gives 3 added triples.
						for(int i = 1; i <= oldRepLastID; i++) {
							Triple triple = oldRep.getTriple(i);
							if(triple != null) {
								rep.addTriple(false, triple);
								addCount = rep.getFactTripleCount();
								// addCount is the repository's fact count after each add, so
								// progress is logged each time that count reaches a multiple of
								// 10000.
								if(addCount % 10000 == 0)
									logger.info(String.valueOf(addCount));
							}
						}
						
						logger.info("count : "+addCount);
						
						rep.flush();
				    	oldPrefix.close();
				    	oldRep.close();
				    	
				    	FileUtil.delete(tempFile);
				    	
						logger.info("<Packing - make index>");
						
						int repLastID = rep.getFactTripleLastID();
						// Reinserts each live triple's NodeID into the index; here progress is
						// logged by ID, not by count.
						for(int i = 1; i <= repLastID; i++) {
							NodeID info = rep.getNodeIDInfo(i);
							if(info != null)
								index.insert(info);					
							if(i % 10000 == 0)
								logger.info(String.valueOf(i));
						}
						
						// The cleared store holds its axioms again; inferences are derived anew.
						logger.info("inferred...");
						store.getReasoner().bulkReasoning();
						store.getReasoner().flush();
						
						index.flush();
				    	
						logger.info("<Packing - synchronize>");
						
						// A failing synchronization is only logged; the packing is still recorded
						// as successful.
						try {
							MessageBody sBody = new MessageBody(3);
							sBody.setString(0, serviceName);
							sBody.setString(1, storeName);
							sBody.setInt(2, getWorkID());
							SynchronizeTotalMsg msg = new SynchronizeTotalMsg(sBody);
							MessageExecution run = msg.getRunnable();				
							run.execute();						
						} catch(Exception e) {
							logger.log(e);
						}
			    	
					} else {
						logger.info("Packing 작업이 필요하지 않습니다. 이미 최적화된 상태입니다.");
					}
					
					int totalCount = rep.getFactTripleCount();
					long end = System.currentTimeMillis();
					manager.updateWorkStatus(end, 'S', addCount,0,totalCount,null,null,-1,getWorkID());
					// Both logged numbers are fact counts, taken before and after packing.
					logger.info("▶----- Packing Finish ("+serviceName+":"+storeName+") : "+((float)(end-start)/1000.0)+" seconds (last id "+oldTotalCount+" => "+totalCount+")");
				} catch(Exception e) {
					logger.log(e);
					long end = System.currentTimeMillis();
					// After a clear this reads the new repository, so the error status reports the
					// triples rebuilt so far.
					int count = rep.getFactTripleCount();
					manager.updateWorkStatus(end, 'E', count, 0, count, e.toString(),null,-1,getWorkID());
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new PackingMsg();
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
		return 'P';
	}
}
