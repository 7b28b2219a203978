/*
 * Replays the pending synchronization entries of one store toward its peers as a tracked work
 * item. The body gives the server (0), service (1) and store (2). The runnable reads the entry
 * list from the database, then handles each entry in list order: it builds a send message by work
 * type, registers it with the DispatcherService and waits on the shared future map for the result
 * under a fresh key. A false result stops the loop and marks the work 'E', while finishing the
 * list marks it 'S', so entries go out strictly one at a time.
 */
package com.list.ontobase.framework.msg.onto;

import com.list.ontobase.common.util.ValueBlockingMap;
import com.list.ontobase.database.entity.StoreSync;
import com.list.ontobase.database.handler.StoreSyncDB;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.msg.net.SynchronizePartSendNetMsg;
import com.list.ontobase.framework.msg.net.SynchronizeRedoSendNetMsg;
import com.list.ontobase.framework.msg.net.SynchronizeTotalSendNetMsg;
import com.list.ontobase.framework.service.dispatcher.DispatcherService;
import com.list.ontobase.framework.service.dispatcher.FutureMapResult;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.service.store.Work;
import com.list.ontobase.framework.service.store.WorkManager;
import com.list.ontobase.framework.util.IDMaker;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.primitive.BooleanData;

import java.sql.Connection;

/**
 * Manual Synchronize
 */
public class ManualSynchronizeMsg extends OntoMessage implements Work {

    /**
     * Work-status key; it defaults to 0 unless set before execution.
     */
    private int workID;

    public ManualSynchronizeMsg(MessageBody body) {
        super(body);
    }

    public ManualSynchronizeMsg() {
    }

