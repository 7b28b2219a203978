/*
 * Implements IThreadFactory by wrapping each OntoRunnable in a new DispatcherWorker, so the
 * threads this factory makes are dispatcher workers.
 */
package com.list.ontobase.framework.service.dispatcher.pool;

import com.list.ontobase.framework.service.dispatcher.DispatcherWorker;
import com.list.ontobase.msg.common.OntoRunnable;

/**
 * Thread Factory
 *
 */
public class OntoThreadFactory implements IThreadFactory {

	@Override
	public Thread newThread(OntoRunnable r) {
		return new DispatcherWorker(r);
	}
}
