/*
 * A map whose take blocks until the key has a value, then removes and returns it, while put stores
 * a value and wakes every waiting taker. All methods except allAutoPut and size hold one shared
 * lock, so a taker's check and its wait cannot miss a put's signal.
 */
package com.list.ontobase.common.util;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ValueBlockingMap<K, V> {
	private final Lock lock = new ReentrantLock();
	private final Condition notInclude = lock.newCondition();
	
	ConcurrentHashMap<K, V> store = null;

	public ValueBlockingMap(){
		store = new ConcurrentHashMap<K, V >(50);
	}
	public ValueBlockingMap(int size){
		store = new ConcurrentHashMap<K, V >(size);
	}

	public void put(K k, V v) {
		lock.lock();
		try {
			store.put(k, v);
			notInclude.signalAll();
		} finally {
			lock.unlock();
		}
	}

	public V take(K k) throws InterruptedException {
		lock.lock();
		try {
			// Loops because signalAll wakes takers waiting on any key, and await can time out or
			// wake spuriously.
			while (store.get(k) == null){
				notInclude.await(10, TimeUnit.SECONDS);	// recheck at least every 10 seconds
			}
			return store.remove(k);
		} finally {
			lock.unlock();
		}
	}
	
	public boolean contains(K k){
		lock.lock();
		try {
			return store.containsKey(k);
		} finally {
			lock.unlock();
		}
	}
	
	public V remove(K k){
		lock.lock();
		try {
			return store.remove(k);
		} finally {
			lock.unlock();
		}
	}
	
	public void clear(){
		lock.lock();
		try {
			store.clear();
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Makes blocked takers recheck their keys without storing anything.
	 */
	public void wakeUp(){
		lock.lock();
		try {
			notInclude.signalAll();
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Sets v on every key already present, without taking the lock or signalling waiters, and adds
	 * no keys.
	 */
	public void allAutoPut(V v){
		if(store!=null){
			Set<Map.Entry<K, V>> set = store.entrySet( );
			Iterator<Map.Entry<K, V>> iter = set.iterator( );
			while( iter.hasNext() ) {
				Map.Entry<K, V> entry = iter.next();
				store.put(entry.getKey(), v);
			}
		}
	}
	
	public int size(){
		return store.size();
	}
}
