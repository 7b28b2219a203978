/*
 * Fans a partial store synchronization out to every clone server in the clone properties and waits
 * for one boolean outcome per server. For each server it allocates a future key, checks whether
 * the service and store exist there, and records the attempt through StoreSyncDB and
 * StoreAsyncDBManager. It then either puts false under the key at once or queues a
 * SynchronizePartSendNetMsg carrying the key. After the loop it takes every key from the shared
 * FutureMapResult blocking map in order, so the run finishes only once each server has an outcome.
 * If the local network server is not running, it throws, stops handling servers and skips the
 * wait.
 */
package com.list.ontobase.framework.msg.onto;

import com.list.ontobase.database.handler.StoreSyncDB;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.database.StoreAsyncDBManager;
import com.list.ontobase.framework.msg.net.SynchronizePartSendNetMsg;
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

import java.sql.Connection;
import java.sql.SQLException;

public class SynchronizePartMsg extends OntoMessage {

    public SynchronizePartMsg(MessageBody body) {
        super(body);
    }

    public SynchronizePartMsg() {
        super();
    }

    /*
     * [0] String serviceName
     * [1] String storeName
     * [2] int workID
     * [3] String redoFileDate
     * [4] int redoID
     */

    @Override
    public MessageExecution getRunnable() {
        return new MessageExecution() {
            public void runnable() {
                String serviceName = body.getString(0);
                String storeName = body.getString(1);
                int workID = body.getInt(2);
                String redoFileDate = body.getString(3);
                int redoID = body.getInt(4);

                StoreServiceManager services = StoreServiceManager.getInstance();
                // The store is looked up among the running services, and its logger is used for
                // every line this run writes.
                Store store = services.getRunningServiceStore(serviceName).get(storeName);
                Log logger = store.getLogInstance();

                logger.info("----- Synchronize Part Start (" + serviceName + ":" + storeName + ")");

                long start = System.currentTimeMillis();

                try {

                    PropManager prop = PropManager.getInstance();
                    CloneProperty[] clone = prop.getCloneProp().getCloneProperty();

                    // There is one key per clone server, in configuration order; the final loop
                    // takes the keys in that same order.
                    long[] keyList = new long[clone.length];

                    for (int idx = 0; idx < clone.length; idx++) {
                        String serverName = clone[idx].getAlias();
                        String ip = clone[idx].getIp();
                        int port = clone[idx].getPort();

                        logger.info("<clone server:" + ip + ">");
                        keyList[idx] = IDMaker.newID();

                        Connection conn = null;
                        int syncID = -1;

                        // The status is fetched before any connection is opened. Only '9' and '0'
                        // are handled specially; any other value is treated as a store to send to.
                        char existStoreStatus = ServerUtil.existStore(serverName, serviceName, storeName);

                        try {

                            // A continue inside this try still runs the finally block, so the
                            // connection is released on every path out of the iteration.
                            conn = ConnectionFactory.getConnection();

                            // '9': the service does not exist on the clone server
                            if (existStoreStatus == '9') {
                                FutureMapResult.getInstance().getBlockingMap().put(keyList[idx], new BooleanData(false));

                                logger.info("<" + serviceName + ":" + storeName + ">은 클론 서버에 존재하는 스토어가 아닙니다. ");

                                StoreSyncDB storeSync = new StoreSyncDB();
                                storeSync.remove(conn, serverName, serviceName, storeName);

                                continue;
                            }

                            StoreSyncDB storeSync = new StoreSyncDB();
                            // syncCount is read before StoreAsyncDBManager.create runs. When it is
                            // above zero, the server gets false even though create has already
                            // returned a syncID.
                            int syncCount = storeSync.getStoreSyncSize(conn, serverName, serviceName, storeName);

                            syncID = StoreAsyncDBManager.create(conn, serverName, serviceName, storeName, ip, port,
                                    workID);

                            if (syncCount > 0) {
                                FutureMapResult.getInstance().getBlockingMap().put(keyList[idx], new BooleanData(false));

                                logger.info("기존 동기화 작업이 정상적으로 종료된 상태가 아닙니다.");

                                continue;

                            }

                        } catch (SQLException e) {
                            // When the exception comes from anywhere except the '9' branch with an
                            // open connection, the iteration goes on to the status checks below.
                            // syncID stays -1 if create never returned.
                            logger.log(e);
                            // The '9' branch has already put false under the key.
                            if (conn != null && existStoreStatus == '9')
                                continue;

                        } finally {

                            ConnectionFactory.release(conn);
                        }

                        // '0': the store does not exist on the clone server
                        if (existStoreStatus == '0') {
                            FutureMapResult.getInstance().getBlockingMap().put(keyList[idx], new BooleanData(false));

                            logger.info(ResourceBundleUtil.getMsg(ip, port, 32511));

                        } else {

                            // A true result for this ip, port, service and store also yields
                            // false, and nothing is sent.
                            if (FileSendResultService.getInstance().getResult(ip, port, serviceName, storeName)) {
                                logger.info(ResourceBundleUtil.getMsgPre("[ip:" + ip + "][port:" + port + "][serviceName:"
                                        + serviceName + "][storeName:" + storeName + "]", null,
                                        32512));

                                FutureMapResult.getInstance().getBlockingMap().put(keyList[idx],
                                        new BooleanData(false));

                                continue;
                            }

                            // The key is replaced with a fresh ID, so the final loop waits on this
                            // new key, which is the one placed in slot 7 of the outgoing body.
                            keyList[idx] = IDMaker.newID();

                            // Throwing jumps to the outer catch, so later servers in the list are
                            // not handled and the wait loop never runs.
                            if (!NetworkManager.isNetworkServerRunning()) {
                                FutureMapResult.getInstance().getBlockingMap().remove(keyList[idx]);

                                throw new OntoException(
                                        ResourceBundleUtil.getMsg(ip, port, 32600));

                            }

                            SynchronizePartSendNetMsg partMsg = new SynchronizePartSendNetMsg();

                            // This local body shadows the message's own body field. It is the
                            // request for the net message: service, store, clone ip and port, redo
                            // date and ID, syncID, and the future key as a long.
                            MessageBody body = new MessageBody(8);
                            body.setString(0, serviceName);
                            body.setString(1, storeName);
                            body.setString(2, ip);
                            body.setInt(3, port);

                            body.setString(4, redoFileDate);
                            body.setInt(5, redoID);
                            body.setInt(6, syncID);
                            body.setLong(7, keyList[idx]);

                            partMsg.setBody(body);

                            DispatcherService.getInstance().registerQueue(partMsg);
                        }
                    }

                    try {
                        // take blocks until a value exists for the key. For example, with two
                        // clones where the first has status '0' and the second is queued, the
                        // first take returns false at once and the second waits until a value is
                        // put under the new key.
                        for (int idx = 0; idx < keyList.length; idx++) {
                            BooleanData data = (BooleanData) FutureMapResult.getInstance().getBlockingMap()
                                    .take(keyList[idx]);
                            logger.info("key : 전송 완료 상태" + data.getValue());
                        }

                    } catch (InterruptedException e) {
                        logger.log(e);
                    }

                } catch (OntoException e) {
                    logger.log(e);
                }

                // Elapsed time is logged even when an OntoException cut the run short; for
                // example, 3400 ms prints 3.4 seconds.
                long time = System.currentTimeMillis() - start;
                logger.info("----- Synchronize Part Finish (" + serviceName + ":" +
                        storeName + ") : " + ((float) time / 1000.0) + " seconds");
            }
        };

    }

    @Override
    public AbsDataFrame getInstance() {
        return new SynchronizePartMsg();
    }

}
