package com.list.ontobase.framework.service.dispatcher;

import com.list.ontobase.framework.common.OntoThread;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.common.OntoRunnable;

/**
 * <p/>
 * Thread that runs a single OntoRunnable <br>
 * 
 *         <p/>
 */
public class DispatcherWorker extends OntoThread{

	/**
	 * OntoRunnable instance setting
	 */
	private OntoRunnable runnable = null;

	/**
	 * constructor
	 * 
	 * @param ontoRunnable
	 */
	public DispatcherWorker(OntoRunnable ontoRunnable) {
		// Every worker gets the same thread name, the simple class name.
		this.setName(this.getClass().getSimpleName());
		this.runnable = ontoRunnable;
	}

	/**
	 * Get instance
	 * 
	 * @return OntoRunnable
	 */
	public OntoRunnable getRunnable() {
		return this.runnable;
	}

	/**
	 * Thread run
	 */
	public void runThread() throws OntoException{
		// Runs the task on this worker's thread; the runnable passed in must not be null.
		this.runnable.run();
	}

	/**
	 * Left empty, because a worker finishes when its single runnable returns.
	 */
	public void stopThread() throws OntoException {
		
	}
	
}
