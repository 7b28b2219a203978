/*
 * Records, per remote endpoint and service/store pair, whether a file send succeeded, in one
 * shared thread-safe map. setResult and getResult build the same "ip:port-service:store" key, so a
 * lookup finds only what was stored with identical arguments. startComponentService seeds entries
 * under plain "service:store" keys from the store properties, and stopComponentService empties the
 * map.
 */
package com.list.ontobase.framework.service.work;

import com.list.ontobase.framework.common.OntoComponentService;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.StoreServiceProp;
import com.list.ontobase.msg.common.OntoException;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 파일전시의 결과를 저장하는 컴포넌트 서비스이다. 
 */
public class FileSendResultService implements OntoComponentService
{
	private ConcurrentHashMap<String, Boolean> sendResult;
	
	private static FileSendResultService instance = new FileSendResultService();
	
	private FileSendResultService()
	{
		sendResult = new ConcurrentHashMap<String, Boolean>();
	}
	
	public static FileSendResultService getInstance()
	{
		return instance;
	}
	
	public void setResult(String ip, int port, String serviceName, String storeName, boolean value)
	{
		sendResult.put(ip + ":" + port + "-" + serviceName + ":" + storeName, value);
	}
	
	public boolean getResult(String ip, int port, String serviceName, String storeName)
	{
		// A key that was never set, or was cleared by stopComponentService, gives false instead of
		// null, so the unboxing on return cannot fail.
		Boolean result = sendResult.get(ip + ":" + port + "-" + serviceName + ":" + storeName);
		if(result == null)
		{
			return false;
		}
		return result;
	}
	
	@Override
	public void startComponentService() throws OntoException
	{
		StoreServiceProp storeProp = PropManager.getInstance().getStoreProperties();
		String[] services = storeProp.getServiceNameList();
		//services 목록의 갯수만큼 반복문 - 최상위 반복문 (서비스 레벨)
		for(int idx = 0;idx < services.length;idx++)
		{
			String serviceName = services[idx].trim();
			String[] stores = storeProp.getStoreNameList(serviceName);
			//stores 목록의 갯수만큼 반복문 - 2번째 위 반복문 (스토어 레벨)
			for(int i = 0;i < stores.length;i++)
			{
				String storeName = stores[i].trim();
				
				// Each configured store starts as false; for example, service "svc1" with store
				// "storeA" gives the key "svc1:storeA".
				sendResult.put(serviceName + ":" + storeName, false);
			}
		}
	}

	@Override
	public void stopComponentService() throws OntoException
	{
		sendResult.clear();
	}
}
