/*
 * Applies a client-supplied list of triples to one store as a tracked work item and answers the
 * client over a NetMessage. Body slots hold the service (0), the store (1), the operation type (2,
 * where 1 adds and 2 deletes) and the triples as an ArrayData of TripleData (3). The runnable
 * feeds each triple to the store's add or delete builder. When anything changed, it records a redo
 * log, flushes prefix mapping, index and repository and runs SynchronizePartMsg, then reports 'S'
 * or 'E' to the WorkManager. Exactly one reply is sent: the affected count on success or the error
 * message on failure.
 */
package com.list.ontobase.framework.msg.onto;

import com.hp.hpl.jena.graph.Triple;
import com.list.ontobase.core.build.maker.AddBuilder;
import com.list.ontobase.core.build.maker.DeleteBuilder;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.repository.redo.RedoLog;
import com.list.ontobase.core.repository.redo.RedoLogService;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.service.store.Work;
import com.list.ontobase.framework.service.store.WorkManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.ArrayData;
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.message.query.TripleData;

/**
 * Manual Build
 */
public class ManualBuildMsg extends OntoMessage implements Work {

    /**
     * Connection the reply is sent on; it is set by the two-argument constructor and cleared in
     * finalize.
     */
    private NetMessage net;

    private int workID;

    public ManualBuildMsg(NetMessage net, MessageBody body) {
        super(body);
        this.net = net;
    }

    public ManualBuildMsg() {
    }

