/*
 * Answers a management request for every configured service with its name, a status character and
 * its description. Names come from the store properties, and a service's status depends on whether
 * the store service manager's map holds it. Any exception while building the list yields a -1
 * reply with a message instead of a partial list.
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

public class ToolGetAllServiceMsg extends MgrMessage {
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				boolean result = false;
				// Stays null on failure; the failure branch does not read it.
				ServiceInfo[] settingList = (ServiceInfo[]) null;

				try {
					StoreServiceProp ssProp = PropManager.getInstance()
							.getStoreProperties();
					String[] serviceNameList = ssProp.getServiceNameList();

					settingList = new ServiceInfo[serviceNameList.length];

					// One entry per configured name, in the order getServiceNameList returns them.
					for (int idx = 0; idx < serviceNameList.length; idx++) {
						settingList[idx] = new ServiceInfo();

						String serviceName = serviceNameList[idx];
						settingList[idx].setName(serviceName);

						if (StoreServiceManager.getInstance().getServices()
								.containsKey(serviceName)) {
							int runningStoreSize = StoreServiceManager
									.getInstance()
									.getRunningServiceStore(serviceName).size();
							int registStoreSize = PropManager.getInstance()
									.getStoreProperties()
									.getStoreNameList(serviceName).length;

							// A service in the map gets '7' when fewer stores run than are
							// registered (for example 2 of 3) and '1' otherwise; a service not in
							// the map gets '5'.
							if (runningStoreSize < registStoreSize)
								settingList[idx].setStatus('7');
							else
								settingList[idx].setStatus('1');
						} else {
							settingList[idx].setStatus('5');
						}

						settingList[idx]
								.setDesc(ssProp.getDesciption(serviceName));
					}

					// Set only after every entry is filled, so a failure on any service discards
					// the whole list.
					result = true;
				} catch (Exception e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
				}

				if (result) {
					ToolGetAllServiceMsg.this.send(new ResponseMsg(1,
							new ResGetServicesInfoMsg(settingList)));
				} else {
					FileLogFactory.getInstance().getSystemLogger()
							.error(ResourceBundleUtil.getMsg(32610));
					ToolGetAllServiceMsg.this.send(new ResponseMsg(-1,
							new StringData(ResourceBundleUtil.getMsg(32610))));
				}
			}
		};
	}

	public AbsDataFrame getInstance() {
		return new ToolGetAllServiceMsg();
	}
}
