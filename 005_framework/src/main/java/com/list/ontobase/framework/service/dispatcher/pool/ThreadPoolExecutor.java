/*
 * A java.util.concurrent.ThreadPoolExecutor whose threads all come from an IThreadFactory, because
 * the constructor wraps that factory in a JDK ThreadFactory.
 */
package com.list.ontobase.framework.service.dispatcher.pool;

import com.list.ontobase.msg.common.OntoRunnable;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The JDK thread pool, making its threads through the project's IThreadFactory.
 */
public class ThreadPoolExecutor extends java.util.concurrent.ThreadPoolExecutor {

	public ThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, final IThreadFactory factory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new ThreadFactory() {
			public Thread newThread(final Runnable r) {
				// Each worker task the pool hands over runs inside an OntoRunnable's runnable(),
				// so the project's factory only ever receives an OntoRunnable.
				return factory.newThread(new OntoRunnable() {
					public void runnable() {
						r.run();
					}
				});
			}
		});
	}
}