    @Override
    public MessageExecution getRunnable() {
        return new MessageExecution() {
        	// Reply count, held on the execution object so the finally block can read it; it stays
        	// 0 for a type other than 1 or 2.
        	private int count = 0;
            public void runnable() {
                String serviceName = body.getString(0);
                String storeName = body.getString(1);
                // ADD / DELETE
                int type = body.getInt(2);
                ArrayData content = (ArrayData) body.get(3);

                // The service is used only to refresh its text search after the builder runs.
                Service service = StoreServiceManager.getInstance().getServices(serviceName);
                Store store = StoreServiceManager.getInstance()
                        .getRunningServiceStore(serviceName).get(storeName);

                PrefixMappingManager prefix = store.getPrefixMapping();
                RepositoryService rep = store.getRepository();
                IndexService index = store.getIndex();
                RedoLogService redoService = rep.getRedoLogService();
                WorkManager manager = store.getWorkManager();
                Log logger = store.getLogInstance(); 
            
                logger.info("▶----- Manual Build Start (" + serviceName + ":" + storeName + ")");
                // 실패 응답을 보낸 뒤에는 성공 응답을 보내지 않음
                boolean failed = false;
                try {
                    long start = System.currentTimeMillis();
                    manager.updateWorkStatus(-1, 'C', 0, 0, 0, null, null, -1, getWorkID());

                    // Redo 로그를 만듭니다.
                    RedoLog redolog = new RedoLog();
                    redolog.startTime = System.currentTimeMillis();
                    logger.info("<Manual Build - build>");
                    
                    int addCount = 0;
                    int delCount = 0;
                    
                    // add
                    if (type == 1) { 
                    	AddBuilder builder = store.getAddBuilder();

                        AbsDataFrame[] value = content.getValue();
                        for (int i = 0; i < value.length; i++) {
                            Triple t = ((TripleData) value[i]).getValue();
                            builder.add(t);
                        }
                        
                        // The added range is taken as the last addCount IDs ending at the
                        // repository's last fact ID, read before the builder is flushed. For
                        // example, last 10 and count 3 give IDs 8 to 10.
                        addCount = builder.getCount();
                		int last = rep.getFactTripleLastID();
                		redolog.startAddedID = last-addCount+1;
                		redolog.endAddedID = last;
                		
                        builder.flush();
                        
                    } else if (type == 2){ 	// delete
                    	DeleteBuilder builder = store.getDeleteBuilder();
                    	
                        AbsDataFrame[] value = content.getValue();
                        for (int i = 0; i < value.length; i++) {
                            Triple t = ((TripleData) value[i]).getValue();
                            builder.add(t);
                        }
                        
                        delCount = builder.getCount();
                        // The count and the deleted IDs are read from the builder before its
                        // flush.
                        redolog.deletedID = builder.getDeleteID();
                        
                        builder.flush();
                    }
                    
                    // Text search is refreshed for every request, including one that changed
                    // nothing.
                    service.getSearchService().refreshTextSearch();
                    
                    redolog.endTime = System.currentTimeMillis();
                    
                    // Redo logging, flushing and synchronization happen only when at least one
                    // triple was added or deleted; here the redo log is added before the three
                    // flushes.
                    if(addCount > 0 || delCount > 0){
	                    logger.info("<Manual Build - redolog>");
	                    redoService.add(redolog);
		                
	                    // 접두어 색인을 flush 합니다.
		                prefix.flush();
	                    // 색인을 flush 합니다.
	                    index.flush();
	                    // 저장공간을 flush 합니다.
	                    rep.flush();
                    
	                    logger.info("<Manual Build - synchronize>");
	                    
	                    // A synchronization failure is logged but does not fail the build, so the
	                    // client still gets a success reply.
	                    try {
	                        MessageBody sBody = new MessageBody(5);
	                        sBody.setString(0, serviceName);
	                        sBody.setString(1, storeName);
	                        sBody.setInt(2, getWorkID());
	                        sBody.setString(3, redolog.redoFileDate);
	                        sBody.setInt(4, redolog.id);
	                        SynchronizePartMsg msg = new SynchronizePartMsg(sBody);
	                        msg.getRunnable().execute();
	                    } catch (Exception e) {
	                        logger.log(e);
	                    }
                    
                    } else {
                        logger.info("<Manual Build - not changed>");
                    }
                    
                    // 트리플 총 개수
                    int totalCount = rep.getFactTripleCount();

                    // 종료 타임스탬프
                    long end = System.currentTimeMillis();
                    manager.updateWorkStatus(end, 'S', addCount, delCount,
							totalCount, null, redolog.redoFileDate, redolog.id, getWorkID());

					logger.info("▶----- Manual Build Finish (" + serviceName + ":" + storeName + ") : " + (float) (end - start) / 1000.0 +
							" seconds (" + addCount + " added / " + delCount + " deleted => total " + totalCount + ")");

                    // Only the count for the requested operation is returned to the client.
                    if(type == 1)
                    	count = addCount;
                    else if(type == 2)
                    	count = delCount;
                    
                } catch (Exception e) {
                    logger.log(e);
                    long end = System.currentTimeMillis();
                    // This local count is the store's total triple count for the error status row,
                    // and it hides the reply count field inside this block.
                    int count = rep.getFactTripleCount();
                    manager.updateWorkStatus(end, 'E', 0, 0, count, e.toString(), null, -1, getWorkID());

                    ResponseMsg response = new ResponseMsg(-1, new StringData(
                            e.getMessage()));

                    net.send(response);
                    failed = true;

                    // Returning here still runs the finally block, which is why failed is set
                    // first: it prevents a second, success reply.
                    return;
                }finally{
                	// 응답
                    if (!failed) {
                        // For example, adding 5 triples replies with code 1 and value 5.
                        ResponseMsg response = new ResponseMsg(1, new IntData(count));
                        net.send(response);
                    }
                }
            }
        };
    }

    /**
     * Returns a new instance with no body, no connection and work ID 0.
     */
    public AbsDataFrame getInstance() {
        return new ManualBuildMsg();
    }

    public int getWorkID() {
        return workID;
    }

    public void setWorkID(int workID) {
        this.workID = workID;
    }

    /**
     * 'M' marks manual builds; ManualSynchronizeMsg sends these entries as partial
     * synchronization.
     */
    public char getWorkType() {
        return 'M';
    }

    /**
     * Drops the connection reference when the object is finalized.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        net = null;
    }

}
