/*
 * Merges sorted runs in the background as they arrive. Each merge turns mergeCount runs of equal
 * level into one run a level higher. addRun queues level-1 runs in dynRunList under lock. When no
 * InMergeThread is active, it moves queued runs into runList until a merge is due and then starts
 * a subclass thread. That thread repeats partialMerge and drains the queue until nothing is due.
 * It stores any CoreException in mergeError, which the next addRun throws. joinInMergeAndPrepare
 * waits for the thread and moves every queued run into runList for the final merge.
 */
package com.list.ontobase.core.common.merge;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BulkRunMerger {
	public class Run {
		public int level;
		public long startID;
		public long count;
	}
	
	protected int mergeCount;
	protected List<Run> runList;
	protected List<Run> dynRunList;
	protected InMergeThread runThread;
	protected CoreException mergeError;
	
	protected ReentrantLock lock;
	
	public BulkRunMerger(int mergeCount) throws CoreException {
		this.mergeCount = mergeCount;
		
		this.runList = new ArrayList<Run>();
		this.dynRunList = new ArrayList<Run>();
		
		this.lock = new ReentrantLock();
	}
	
	/**
	 * Walks back from the end of runList, counting runs whose level equals the last one. It
	 * returns the index of the oldest of mergeCount such runs, or -1 if another level or the list
	 * start comes first. With mergeCount 3, levels [2,1,1,1] give 1 and [1,2,1] give -1.
	 */
	protected int getMergeCount() {
		if (runList.size() == 0) {
			return -1;
		}
		
		int end = runList.size() - 1;
		int endLevel = runList.get(end).level;
		
		int count = 1;
		for (int i = end - 1 ; i >= 0 ; i--) {
			Run r = runList.get(i);
			if (endLevel != r.level) {
				return -1;
			}
			
			count++;
			if (count >= mergeCount) {
				return i;
			}
		}
		
		return -1;
	}
	
	public void addRun(long start, long count) throws CoreException {
		Run run = new Run();
		run.level = 1;
		run.startID = start;
		run.count = count;
		
		lock.lock();
		try {
			if (mergeError != null) {
				throw mergeError;
			}
			dynRunList.add(run);
		} finally {
			lock.unlock();
		}
		
		// The caller drains the queue only while no merge thread runs; otherwise that thread picks
		// up the new run on its next drain.
		if (runThread == null) {
			lock.lock();
			
			int mergeCount = -1;
			try {
				
				// Stops as soon as a merge is due, so each merge covers just the trailing
				// mergeCount runs; the rest stay queued for the thread.
				while (dynRunList.size() > 0) {
					runList.add(dynRunList.remove(0));
					
					mergeCount = getMergeCount();
					if (mergeCount != -1) {
						break;
					}
				}
				if (mergeCount != -1) {
					runThread = createInMergeThread();
					runThread.start();
				}
			} finally {
				lock.unlock();
			}
		}
	}
	
	protected void prepareMerge() {
		while (dynRunList.size() > 0) {
			runList.add(dynRunList.remove(0));
		}
		
		// After this dynRunList is null, so addRun must not follow.
		dynRunList = null;
	}
	
	/**
	 * Waits until the background in-merge has ended, then prepares the final merge. An interrupt
	 * is logged and the wait goes on, so no run is still being written when the runs are read;
	 * returns whether an interrupt came.
	 */
	protected boolean joinInMergeAndPrepare(MessageHandler mh) {
		boolean interrupted = false;
		while (true) {
			try {
				if (runThread != null) {
					runThread.join();
				}
				prepareMerge();
				return interrupted;
			} catch (InterruptedException e) {
				mh.info(e.getMessage());
				interrupted = true;
			}
		}
	}

	protected abstract InMergeThread createInMergeThread();
	
	public void close() throws CoreException {
		finish();
		
		if (runThread != null) {
			runThread.close();
			runThread = null;
		}
		
		if (runList != null) {
			runList.clear();
		}
		if (dynRunList != null) {
			dynRunList.clear();
		}
		
		runList = null;
		dynRunList = null;
		lock = null;
	}
	
	protected abstract void finish() throws CoreException;

	public abstract class InMergeThread extends Thread {
		protected MessageHandler mh;
		
		public InMergeThread(MessageHandler mh) {
			this.mh = mh;
		}
		
		public void close() throws CoreException {
			finish();
			this.mh = null;
		}
		
		/**
		 * Replaces the due runs with their merge, one level higher, and recurses. With mergeCount
		 * 3, a new level-2 run can complete three level-2 runs and cascade to level 3.
		 */
		protected void partialMerge() throws CoreException {
			int start = getMergeCount();
			if (start == -1) {
				return;
			}
			
			int end = runList.size() - 1;
			int endLevel = runList.get(end).level;
			
			Run run = inMerge(runList, start, end);
			run.level = endLevel + 1;
			
			for (int i = end ; i >= start ; i--) {
				runList.remove(i);
			}
			runList.add(run);
			
			partialMerge();
		}
		
		protected abstract Run inMerge(List<Run> runList, int start, int end) throws CoreException;
		
		@Override
		public void run() {
			try {
				while (true) {
					partialMerge();
					
					lock.lock();
					
					int mergeCount = -1;
					try {
						while (dynRunList.size() > 0) {
							runList.add(dynRunList.remove(0));
							
							mergeCount = getMergeCount();
							if (mergeCount != -1) {
								break;
							}
						}
						
						// runThread is cleared under the lock, so the next addRun can start a
						// fresh thread.
						if (mergeCount == -1) {
							runThread = null;
							break;
						}
					} finally {
						lock.unlock();
					}
				}
			} catch (CoreException e) {
				mh.info(e.getMessage());
				lock.lock();
				try {
					mergeError = e;
					runThread = null;
				} finally {
					lock.unlock();
				}
			}
		}
		
		protected abstract void finish() throws CoreException;
	}
}
