/*
 * Creates the thread that will run a given OntoRunnable.
 */
package com.list.ontobase.framework.service.dispatcher.pool;

import com.list.ontobase.msg.common.OntoRunnable;

public interface IThreadFactory {
    Thread newThread(OntoRunnable r);
}
