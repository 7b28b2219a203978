/*
 * Feeds tasks from a shared blocking queue into an executor on its own thread. runThread takes
 * each queued OntoRunnable and hands it to poolService.execute, and any exception from that call
 * is logged at fatal level without ending the loop. Tasks that are already queued are still handed
 * over after isStopping is set.
 */
package com.list.ontobase.framework.service.dispatcher.pool;

import com.list.ontobase.framework.common.OntoThread;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.common.OntoRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

public class ExecuteThreadWorker extends OntoThread {

	public LinkedBlockingQueue<OntoRunnable> queueTask = null;
	public ExecutorService poolService  = null;
	
	public ExecuteThreadWorker(LinkedBlockingQueue<OntoRunnable> queueTask, ExecutorService executor) {
		setName(getClass().getSimpleName());
		this.queueTask = queueTask;
		this.poolService = executor;
	}

	@Override
	public void stopThread() throws OntoException {
    	stopRequest(this);
	}

	@Override
	public void runThread() throws OntoException {
		OntoRunnable command = null;
		while (queueTask.size() != 0 || !this.isStopping) {
			try {
				command = queueTask.take();
			} catch (InterruptedException e) {
				// An interrupt during take marks the worker as stopping and is reported to the
				// caller as an OntoException.
				isStopping = true;
				throw new OntoException(e);
			}
			
			if (command != null) {
				try {
					poolService.execute(command);
				} catch (Exception e) {
					FileLogFactory.getInstance().getSystemLogger().fatal(e.getMessage(),e);
				}
			}
		}
	}
}
