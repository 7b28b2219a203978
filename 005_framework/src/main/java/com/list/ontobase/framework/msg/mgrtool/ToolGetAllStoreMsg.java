/*
 * Answers a management request for the stores of one service, named in body slot 0. For each store
 * registered in the properties, it reports the name, the description, whether it is the service's
 * default store and a status character. The status is '1' when the running service's store set
 * holds that name, and '5' when it does not or no service object is found. On any exception it
 * replies -1 with a message naming the service.
 */
package com.list.ontobase.framework.msg.mgrtool;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.mgr.body.ResGetStoreInfoMsg;
import com.list.ontobase.msg.setting.StoreInfo;

public class ToolGetAllStoreMsg extends MgrMessage {
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				boolean result = false;
				StoreInfo[] storeInfo = (StoreInfo[]) null;

				// Declared outside the try so the failure message can name the service; it stays
				// null if reading the body itself failed.
				String serviceName = null;
				try {
					serviceName = ToolGetAllStoreMsg.this.getBody()
							.getString(0);

					String[] storeNameList = PropManager.getInstance()
							.getStoreProperties().getStoreNameList(serviceName);
					String defaultStore = PropManager.getInstance()
							.getStoreProperties()
							.getDefaultStoreName(serviceName);

					storeInfo = new StoreInfo[storeNameList.length];
					// Looked up once for all stores; a null result leaves every store at status
					// '5'.
					Service service = StoreServiceManager.getInstance()
							.getServices(serviceName);

					for (int idx = 0; idx < storeNameList.length; idx++) {
						String storeName = storeNameList[idx];
						// The default flag compares names after trimming, so " main" and "main "
						// match; a null default store name throws and fails the whole request.
						storeInfo[idx] = new StoreInfo(
								storeName,
								PropManager.getInstance()
										.getStoreProperties()
										.getStoreProperty(serviceName, storeName)
										.getDescription(), defaultStore.trim()
										.equals(storeName.trim()));
						char storeStatus = '5';
						if (service != null) {
							Store store = service.getStoreSet().get(
									storeName);
							if (store != null) {
								storeStatus = '1';
							}
						}
						storeInfo[idx].setStatus(storeStatus);
					}

					result = true;
				} catch (Exception e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
				}

				if (result) {
					ResGetStoreInfoMsg sendMsg = new ResGetStoreInfoMsg(
							storeInfo);

					ToolGetAllStoreMsg.this.send(new ResponseMsg(1, sendMsg));
				} else {
					FileLogFactory.getInstance().getSystemLogger()
							.error(
									ResourceBundleUtil.getMsgPre("[serviceName:"
											+ serviceName + "]", null, 32611));
					ToolGetAllStoreMsg.this
							.send(new ResponseMsg(
									-1,
									new StringData(ResourceBundleUtil
											.getMsgPre("[serviceName:"
													+ serviceName + "]", null,
													32611))));
				}
			}

		};
	}

	public AbsDataFrame getInstance() {
		return new ToolGetAllStoreMsg();
	}
}
