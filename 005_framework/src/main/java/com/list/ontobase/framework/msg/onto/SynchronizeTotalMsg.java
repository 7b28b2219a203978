/*
 * Runs a whole-store sync of one store to every configured clone server, then waits until each
 * clone has a result. The body gives the service name, store name and work ID. For each clone it
 * makes a key and checks whether the store exists there. Skipped clones get false stored under
 * their key in the FutureMapResult blocking map right away. Otherwise it resets the clone's sync
 * records and queues a SynchronizeTotalSendNetMsg that carries the key. The final loop takes every
 * key in clone order, so it blocks until a result has been put under each one.
 */
package com.list.ontobase.framework.msg.onto;

import com.list.ontobase.database.handler.StoreSyncDB;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.database.StoreAsyncDBManager;
import com.list.ontobase.framework.msg.net.SynchronizeTotalSendNetMsg;
import com.list.ontobase.framework.network.NetworkManager;
import com.list.ontobase.framework.service.dispatcher.DispatcherService;
import com.list.ontobase.framework.service.dispatcher.FutureMapResult;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.service.work.FileSendResultService;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.CloneProperty;
import com.list.ontobase.framework.util.IDMaker;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.framework.util.network.ServerUtil;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.primitive.BooleanData;
import com.list.ontobase.msg.message.primitive.LongData;

import java.sql.Connection;
import java.sql.SQLException;

