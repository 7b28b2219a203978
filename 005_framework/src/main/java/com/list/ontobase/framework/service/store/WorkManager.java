/*
 * Runs one worker thread that executes queued work messages for a single service and store and
 * tracks each work as a database record through WorkResultManager. registWork creates the record,
 * stamps its ID on the message and queues it. runThread takes jobs in order, runs each message's
 * runnable, then deletes store or redo records by work type. unRegistWork withdraws a job that is
 * still queued and answers its waiter with false. registWork and unRegistWork share one lock, so a
 * job cannot be withdrawn while it is half registered.
 */
package com.list.ontobase.framework.service.store;

import com.list.ontobase.framework.common.OntoComponentService;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.common.OntoThread;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.database.WorkResultManager;
import com.list.ontobase.framework.msg.onto.RedoMsg;
import com.list.ontobase.framework.service.dispatcher.FutureMapResult;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.primitive.BooleanData;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Work解析実行クラス
 */

public class WorkManager extends OntoThread implements
        OntoComponentService {

    /**
     * This guards registration and withdrawal only; updateWorkStatus, isFinishWork and the worker
     * loop never take it.
     */
    private final ReentrantLock lock;
    private LinkedBlockingQueue<WorkJob> workJobQueue = new LinkedBlockingQueue<WorkJob>();
    /**
     * These fields are used by the worker loop for cleanup; registWork writes its own arguments
     * into the record instead.
     */
    private String serviceName;
    private String storeName;

    public WorkManager(String serviceName, String storeName) {
        this.serviceName = serviceName;
        this.storeName = storeName;
        this.lock = new ReentrantLock();
    }

    public int registWork(OntoMessage msg, String serviceName,
            String storeName, char workType, String workName, long startTime) {
        this.lock.lock();

        // workID stays -1 when getConnection or create throws SQLException, so -1 tells the caller
        // that nothing was queued.
        int workID = -1;
        Connection conn = null;
        try {
            conn = ConnectionFactory.getConnection();
            workID = WorkResultManager.create(conn, serviceName,
                    storeName, workType, workName, startTime);

            // msg must implement Work; otherwise ClassCastException escapes after the record
            // exists, and nothing is queued.
            Work work = (Work) msg;
            work.setWorkID(workID);

            // The job is queued only after its ID is set, so the worker never sees a message
            // without one.
            this.workJobQueue.add(new WorkJob(workID, msg));
            return workID;
        } catch (SQLException e) {
            FileLogFactory.getInstance().getSystemLogger().error(e.getMessage(),
                    e);
            return workID;
        } finally {
            ConnectionFactory.release(conn);
            this.lock.unlock();
        }
    }

    public void updateWorkStatus(long endTime, char status,
            int insertCnt, int deleteCnt, int totalCnt, String errMsg,
            String redoFileDate, int redoID, int workID) {
        Connection conn = null;

        try {
            conn = ConnectionFactory.getConnection();
            WorkResultManager.updateStatus(conn, endTime, status,
                    insertCnt, deleteCnt, totalCnt, errMsg, redoFileDate,
                    redoID, workID);
        } catch (SQLException e) {
            FileLogFactory.getInstance().getSystemLogger().error(e.getMessage(),
                    e);
            return;
        } finally {
            ConnectionFactory.release(conn);
        }
    }

    public void unRegistWork(int workID) {
        this.lock.lock();
        Connection conn = null;
        boolean unRegistQueueResult = false;
        try {
            // Only a job still waiting in the queue is withdrawn; once the worker has taken it,
            // the call does nothing and the record stays.
            unRegistQueueResult = unRegistWorkQueue(workID);
            if (unRegistQueueResult == true) {
                // A build request waiting on its result is answered as a failed build.
                FutureMapResult.getInstance().getBlockingMap().put((long) workID, new BooleanData(false));
                conn = ConnectionFactory.getConnection();
                WorkResultManager.remove(conn, workID);
            }
        } catch (SQLException e) {
            FileLogFactory.getInstance().getSystemLogger().error(e.getMessage(),
                    e);
            return;
        } finally {
            ConnectionFactory.release(conn);
            this.lock.unlock();
        }
    }

    public boolean isFinishWork(int workID) {
        Connection conn = null;
        try {
            conn = ConnectionFactory.getConnection();
            return WorkResultManager.isFinishWork(conn, workID);
        } catch (SQLException e) {
            FileLogFactory.getInstance().getSystemLogger().error(e.getMessage(),
                    e);
            // A database error is logged and reported as finished.
            return true;
        } finally {
            ConnectionFactory.release(conn);
        }
    }

    /**
     * キューから対応したworkjobを削除する
     * 
     * @param workID
     * @return
     */
    private boolean unRegistWorkQueue(int workID) {
        boolean unRegistResult = false;
        WorkJob registWorkJob = null;
        Iterator<WorkJob> iter = this.workJobQueue.iterator();
        while (iter.hasNext()) {
            WorkJob job = iter.next();
            // The first job with this ID is chosen. remove then matches by identity, since WorkJob
            // does not override equals, and returns false if the worker took the job in between.
            if (job.workID == workID) {
                registWorkJob = job;
                break;
            }
        }
        if (registWorkJob != null) {
            unRegistResult = this.workJobQueue.remove(registWorkJob);
        }
        return unRegistResult;
    }

    /**
     * Work処理スレッドを開始する
     * 
     * @throw OntoException
     */
    public void startComponentService() throws OntoException {
        this.start();
    }

    /**
     * Work処理スレッドの停止処理
     * 
     * @throw OntoException
     */
    public void stopComponentService() throws OntoException {
        // The loop checks this flag only after take() returns, so a thread waiting on an empty
        // queue keeps waiting until one more job arrives.
        isStopping = true;
        stopThread();
    }

    /**
     * workの状態に従って処理を行う。
     */
    public void runThread() throws OntoException {
        while (!isStopping) {
            WorkJob workJob = null;
            try {
                // take() blocks until a job is queued, so jobs run one at a time in queue order.
                workJob = workJobQueue.take();
                // If the runnable throws, the cleanup below is skipped and the outer catch logs
                // the exception.
                workJob.msg.getRunnable().execute();

                Connection conn = null;

                char type = 0;
                try {
                    Work work = (Work) workJob.msg;
                    type = work.getWorkType();
                    // 'F' and 'P' delete records for this manager's service, store and work ID.
                    // 'R' deletes the redo entry named by the message's file date and redo ID, so
                    // an 'R' message must be a RedoMsg. Other types get no cleanup.
                    switch (type) {
                    case 'F':
                    case 'P':
                        conn = ConnectionFactory.getConnection();
                        WorkResultManager.removeStore(conn, this.serviceName,
                                this.storeName, workJob.workID);
                        break;
                    case 'R':
                        conn = ConnectionFactory.getConnection();
                        String fileDate = ((RedoMsg) workJob.msg)
                                .getRedoFileDate();
                        int redoID = ((RedoMsg) workJob.msg).getRedoID();
                        WorkResultManager.removeRedo(conn, this.serviceName,
                                this.storeName, fileDate, redoID);
                        break;
                    }
                } finally {
                    ConnectionFactory.release(conn);
                }
            } catch (Exception e) {
                FileLogFactory.getInstance().getSystemLogger().error(e.getMessage(),
                        e);
            }
        }
    }

    public void stopThread() throws OntoException {
    }

    /**
     * Pairs a queued message with the ID of its work record.
     */
    private class WorkJob {
        public int workID;
        public OntoMessage msg;

        public WorkJob(int workID, OntoMessage msg) {
            this.workID = workID;
            this.msg = msg;
        }
    }
}
