package com.list.ontobase.framework.service.manager.server.threadpool;

import com.list.ontobase.framework.service.dispatcher.pool.IThreadFactory;
import com.list.ontobase.framework.service.dispatcher.pool.OntoThreadFactory;
import com.list.ontobase.framework.service.dispatcher.pool.ThreadPoolExecutor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * Title: ThreadPool 클래스.
 * </p>
 * <p>
 * Description: ThreadPool 환경설정 관리
 * </p>
 * 
 * 
 */
public class ThreadPool {

	/**
	 * Thread수.
	 */
	private int poolSize = 10;

	/**
	 * 최대 Thread수.
	 */
	private int maxPoolSize = 20;

	/**
	 * core 스레드를 제외한 나머지 스레드들이 종료되기 전에 대기하는 최대 시간(밀리세컨드).
	 */
	private long keepAliveTime = 0L;

	/**
	 * Thread Factory.
	 */
	private IThreadFactory factory = null;

	/**
	 * <p>
	 * 기본생성자.
	 * </p>
	 */
	public ThreadPool() {
		factory = new OntoThreadFactory();
	}

	/**
	 * <p>
	 * Thread Pool 생성.
	 * </p>
	 * 
	 * @return ThreadPoolExecutor
	 */
	private ThreadPoolExecutor createPool() {
		// keepAliveTime is 0 milliseconds, and the work queue is unbounded.
		return new ThreadPoolExecutor(poolSize, maxPoolSize, keepAliveTime, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue(), factory);
	}

	/**
	 * <p>
	 * Thread Pool를 반환.
	 * </p>
	 * 
	 * @return ThreadPoolExecutor
	 */
	public ThreadPoolExecutor getThreadPool() {
		// Builds a new executor on every call, so callers must keep the one returned.
		return createPool();
	}
}
