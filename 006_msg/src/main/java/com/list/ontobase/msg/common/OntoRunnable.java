/*
 * Runnable whose run simply delegates to the abstract runnable method that subclasses implement.
 */
package com.list.ontobase.msg.common;

public abstract class OntoRunnable implements Runnable {
	
	public void run(){
		runnable();
	}
	
	public abstract void runnable();
}