public class SynchronizeTotalMsg extends OntoMessage {
	public SynchronizeTotalMsg(MessageBody body) {
		super(body);
	}
	public SynchronizeTotalMsg() {}
	
	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			
			public void runnable() {
				// The incoming body is read positionally: slot 0 is the service name, 1 the store
				// name and 2 the work ID.
				String serviceName = SynchronizeTotalMsg.this.body.getString(0);
				String storeName = SynchronizeTotalMsg.this.body.getString(1);
				int workID = SynchronizeTotalMsg.this.body.getInt(2);
				
				Store store = StoreServiceManager.getInstance().getRunningServiceStore(serviceName).get(storeName);
				Log logger = store.getLogInstance();
				logger.info("----- Synchronize Total Start ("+serviceName+":"+storeName+")");
				long startTime = System.currentTimeMillis();
				try {
					CloneProperty[] clones = PropManager.getInstance().getCloneProp().getCloneProperty();
					// Index i of this array matches clones[i], which is how the waiting loop pairs
					// each key with its clone. With no clones configured, nothing is sent and the
					// wait finishes at once.
					long[] forSyncTotalKey = new long[clones.length];
					for(int i=0;i<clones.length;i++){
						String remoteServerAlias = clones[i].getAlias();
						String remoteServerIp = clones[i].getIp();
						int remoteServerPort = clones[i].getPort();
						
						forSyncTotalKey[i] = IDMaker.newID();
						logger.info("<clone server:"+remoteServerIp+">");
							
							// The status character picks the path: '9' skips the clone and clears
							// its sync records, '0' skips it after the records are reset, and any
							// other value goes on to the send.
							char cloneStatus = ServerUtil.existStore(remoteServerAlias, serviceName, storeName);
							
							Connection conn = null;
							int syncDataID = -1;
							try {
								conn = ConnectionFactory.getConnection();
								if(cloneStatus == '9'){ //클론 서버에 스토어가 존재하지 않음
									
									// False is stored before the database work, so the waiting
									// loop never blocks on this clone even if the removal fails.
									FutureMapResult.getInstance().getBlockingMap().put(forSyncTotalKey[i], new BooleanData(false));
									logger.info("<"+serviceName+":"+storeName+">은 클론 서버에 존재하는 스토어가 아닙니다. ");
									//스토어 싱크 데이터베이스 안에 내용 삭제
									
									StoreSyncDB ssdb = new StoreSyncDB();
									ssdb.remove(conn, remoteServerAlias, serviceName, storeName);
									
									continue;
								}else{
							
									StoreSyncDB ssdb = new StoreSyncDB();
									// The whole store is sent, so the records of earlier syncs
									// that did not finish are dropped first.
									ssdb.remove(conn, remoteServerAlias, serviceName, storeName);
									//싱크 정보 등록
									syncDataID = StoreAsyncDBManager.create(conn, remoteServerAlias, serviceName, storeName, remoteServerIp, remoteServerPort, workID);
								}
							} catch (SQLException e) {
								logger.log(e);
								// The '9' branch has already put false under the key.
								if(conn != null && cloneStatus == '9')
									continue;
							} finally {
								// This runs before the continue in the '9' branch takes effect, so
								// the connection is released on every path.
								ConnectionFactory.release(conn);
							}
							
							if(cloneStatus == '0'){
								FutureMapResult.getInstance().getBlockingMap().put(forSyncTotalKey[i], new BooleanData(false));
								logger.info(ResourceBundleUtil.getMsg(remoteServerIp, remoteServerPort, 32511));
								continue;
							}else if(FileSendResultService.getInstance().getResult(remoteServerIp, remoteServerPort, serviceName, storeName)){
								
								logger.info(ResourceBundleUtil.getMsgPre("[ip:"+remoteServerIp+"][port:"+remoteServerPort+"][serviceName:"+serviceName+"][storeName:"+storeName+"]",null,32512));
								FutureMapResult.getInstance().getBlockingMap().put(forSyncTotalKey[i], new BooleanData(false));
								continue;
							}
							
							// 네트워크 서버가 종료되지 않은 상태일 경우에만 클라이언트 쓰레드를 처리한다. 
							if(NetworkManager.isNetworkServerRunning()){
								SynchronizeTotalSendNetMsg fileSendMsg = new SynchronizeTotalSendNetMsg();
								// Slot layout: 0 service, 1 store, 2 clone IP, 3 clone port, 4
								// sync data ID, 5 the wait key wrapped in LongData.
								MessageBody body = new MessageBody(6);
								body.setString(0, serviceName); 
								body.setString(1, storeName);
								body.setString(2, remoteServerIp); 
								body.setInt(3, remoteServerPort);
								body.setInt(4, syncDataID);
								body.set(5, new LongData(forSyncTotalKey[i]));
								fileSendMsg.setBody(body);
								// Queueing does not block, so the loop moves on to the next clone
								// while earlier sends are handled elsewhere.
								DispatcherService.getInstance().registerQueue(fileSendMsg);								
							}else{
								FutureMapResult.getInstance().getBlockingMap().remove(forSyncTotalKey[i]);
								// The OntoException is caught only at the outer catch. Any
								// remaining clones are not processed, the waiting loop is skipped,
								// and messages already queued for earlier clones stay queued.
								throw new OntoException(ResourceBundleUtil.getMsg(remoteServerIp, remoteServerPort, 32600));
							}
					}
					try {
						for(int i=0;i<forSyncTotalKey.length;i++){
							// Each take blocks until a value exists under that key, so the total
							// wait is about as long as the slowest clone.
							BooleanData result = (BooleanData) FutureMapResult.getInstance().getBlockingMap().take(forSyncTotalKey[i]);
							logger.info(new StringBuilder().append("key : 전송 완료 상태").append(result.getValue()).toString());
						}
						
					} catch (InterruptedException e) {
						// An interrupt ends the wait, and the remaining keys are not taken.
						logger.log(e);
					}
				
				} catch (OntoException e) {
					logger.log(e);
				}
				// This is elapsed milliseconds. For example, 2500 ms is logged as 2.5 seconds.
				long endTime = System.currentTimeMillis() - startTime;
				logger.info("----- Synchronize Total Finish ("+serviceName+":"+storeName+") : " + ((float)endTime/1000.0) +  " seconds");
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		// Returns a new instance with no body. runnable reads its arguments only from a body
		// passed to the other constructor.
		return new SynchronizeTotalMsg();
	}

}
