/*
 * Runnable message task whose execute runs the subclass's runnable body on the calling thread.
 */
package com.list.ontobase.msg.message;

import com.list.ontobase.msg.common.OntoRunnable;

public abstract class MessageExecution extends OntoRunnable {
	
	
	public void execute(){
		runnable();
	}
}
