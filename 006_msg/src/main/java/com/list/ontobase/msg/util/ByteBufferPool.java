package com.list.ontobase.msg.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One pool per capacity, shared through getInstance; buffers are handed out and taken back under
 * the instance lock.
 */
public class ByteBufferPool extends ABufferPool {

	protected final List pool = new ArrayList();
	/**
	 * Keyed by capacity; guarded only by the static synchronized getInstance methods.
	 */
	protected static final Map poolInstance = new HashMap();

	
	public ByteBufferPool(){};
	private ByteBufferPool(int buffer_capacity) {
		this(POOL_SIZE, buffer_capacity);
		setBufferCapacity(buffer_capacity);
	}

	private ByteBufferPool(int poolSize, int buffer_capacity) {
		// This writes the static POOL_SIZE, so it changes the limit for every existing pool too.
		POOL_SIZE = poolSize;
		setBufferCapacity(buffer_capacity);
	}
	

	/**
	 * 해당 메시지 클래스에 해당되는 메시지 풀 하나를 얻는다. 버퍼의 용량은 기본 용량 256 byte로 설정된다.
	 * 
	 */
	public static synchronized ByteBufferPool getInstance() {
		return getInstance(DEFAULT_BUFFER_CAPACITY);
	}

	/**
	 * 해당 메시지 클래스에 해당되는 메시지 풀 하나를 얻는다. 버퍼의 용량은 capacity로 설정된다.
	 * 
	 * @param capacity
	 * 설정할 버퍼의 용량
	 */
	public static synchronized ByteBufferPool getInstance(int capacity) {
		ByteBufferPool instance = (ByteBufferPool) poolInstance.get(new Integer(
				capacity));

		// The first call for a capacity creates the pool; later calls return the same object.
		if (instance == null) {
			instance = new ByteBufferPool(capacity);
			poolInstance.put(new Integer(capacity), instance);
		}

		return instance;
	}

	/**
	 * 여기서 사용할 ByteBuffer를 얻는다.
	 */
	public synchronized ByteBuffer getBuffer() {
		ByteBuffer buf = null;

		// Loops until it gets a buffer: reuse from the pool, else create one while under
		// POOL_SIZE, else wait up to DEFAULT_POOL_WAIT_TIME ms and retry.
		while (buf == null) {
			if (pool.isEmpty()) {
				if (bufferPoolSize >= POOL_SIZE) {
					try {
						// wait releases the monitor so releaseBuffer can add a buffer and notify.
						wait(DEFAULT_POOL_WAIT_TIME);
					} catch (InterruptedException ie) {
					}
				} else {
					try {
						buf = ByteBuffer.allocateDirect(getBufferCapacity());
					} catch (Exception re) { //direct 버퍼 생성 오류의 경우 비정상일경우가 있음.
						// This heap buffer is always DEFAULT_BUFFER_CAPACITY, not the pool
						// capacity, and is not counted in bufferPoolSize.
						return ByteBuffer.allocate(DEFAULT_BUFFER_CAPACITY);
					}
					bufferPoolSize++;
				}
			} else {
				buf = (ByteBuffer) pool.remove(0);
				bufferPoolSize++;
			}
		}

		return buf;
	}

	/**
	 * 풀에 여유가 있으면 버퍼를 비워 풀에 반환한다.
	 * 
	 * @param realBuf
	 * 사용한 버퍼
	 */
	private synchronized void releaseBuffer(ByteBuffer realBuf) {
		if (realBuf == null) {
			return;
		}

		// When the pool is already full the buffer is dropped and the count stays unchanged.
		if (pool.size() < POOL_SIZE) {
			// clear resets position and limit so the next user sees the whole capacity.
			realBuf.clear();
			pool.add(realBuf);
			bufferPoolSize--;
			notifyAll();
		}
	}

	/**
	 * 풀에 버퍼를 반환한다.
	 * 
	 * @param realBuf
	 * 사용한 버퍼
	 */
	public void release(Buffer realBuf) {
		// Throws ClassCastException if the buffer is not a ByteBuffer.
		releaseBuffer((ByteBuffer) realBuf);
	}

	/**
	 * 남아있는 풀 사이즈를 반환한다.
	 * 
	 * @return pool real size
	 */
	public int getPoolRealSize() {
		return pool.size();
	}

	/**
	 * 풀 사이즈를 반환한다.
	 * 
	 * @return pool size
	 */
	public int getPoolSize() {
		return POOL_SIZE;
	}

	/**
	 * pool의 메세지의 사이즈를 반환한다.
	 * 
	 * @return buffer capacity
	 */
	public int getBufferCapacity() {
		return bufferCapacity;
	}

	public void setBufferCapacity(int bufferCapacity) {
		this.bufferCapacity = bufferCapacity;
	}
}
