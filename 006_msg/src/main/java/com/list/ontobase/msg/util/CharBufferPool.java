/*
 * Keeps one pool of heap CharBuffers per capacity, created lazily through getInstance and cached
 * in a static map keyed by that capacity. Callers take a buffer with getBuffer and hand it back
 * with releaseBuffer or release. Both methods synchronize on the pool instance, so a caller that
 * blocks because bufferPoolSize has reached POOL_SIZE is woken by notifyAll when another caller
 * releases a buffer.
 */
package com.list.ontobase.msg.util;

import java.nio.Buffer;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CharBufferPool extends ABufferPool {

	protected final List pool = new ArrayList();
	
	protected static final Map poolInstance = new HashMap();


	public CharBufferPool() { }
	
	private CharBufferPool(int buffer_capacity)
	{
		this(ABufferPool.POOL_SIZE, buffer_capacity);
		setBufferCapacity(buffer_capacity);
	}

	private CharBufferPool(int poolSize, int buffer_capacity)
	{
		POOL_SIZE = poolSize;
		setBufferCapacity(buffer_capacity);
	}
	
	public static synchronized CharBufferPool getInstance()
	{		
		return getInstance(ChannelUtil.DEFAULT_BUFFER_CAPACITY);
	}
	
	/**
	 * Synchronized on the class so that two threads asking for the same capacity share one
	 * instance; for example, calling getInstance(1024) twice returns the same pool.
	 */
	public static synchronized CharBufferPool getInstance(int capacity)
	{
		CharBufferPool instance = (CharBufferPool) poolInstance.get(new Integer(capacity));
		
		if (instance == null)
		{
			instance = new CharBufferPool(capacity);
			poolInstance.put(new Integer(capacity), instance);			
		}
		return instance;
	}
	
	public synchronized CharBuffer getBuffer()
	{
		CharBuffer buf = null;
		// Loops until it has a buffer: it reuses the oldest idle one, or allocates a new one while
		// under the limit, or else waits a bounded time and retries. An interrupt is swallowed and
		// the loop continues.
		while (buf == null)
		{
			if (pool.isEmpty())
			{
				if (bufferPoolSize >= POOL_SIZE)
				{
				    try
				    {
				        wait(ABufferPool.DEFAULT_POOL_WAIT_TIME);
				    }
				    catch (InterruptedException e)
				    {
				    } 
				}
				else
				{	
					buf = CharBuffer.allocate(getBufferCapacity());
					bufferPoolSize++;
				}
			}
			else
				buf = (CharBuffer) pool.remove(0);
		}
		buf.clear();
		return buf;
	}
	
    public synchronized void releaseBuffer(CharBuffer realBuf)
    {
    	if(realBuf	==	null)	return;
        if (pool.size() < POOL_SIZE)
        {
            realBuf.clear();
            pool.add(realBuf);
            notifyAll();
        }
        else
        {
            // When the idle list is full the buffer is dropped and no longer counted, which lets a
            // waiting caller allocate a new one.
            bufferPoolSize--;
            notifyAll();
        }
    }

    @Override
    public void release(Buffer realBuf)
    {
    	releaseBuffer((CharBuffer)realBuf);
    }

	@Override
	public int getPoolRealSize() {
		return this.pool.size();
	}

	@Override
	public int getPoolSize() {
		return ABufferPool.POOL_SIZE;
	}

	@Override
	public int getBufferCapacity() {
		return this.bufferCapacity;
	}

	@Override
	public void setBufferCapacity(int bufferCapacity) {
		this.bufferCapacity = bufferCapacity;
	}

	
}