    @Override
    public MessageExecution getRunnable() {
        return new MessageExecution() {
            public void runnable() {
            	// Unlike the build messages, slot 0 here holds the server name, and the service
            	// and store move to slots 1 and 2.
            	final String serverName = body.getString(0);
                final String serviceName = body.getString(1);
                final String storeName = body.getString(2);

                Store store = StoreServiceManager.getInstance().getRunningServiceStore(serviceName).get(storeName);
                Log logger = store.getLogInstance();
                WorkManager manager = store.getWorkManager();
            
                // Synchronize를 시작합니다.
                logger.info("▶----- Manual Synchronize Start (" + serviceName + ":" + storeName + ")");
                
                final long start = System.currentTimeMillis();
                Connection conn = null;
                StoreSyncDB syncDB = new StoreSyncDB();
                
                try {
                    manager.updateWorkStatus(-1, 'C', 0, 0, 0, null, null, -1, getWorkID());

                    StoreSync[] syncList = null;
                    
                    // The connection is used only to read the list and is released in the inner
                    // finally before any message is sent, so no connection is held while waiting
                    // on results.
                    conn = ConnectionFactory.getConnection();
                    try{
                    	// 동기화 내역을 읽어옵니다.
                    	syncList = syncDB.getSyncStoreList(conn, serverName, serviceName, storeName);
                    	logger.info("syncList.length : " + syncList.length);
                    } finally{
                    	ConnectionFactory.release(conn);
                    }

                    
                    
                    // DB가 정상이나 데이터가 없다면 kill 을 시킴
                    if (syncList == null)
        				throw new OntoException("[" + serverName + "," + serviceName + "," + storeName + "] 동기화 테이블에서 데이터를 읽어오는 중에 오류가 발생했습니다.");
                    
                    // 순서대로 처리함
                    for(int idx = 0 ; idx < syncList.length; idx ++){

                    	// Each entry supplies its sync and redo IDs, the peer's IP and port, its
                    	// work type and, for partial and redo types, the redo file date.
                    	int sync_id = syncList[idx].getSync_id();
                    	int redo_id = syncList[idx].getRedo_id();
                    	String ip = syncList[idx].getServerIP();
                    	int port = syncList[idx].getServerPort();
                    	
                    	// 동기화 처리
                    	char work_type = syncList[idx].getWorkType();
                    	
	                    // 동기화를 처리 한다.
                    	long key = IDMaker.newID();
                    	
	                    // A new key is made for each entry and placed in the last body slot, so
	                    // the result for that entry can be matched in the future map.
	                    logger.info("key : " + key);
	                    logger.info("sync_id : " + sync_id);
	                    logger.info("work_type : " + work_type);
	                    
	                    // Types 'F' and 'P' get a total send; 'I' and 'M', the work types of
	                    // IncBuildMsg and ManualBuildMsg, get a partial send with redo file date
	                    // and redo ID; 'R' gets a redo send.
	                    switch (work_type) {
	                        case 'F':
	                        case 'P':
	
	                            // Total sends carry six slots: service, store, peer IP, port, sync
	                            // ID and key, with no redo data.
	                            MessageBody fullBody = new MessageBody(6);
	                            fullBody.setString(0, serviceName);
	                            fullBody.setString(1, storeName);
	                            fullBody.setString(2,ip);
	                            fullBody.setInt(3,port);
	                            fullBody.setInt(4,sync_id);
	                            fullBody.setLong(5,key);
	                            // 전송
	                            SynchronizeTotalSendNetMsg totalSendNetMsg = new SynchronizeTotalSendNetMsg();
	                            totalSendNetMsg.setBody(fullBody);
	                            // DispatcherService에 등록
	                            DispatcherService.getInstance().registerQueue(totalSendNetMsg);
	                            break;
	                        case 'I':
	                        case 'M':
	                        	
	                        	// Partial sends add the redo file date and redo ID in slots 4 and
	                        	// 5, which moves the sync ID and key to slots 6 and 7.
	                        	String redoFileDate = syncList[idx].getRedoFileDate();
	                            // 증분 이력을 전송합니다.
	                            MessageBody partBody = new MessageBody(8);
	                            partBody.setString(0, serviceName);
	                            partBody.setString(1, storeName);
	                            partBody.setString(2,ip);
	                            partBody.setInt(3,port);
	                            partBody.setString(4,redoFileDate);
	                            partBody.setInt(5,redo_id);
	                            partBody.setInt(6,sync_id);
	                            partBody.setLong(7,key);
	                            // 전송
	                            SynchronizePartSendNetMsg partSendNetMsg = new SynchronizePartSendNetMsg();
	                            partSendNetMsg.setBody(partBody);
	                            // DispatcherService에 등록
	                            DispatcherService.getInstance().registerQueue(partSendNetMsg);	
	                            break;
	                        case 'R':
	                            // Uses the same eight-slot layout as the partial send; only the
	                            // message class differs.
	                            MessageBody redoBody = new MessageBody(8);
	                            
	                        	String redoFileDate2 = syncList[idx].getRedoFileDate();
	                            redoBody.setString(0, serviceName);
	                            redoBody.setString(1, storeName);
	                            redoBody.setString(2,ip);
	                            redoBody.setInt(3,port);
	                            redoBody.setString(4,redoFileDate2);
	                            redoBody.setInt(5,redo_id);
	                            redoBody.setInt(6,sync_id);
	                            redoBody.setLong(7,key);
	                            // 전송
	                            SynchronizeRedoSendNetMsg redoSendNetMsg = new SynchronizeRedoSendNetMsg();
	                            redoSendNetMsg.setBody(redoBody);
	                            // DispatcherService에 등록
	                            DispatcherService.getInstance().registerQueue(redoSendNetMsg);
	                            break;	
	                    }
	                    
	                    // ===== 작업 결과값 처리 =====
	                    // future map 구성 - 결과값 확인
	                    ValueBlockingMap<Long, AbsDataFrame> future = FutureMapResult.getInstance().getBlockingMap();  	                    
	                    // Waits here for the result stored under this entry's key, so the next
	                    // entry is not dispatched before this one has answered.
	                    BooleanData result = (BooleanData)future.take(key);
	                    
	                    logger.info(key + " 퓨처에서 가져온다. " + result.getValue());
	                    
	                    // A false result throws, which skips the remaining entries and lands in
	                    // the catch with status 'E'; this method does nothing to undo entries
	                    // already sent.
	                    if(!result.getValue()){
	                    	throw new OntoException(new StringBuilder("<").append(syncList[idx].getWorkType()).append(">의 동기화 작업중에 오류가 발생했습니다. ").toString());
	                    }                    	
                    }       
                    
                    // 끝났음을 알립니다.
                    manager.updateWorkStatus(System.currentTimeMillis(), 'S', 0, 0, 0, null, null, -1, getWorkID());
                    
                    // The logged duration is in seconds, so 1200 ms prints as 1.2.
                    long end = System.currentTimeMillis();
                    logger.info("▶----- Manual Synchronize Finish (" + serviceName + ":" + storeName + ") : " + (float)(end - start) / 1000.0 + " seconds");
                } catch (Exception e) {
                    // Any failure, whether a database read error or a failed entry, is logged and
                    // recorded as 'E' with the exception text, and nothing is rethrown.
                    logger.log(e);
                    manager.updateWorkStatus(System.currentTimeMillis(), 'E', 0, 0, 0, e.toString(), null, -1, getWorkID());
                }
            }
        };
    }

    /**
     * Returns a new instance with no body and work ID 0.
     */
    public AbsDataFrame getInstance() {
        return new ManualSynchronizeMsg();
    }

    public int getWorkID() {
        return workID;
    }

    public void setWorkID(int workID) {
        this.workID = workID;
    }

    /**
     * 'S' marks manual synchronization in the work status.
     */
    public char getWorkType() {
        return 'S';
    }

}
