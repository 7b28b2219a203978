/*
 * Builds a ThreadPoolExecutor from the core and maximum pool sizes in the system properties. It
 * uses a zero keep-alive time, an unbounded LinkedBlockingQueue and an OntoThreadFactory.
 */
package com.list.ontobase.framework.service.dispatcher.pool;

import com.list.ontobase.framework.setting.PropManager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ThreadPool {

	private int poolSize = 0;
	private int maxPoolSize = 0;
	private long keepAliveTime = 0;
	private IThreadFactory factory = null;

	public ThreadPool() {
		poolSize = PropManager.getInstance().getSystemProp().getThreadPoolSize();
		maxPoolSize = PropManager.getInstance().getSystemProp().getThreadPoolMaxSize();
		keepAliveTime = 0L;
		this.factory = new OntoThreadFactory();
	}

	private ThreadPoolExecutor createPool() {

		return new ThreadPoolExecutor(poolSize, maxPoolSize, keepAliveTime, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), factory);
	}

	/**
	 * Each call creates a new executor, so a caller that wants one shared pool must keep the
	 * instance it gets back.
	 */
	public ThreadPoolExecutor getThreadPool() {
		return createPool();
	}

}
