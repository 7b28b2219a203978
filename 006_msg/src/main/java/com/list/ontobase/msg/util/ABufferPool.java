package com.list.ontobase.msg.util;

import java.nio.Buffer;

/**
 * Shared base for buffer pools; bufferPoolSize counts buffers created and not yet returned, and
 * POOL_SIZE is static, so one value is shared by every pool instance.
 */
public abstract class ABufferPool {

	/**
	 * Int의 최대 바이트 길이.
	 */
	public static final int INT_BUFFER_CAPACITY = 5;
	
	/**
	 * 최소 버퍼 길이.
	 */
	public static final int MIN_BUFFER_CAPACITY = 128;
	/**
	 * 기본 버퍼 길이.
	 */
	public static final int DEFAULT_BUFFER_CAPACITY = 256;
	/**
	 * 최대 버퍼 길이.
	 */
	public static final int MAX_BUFFER_CAPACITY = 32768;
	
	/**
	 * 풀 길이.
	 */
	protected static int POOL_SIZE = 512; 
	/**
	 * 생성된 버퍼 수.
	 */
	protected int bufferPoolSize = 0;
	/**
	 * 버퍼 길이.
	 */
	protected int bufferCapacity = DEFAULT_BUFFER_CAPACITY;
	/**
	 * 버퍼 대기시 기다리는 시간.
	 */
	protected static int DEFAULT_POOL_WAIT_TIME = 100;
	
	/**
	 * 풀에 남아있는 버퍼 수를 반환한다.
	 * @return pool real size
	 */
	public abstract int getPoolRealSize();
	
	/**
	 * 풀 사이즈를 반환한다.
	 * @return pool size
	 */
	public abstract int getPoolSize();
	
	/**
	 * Capacity in bytes of each buffer this pool creates.
	 */
	public abstract int getBufferCapacity();
	
	/**
	 * Affects only buffers created after the call.
	 */
	public abstract void setBufferCapacity(int bufferCapacity);
	
	/**
	 * 풀에 버퍼를 반환한다.
	 * @param	realBuf			사용한 버퍼
	 */
	public abstract void release(Buffer realBuf);
}
