/*
 * Runs one incremental build of a single store as a tracked work item. The body names the service
 * in slot 0 and the store in slot 1. The runnable clears transformed documents, optionally
 * transforms, then runs DeleteBuildMsg and AddBuildMsg in that order and reads their counts back
 * from the bodies they leave behind. If either step changed data, it flushes prefix mapping, index
 * and repository, records a redo log and runs SynchronizePartMsg. Progress goes to the WorkManager
 * as 'C', then 'S' or 'E', and the outcome goes to the shared future map under the work ID.
 */
package com.list.ontobase.framework.msg.onto;

import com.list.ontobase.common.util.ValueBlockingMap;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.repository.redo.RedoLog;
import com.list.ontobase.core.repository.redo.RedoLogService;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.service.dispatcher.FutureMapResult;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.service.store.Work;
import com.list.ontobase.framework.service.store.WorkManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.primitive.BooleanData;
import com.list.ontobase.msg.message.primitive.IntArrayData;
import com.list.ontobase.msg.message.primitive.IntData;

/**
 * Incremental Build
 */
public class IncBuildMsg extends OntoMessage implements Work {

    /**
     * Key for both the work-status rows and the future-map entry; it stays 0 unless setWorkID is
     * called before the runnable executes.
     */
    private int workID;

    public IncBuildMsg(MessageBody body) {
        super(body);
    }

    public IncBuildMsg() {
    }

