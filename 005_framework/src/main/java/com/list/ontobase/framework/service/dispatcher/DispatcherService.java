/*
 * Routes work from callers to a thread pool in two stages. registerQueue puts each non-null
 * message on queueStore. The dispatcher's own loop takes messages one at a time and moves each
 * one's runnable onto queueTask, which the ExecuteThreadWorker was given together with the
 * executor. startComponentService starts both threads, and stopComponentService stops the worker
 * before the dispatcher.
 */
package com.list.ontobase.framework.service.dispatcher;

import com.list.ontobase.framework.common.OntoComponentService;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.common.OntoThread;
import com.list.ontobase.framework.service.dispatcher.pool.ExecuteThreadWorker;
import com.list.ontobase.framework.service.dispatcher.pool.ThreadPool;
import com.list.ontobase.framework.service.dispatcher.pool.ThreadPoolExecutor;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.common.OntoRunnable;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Dispatcher <br> Queues OntoMessage and hands their runnables to the thread pool.
 * 
 *         <p/>
 */
public final class DispatcherService extends OntoThread implements OntoComponentService  {

	/**
	 * Warehouse section(medium)
	 */
	private LinkedBlockingQueue<OntoMessage> queueStore = new LinkedBlockingQueue<OntoMessage>();
	
	/**
	 * Warehouse section(medium)
	 */
	private LinkedBlockingQueue<OntoRunnable> queueTask = new LinkedBlockingQueue<OntoRunnable>();

	private static DispatcherService instance = null;

	private ThreadPoolExecutor executor = new ThreadPool().getThreadPool();
	
	/**
	 * Field initializers run per instance, so each new dispatcher also builds its own worker
	 * around its own task queue.
	 */
	private ExecuteThreadWorker executePoolThread = new ExecuteThreadWorker(this.queueTask, this.executor);
	
	private DispatcherService() {
		super("DispatcherService");
	}

	/**
	 * <pre>
	 *  This method is DispatcherService getInstance
	 *  first call create DispatcherService
	 * </pre>
	 * 
	 * @return DispatcherService instance
	 */
	public static DispatcherService getInstance() {
		if (instance == null) {
			instance = new DispatcherService();
		}
		return instance;
	}

	/**
	 * <pre>
	 * OntoMessage registry method
	 * <pre>
	 */
	public void registerQueue(OntoMessage oMessage) {
		if (oMessage == null) {
			return;
		}
		this.queueStore.add(oMessage);
	}

	public void startComponentService() throws OntoException {
		this.instance.start();
		this.executePoolThread.start();
	}
	
	public void stopComponentService() throws OntoException {
		this.executePoolThread.stopThread();
		this.stopThread();
	}

	/**
	 * Thread Execute
	 */
	public void runThread() throws OntoException{
		while (!isStopping) {
			OntoMessage msg = null;
			try {
				// take blocks until a message arrives; an interrupt is ignored and the loop checks
				// isStopping again.
				msg = (OntoMessage) queueStore.take();
				((LinkedBlockingQueue)queueTask).add(msg.getRunnable());
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Thread Stop
	 */
	public void stopThread() throws OntoException {
		this.stopRequest();
		// Clearing the field makes the next getInstance build a new dispatcher rather than return
		// a stopped one.
		instance = null;
	}

}
