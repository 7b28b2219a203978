package com.list.ontobase.framework.service.work;

import com.list.ontobase.common.util.ValueBlockingMap;
import com.list.ontobase.msg.message.AbsDataFrame;

import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>Blocking action을 수행할때 사용되는 service+store별 싱글톤 객체이다.</p>
 * 키에 대한 결과가 Map에 들어가는 시점에서 ValueBlockingMap은 해당 Key에 대해서 저장이 되는 시점이므로
 * 결과의 리턴은 해당 Key에 대한 처리 후 리턴 작업이된다.
 * @see ValueBlockingMap
 */
@Deprecated
public class FutureWorkResult
{
	// Multiple Store & Service : ConcurrentHashMap<Service:Store,FutureWorkResult>
	private static ConcurrentHashMap<String, FutureWorkResult> instanceKey = new ConcurrentHashMap<String, FutureWorkResult>();
	/**
	 * Each service+store pair owns its own blocking map; put wakes a take waiting on the same Long
	 * key.
	 */
	private ValueBlockingMap<Long, AbsDataFrame> result = null;
	
	// 마지막으로 조회된 인스턴스
	private static FutureWorkResult instance = null;
	
	private FutureWorkResult()
	{
		result = new ValueBlockingMap<Long, AbsDataFrame>();
	}
	
	/**
	 * Service + store값을 키로 설정한 합성키에 의해서 참조하는 입구.
	 * @param serviceName
	 * @param storeName
	 * @return 해당하는 service+store값의 복합키로 유일하게 존재 하는 싱글톤 객체
	 */
	public synchronized static FutureWorkResult getInstance(String serviceName, String storeName)
	{
		//key init
		String key = serviceName.trim() + ":" + storeName.trim();
		
		// The shared static field is overwritten on every lookup; the synchronized method keeps
		// the lookup and insert atomic per call.
		instance = instanceKey.get(key);
		if(instance == null)
		{
			instance = new FutureWorkResult();
			instanceKey.put(key, instance);
		}

		return instance;
	}
	
	public ValueBlockingMap<Long, AbsDataFrame> getBlockingMap()
	{
		return result;
	}
	
	public void put(Long key, AbsDataFrame value)
	{
		result.put(key, value);
	}
	
	public AbsDataFrame take(Long key) throws InterruptedException
	{
		try
		{
			// Blocks until a value for this key is put.
			return result.take(key);
		} catch (InterruptedException e)
		{
			throw e;
		}
	}
	
}
