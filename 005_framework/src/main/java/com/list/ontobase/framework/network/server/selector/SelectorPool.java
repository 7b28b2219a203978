package com.list.ontobase.framework.network.server.selector;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A <code>SelectorPool</code> is a pool of selectors.<br>
 * Unlike most other pools, this one does <i>not</i> create all necessary
 * threads at once.  Instead, it starts
 * with <code>minThreads</code> selectors and adds more as needed.  Note that
 * it will start a new selector when <i>all</i> selectors refuse a registration.  This is
 * because on Windows a selector is limited to a small number of registrations.
 */
public final class SelectorPool {
	/**
	 * The selector callback handed to every worker.
	 */
	private final ISelector iSelector;
	/*
	 * The threads.
	 */
	private final List<SelectorWorker> selectorWorker;

	/*
	 * The minimum number of threads which should always be running.
	 */
	private int minThreads;

	/*
	 * The index of the next thread that will get a registration.
	 * This value should be between 0 and size()-1.
	 */
	private int nextWorker;


	/**
	 * Create a new SelectorPool.  Only one thread will be kept alive until a request comes
	 * in.
	 * @param iSelectorLoop The IOProcessor instance to call when a key selected.
	 * @throws IOException If there is an I/O error when trying to create a Selector.
	 */
	public SelectorPool(ISelector iSelectorLoop) throws IOException {
		this(iSelectorLoop, 1);
	}


	/**
	 * Create a new SelectorPool.
	 * @param iSelectorLoop The IOProcessor instance to call when a key selected.
	 * @param minThreads The minimum number of threads, which should always be running.
	 * @throws IOException If there is an I/O error when trying to create a Selector.
	 */
	public SelectorPool(ISelector iSelectorLoop, int minThreads) throws IOException {
		selectorWorker = new ArrayList<SelectorWorker>();

		this.iSelector = iSelectorLoop;

		this.minThreads = minThreads;

		for(int i = 0; i < minThreads; i++) {
			createSelectorWorker();
		}

		nextWorker = 0;	// The next thread to be selected
	}

	/**
	 * Register a new I/O handling object with our current thread.
	 * @param sc The socket channel to register.
	 * @param attachment The object to attach to the resulting key.
	 * @return The resulting key.
	 * @throws IOException If there is an I/O error while registering the socket
	 * channel to our selector.
	 */
	public SelectionKey register(SelectableChannel sc, Object attachment) throws IOException {

		synchronized( selectorWorker ) {

			// The worker just before nextWorker ends one full round over all workers
			int lastThread = ((nextWorker == 0) ? selectorWorker.size() : nextWorker) -1;

			while(true) {
				SelectorWorker worker = selectorWorker.get(nextWorker);
				SelectionKey key = worker.register(sc, attachment);
				if (key != null) {
					// Round-robin advance, wrapping to 0 after the last worker.
					nextWorker++;
					if(nextWorker == selectorWorker.size()) {
						nextWorker = 0;
					}
					return key;
				}

				// If currentWorker is shutting down... remove and decrement the thread count
				if(worker.isStopped()) {
					// A stopped worker is dropped; stepping nextWorker back lets the later
					// increment land on the worker that shifted into this slot.
					selectorWorker.remove(nextWorker);
					nextWorker--;

					// If this is the only worker shutting down, create a new one
					if (nextWorker == -1) {
						nextWorker = selectorWorker.size() -1;
						// The list is empty, so a fresh worker becomes index 0 and takes the
						// channel.
						if (nextWorker == -1) {
							nextWorker = 0;
							return createSelectorWorker().register(sc, attachment);
						}
					}
				}
				// Every worker refused, for example all are full at the Windows limit, so another
				// worker is added.
				if(nextWorker == lastThread) {
					// We've tried everyone. Add a new one
					nextWorker = selectorWorker.size();
					return createSelectorWorker().register(sc, attachment);
				}
				nextWorker++;
				if(nextWorker == selectorWorker.size()) {
					nextWorker = 0;
				}
			}
		}
	}

	private SelectorWorker createSelectorWorker() throws IOException {
		int index = selectorWorker.size();
		// Only the first minThreads workers are permanent; with minThreads 1, index 0 is permanent
		// and index 1 is not.
		SelectorWorker worker =  new SelectorWorker(iSelector, index, index < minThreads);
		selectorWorker.add(worker);
		// The thread starts before register is called on it, so its loop can pick up the queued
		// registration.
		worker.start();
		return worker;
	}


	public void stop() {
		synchronized( selectorWorker ) {
			Iterator<SelectorWorker> iter = selectorWorker.iterator();

			while(iter.hasNext()) {
				iter.next().stopThread();
			}
		}
	}

	/**
	 * 부하량 측정
	 * @return int[]
	 */
	public int[] getThreadLoad() {
		// Reads the list without holding its lock, so a concurrent register may change its size.
		int[] retval =  new int[this.selectorWorker.size()];
		for(int i = 0; i < retval.length; i++) {
			// Each call blocks until that worker passes through one loop round.
			retval[i] = selectorWorker.get(i).getSelectorSize(); // 루프 수준 Register.size() + Keys.size()
		}
		return retval;
	}
}
