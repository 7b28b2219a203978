/*
 * Base thread whose run delegates to runThread and discards any OntoException it throws.
 * stopRequest sets the isStopping flag, interrupts the thread and waits until it has ended.
 */
package com.list.ontobase.framework.common;

import com.list.ontobase.msg.common.OntoException;

public abstract class OntoThread extends Thread {

	protected boolean isStopping = false;

	public OntoThread() {
		super();
	}

	public OntoThread(String name) {
		super(name);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		try {
			runThread();
		} catch (OntoException e) {
		}
	}

	public void kill() throws InterruptedException {
		this.interrupt();
		// Joins in one-second steps and repeats until the thread is no longer alive, so kill
		// returns only after the thread ends.
		while (this.isAlive()) {
			this.join(1000);
		}
		return;
	}

	public void stopRequest() {
		isStopping = true;
		try {
			this.kill();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void stopRequest(Object obj) {
		try {
			isStopping = true;
			try {
				this.kill();
				obj = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
				obj = null;
			}
		} finally {
			obj = null;
		}
	}

	public abstract void runThread() throws OntoException;

	public abstract void stopThread() throws OntoException;
}
