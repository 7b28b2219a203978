/*
 * Hands out process-wide sequential IDs, starting at 0, from one shared atomic counter.
 */
package com.list.ontobase.framework.util;

import java.util.concurrent.atomic.AtomicLong;

public class IDMaker {
	private final static AtomicLong nextID = new AtomicLong();
	
	public static long newID() {
		return nextID.getAndIncrement();
	}
	
	/**
	 * This is the next ID to be issued, not the last one.
	 */
	public static long getCurrentID() {
		return nextID.get();
	}
}
