package com.list.ontobase.framework.service.dispatcher.pool;

/*
 Handles a task that the pool could not accept.
 */
public interface RejectedExecutionHandler {
    /**
     * Called with the task the executor refused and the executor that refused it.
     */
    void rejectedExecution(Runnable r, ThreadPoolExecutor executor);
}