    @Override
    public MessageExecution getRunnable() {
        return new MessageExecution() {
            @SuppressWarnings("unchecked")
            public void runnable() {
                String serviceName = body.getString(0);
                String storeName = body.getString(1);

                Store store = StoreServiceManager.getInstance().getRunningServiceStore(serviceName).get(storeName);

                PrefixMappingManager prefix = store.getPrefixMapping();
                RepositoryService rep = store.getRepository();
                IndexService index = store.getIndex();
                RedoLogService redoService = rep.getRedoLogService();
                WorkManager manager = store.getWorkManager();
                Log logger = store.getLogInstance();
            
                // Build을 시작합니다.
                logger.info("▶----- Inc Build Start (" + serviceName + ":" + storeName + ")");
                // future map 구성 - 작업 결과값
                ValueBlockingMap<Long, AbsDataFrame> future = FutureMapResult.getInstance().getBlockingMap();   
                
                // Everything after this point is inside one try, so an exception from any sub-step
                // except synchronization ends the work as 'E' with a false result instead of
                // propagating.
                try {
                    // 시작 타임스탬프
                    long start = System.currentTimeMillis();
                    // Build 이력에 시작을 알립니다.
                    manager.updateWorkStatus(-1, 'C', 0, 0, 0, null, null, -1, getWorkID());
                    // Transform된 파일 삭제
                    logger.info("<Inc Build - clear dir>");
                    // Runs before the transform step, so the transform starts from an emptied
                    // directory.
                    store.clearDocDir();
                    // 트랜스폼 쓰레드 호출
                    if (store.getStoreProperty().getUseTrans()) {
                        logger.info("<Inc Build - transform>");
                        IncTransMsg transMsg = new IncTransMsg();
                        transMsg.setBody(body);
                        // The transform runs on this thread with the same body; IncTransMsg
                        // catches and logs its own exceptions, so a failed transform does not stop
                        // the build.
                        transMsg.getRunnable().execute();
                    } else {
                        logger.info("<Inc Build - transform - skip>");
                    }

                    // Set only when a sub-build actually touched triples; it decides whether
                    // anything is flushed, logged for redo or synchronized.
                    boolean change = false;
                    // redo 로그 만들기
                    RedoLog redolog = new RedoLog();
                    redolog.startTime = System.currentTimeMillis();
                    // 삭제 빌드를 수행합니다
                    logger.info("<Inc Build - delete build>");
                                         
                    MessageBody delbody = new MessageBody(2);
                    delbody.setString(0, serviceName);
                    delbody.setString(1, storeName);
                    DeleteBuildMsg delMsg = new DeleteBuildMsg(delbody);
                    // Executed in-line rather than dispatched, so the delete finishes before the
                    // add starts and its results are already in delMsg's body on the next line.
                    delMsg.getRunnable().execute();
                    
                    MessageBody delBody = delMsg.getBody();
                    // The delete step reports its count in slot 0 and, when positive, the deleted
                    // IDs as an int array in slot 1; a positive count with an empty array still
                    // counts as no change.
                    int delCount = ((IntData) delBody.get(0)).getValue();
                    if(delCount > 0){
                        IntArrayData result = (IntArrayData) delBody.get(1);
                        int [] v = result.getValue();
                        if(v.length > 0){
                            redolog.deletedID = v;
                            change = true;
                        }
                    }
                    
                    // 추가 빌드를 수행합니다
                    logger.info("<Inc Build - add build>");
                    MessageBody addbody = new MessageBody(2);
                    addbody.setString(0, serviceName);
                    addbody.setString(1, storeName);
                    AddBuildMsg addMsg = new AddBuildMsg(addbody);
                    addMsg.getRunnable().execute();
                    
                    MessageBody addBody = addMsg.getBody();
                    // The add step reports its count in slot 0 and, when positive, the first and
                    // last added IDs in slots 1 and 2. For example, count 3 with IDs 101 and 103
                    // records that range in the redo log.
                    int addCount = ((IntData)addBody.get(0)).getValue();
                    if(addCount > 0){
                    	redolog.startAddedID = ((IntData)addBody.get(1)).getValue();
                    	redolog.endAddedID = ((IntData)addBody.get(2)).getValue();
                    	change = true;
                    }
                    
                    // 업데이트가 되었다면
                    if (change) {
                    	
                        // 접두어 인덱싱 flush
                    	prefix.flush();
                        // 인덱싱을 flush합니다.
                        index.flush();
                        // 저장공간을 flush합니다.
                        rep.flush();
                        // Redo 로그를 update합니다.
                        logger.info("<Inc Build - redolog>");
                        // The end time is taken after the prefix, index and repository flushes, so
                        // the redo log's time span covers the build and the flushing.
                        redolog.endTime = System.currentTimeMillis();
                        // The synchronization body below reads redoFileDate and id from this log
                        // after this call has run.
                        redoService.add(redolog);
                        // Synchronize를 수행합니다.
                        logger.info("<Inc Build - synchronize>");
                        // A synchronization failure is only logged here; the build still records
                        // 'S' and puts a true result.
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
                    } else { // 업데이트가 안되었다면
                        logger.info("<Inc Build - not changed>");
                    }

                    // 트리플 총 개수
                    int totalCount = rep.getFactTripleCount();
                    // 종료 타임스탬프
                    long end = System.currentTimeMillis();
                    // Build 이력에 끝났음을 알립니다.
                    manager.updateWorkStatus(end, 'S', addCount, delCount, totalCount, null,
							redolog.redoFileDate, redolog.id, getWorkID());

                    // future에 값을 저장합니다 - 성공
                    future.put((long) getWorkID(), new BooleanData(true));

					// The duration is printed in seconds, so 2500 ms appears as 2.5.
					logger.info("▶----- Inc Build Finish (" + serviceName + ":" + storeName + ") : " + (float) (end - start) / 1000.0 +
							" seconds (" + addCount + " added / " + delCount + " deleted => total " + totalCount + ")");

                } catch (Exception e) {
                    // On failure the status row gets the exception text and the current triple
                    // count with zero add and delete counts, even if one sub-build had already
                    // finished.
                    logger.log(e);
                    long end = System.currentTimeMillis();
                    int count = rep.getFactTripleCount();
                    // Build 이력에 에러가 발생하였음을 알립니다.
                    manager.updateWorkStatus(end, 'E', 0, 0, count, e.toString(), null, -1, getWorkID());

                    // future에 값을 저장합니다 - 실패
                    future.put((long) getWorkID(), new BooleanData(false));
                }
            }
        };
    }

    /**
     * Returns a fresh instance with no body and work ID 0.
     */
    public AbsDataFrame getInstance() {
        return new IncBuildMsg();
    }

    public int getWorkID() {
        return workID;
    }

    public void setWorkID(int workID) {
        this.workID = workID;
    }

    /**
     * 'I' marks incremental builds; ManualSynchronizeMsg routes sync entries of this type to
     * partial synchronization.
     */
    public char getWorkType() {
        return 'I';
    }

}
