/*
 * Answers a management request for one service's details: it reads the service name from body slot
 * 0, fills a ServiceInfo from the store settings held by PropManager, and derives a status char by
 * comparing the stores running in StoreServiceManager with those registered in the settings.
 * Exactly one response is sent per call: code 1 with a ResGetServicesInfoMsg, or -1 with a text
 * built from code 32610.
 */
package com.list.ontobase.framework.msg.mgrtool;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.StoreServiceProp;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.mgr.body.ResGetServicesInfoMsg;
import com.list.ontobase.msg.setting.ServiceInfo;

public class ToolGetServiceInfoMsg extends MgrMessage {
	
	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				// result turns true only after every step in the try block completes, so any
				// exception leads to the -1 branch and the partly filled serviceInfo is dropped.
				boolean result = false;
				ServiceInfo serviceInfo = null;
				String serviceName = null;
				try {
					StoreServiceProp prop = PropManager.getInstance().getStoreProperties();
					// This is read inside the try, so if reading the body fails, serviceName stays
					// null and the error text reads "[serviceName:null]".
					serviceName = getBody().getString(0);
					serviceInfo = new ServiceInfo();
					serviceInfo.setName(serviceName);
					serviceInfo.setDesc(prop.getDesciption(serviceName));
					serviceInfo.setDefaultStore(prop.getDefaultStoreName(serviceName));
					String[] storeList = prop.getStoreNameList(serviceName);
					serviceInfo.setStoreList(storeList);
					
					if(StoreServiceManager.getInstance().getServices().containsKey(serviceName)){
						int runningStoreSize = StoreServiceManager.getInstance().getRunningServiceStore(serviceName).size();
						int registStoreSize = storeList.length;
						
						// Example: three store names registered and two running gives 2 < 3 and
						// status '7'; three or more running gives '1'.
						if(runningStoreSize < registStoreSize) {
							// 부분적인 처리가 이루어진 상태
							serviceInfo.setStatus('7');
						} else {
							// 기동이 모두 완료된 상태
							serviceInfo.setStatus('1');
						}
					}else{
						// Reached when StoreServiceManager holds no entry for this name, even if
						// the settings list stores for it.
						serviceInfo.setStatus('5');
					}					
					
					result = true;
				} catch (Exception e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
				} 
				
				if (result) {					
					send(new ResponseMsg(1,
							new ResGetServicesInfoMsg(serviceInfo)));
				} else {					
					FileLogFactory.getInstance().getSystemLogger().error
					(ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "]", null, 32610));					
					send(new ResponseMsg(-1,
							new StringData(ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "]", null, 32610))));					
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolGetServiceInfoMsg();
	}

}
