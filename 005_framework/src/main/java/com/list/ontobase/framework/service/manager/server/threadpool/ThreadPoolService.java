/*
 * Singleton that passes manager messages to a thread pool in two stages. registerQueue puts
 * messages on queueStore; this thread takes each one and puts its runnable on queueTask;
 * ExecuteThreadWorker feeds queueTask to the executor built by ThreadPool. startComponentService
 * starts the thread through the static instance, so getInstance must be called first. Stopping
 * halts the worker, asks this loop to stop and clears the instance.
 */
package com.list.ontobase.framework.service.manager.server.threadpool;

import com.list.ontobase.framework.common.OntoComponentService;
import com.list.ontobase.framework.common.OntoThread;
import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.dispatcher.pool.ExecuteThreadWorker;
import com.list.ontobase.framework.service.dispatcher.pool.ThreadPoolExecutor;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.common.OntoRunnable;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 쓰레드 풀 클래스. 관리자 서비스가 주로 사용하고, 필요시 확장.
 * 
 * 
 */
public class ThreadPoolService extends OntoThread implements OntoComponentService {

	private LinkedBlockingQueue<MgrMessage> queueStore = new LinkedBlockingQueue<MgrMessage>();
	private LinkedBlockingQueue<OntoRunnable> queueTask = new LinkedBlockingQueue<OntoRunnable>();
	private static ThreadPoolService instance = null;

	/**
	 * Built along with the singleton; each ThreadPool call creates a new executor with 10 core and
	 * 20 maximum threads.
	 */
	private ThreadPoolExecutor executor = new ThreadPool().getThreadPool();
	private ExecuteThreadWorker executePoolThread = new ExecuteThreadWorker(queueTask, executor);

	private ThreadPoolService() {
		super("ThreadPoolService");
	}

	public static synchronized ThreadPoolService getInstance() {
		if (instance == null) {
			instance = new ThreadPoolService();
		}
		return instance;
	}

	/**
	 * 쓰레드 풀에 등록
	 */
	public void registerQueue(MgrMessage oMessage) {
		// Null messages are ignored rather than queued.
		if (oMessage == null) return;
		queueStore.add(oMessage);
	}

	/**
	 * runnable 실행 시작.
	 */
	public void startComponentService() throws OntoException {
		instance.start();
		executePoolThread.start();
	}

	public void stopComponentService() throws OntoException {
		executePoolThread.stopThread();
		stopThread();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.framework.common.OntoThread#runThread()
	 */
	public void runThread() throws OntoException {
		while (!isStopping) {
			MgrMessage msg = null;
			try {
				// take blocks until a message arrives; an interrupt is swallowed and the loop
				// checks isStopping again.
				msg = queueStore.take();
				queueTask.add(msg.getRunnable());
			} catch (InterruptedException ignore) {
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.framework.common.OntoThread#stopThread()
	 */
	public void stopThread() throws OntoException {
		stopRequest();
		// Clearing the instance makes the next getInstance call build a new service with its own
		// queues and executor.
		instance = null;
	}
}
