/*
 * Handles a manager-tool request that changes store settings through modifyClearProperties and
 * then brings the live store in line with the change. The body carries a service name, a store
 * name, an index type string and a settings map, and the type is merged into the map before the
 * write. When the network server is running, a loaded store is reinitialized. A store missing from
 * a loaded service has its repository file removed, and when the service itself is absent the file
 * may also be removed. The combined outcome picks a message key for the log entry and for the 1 or
 * -1 reply.
 */
package com.list.ontobase.framework.msg.mgrtool;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.network.NetworkManager;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.StoreProperty;
import com.list.ontobase.framework.setting.bind.StoreServiceProp;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.MapForPrimitiveData;
import com.list.ontobase.msg.message.primitive.StringData;

import java.util.Map;

public class ToolsModifyStoreSettingClearMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public void runnable() {
				String serviceName = getBody().getString(0);
				String storeName = getBody().getString(1);
				String indexMinMaxType = getBody().getString(2);
				Map<String, String> data = ((MapForPrimitiveData) getBody().get(3)).getValue();
				// Any index.type entry already in the map is replaced by the value sent separately
				// in the body.
				data.put("index.type", indexMinMaxType);

				StoreProperty storeProp = PropManager.getInstance().getStoreProperties().getStoreProperty(serviceName, storeName);
				boolean result = false;
				// Default key, used for the success log and also for any failure that reaches
				// neither store branch, for example a false write while the network server is
				// stopped.
				int messageKey = 12534;
				try {
					result = storeProp.modifyClearProperties(data);

					if (NetworkManager.isNetworkServerRunning()) {
						Service service = StoreServiceManager.getInstance().getServices(serviceName);
						// if isShutdown(Manager down)
						if (service == null) {
							StoreServiceProp ssp = PropManager.getInstance().getStoreProperties();
							// The file is removed only when duplicateServiceStoreNameList reports
							// true, and its return value does not change result.
							if (ssp.duplicateServiceStoreNameList(serviceName, storeName)) {
								PropManager.getInstance().getStoreProperties().removeRepositoryFile(serviceName, storeName);
							}
						} else {

							Store store = service.getStore(storeName);
							if (store != null) {
								// initStore runs even when the property write returned false,
								// because it is called before the AND; for example, write true and
								// init false gives result false and key 12543.
								boolean initStore = StoreServiceManager.getInstance().initStore(serviceName, storeName);
								result = result && initStore;
								if (!result) {
									messageKey = 12543;
								}
							} else {
								boolean deleteFile = PropManager.getInstance().getStoreProperties().removeRepositoryFile(serviceName, storeName);
								// Same AND pattern: a failed write or a failed file removal
								// switches the key to 32634.
								result = result && deleteFile;
								if (!result) {
									messageKey = 32634;
								}
							}
						}
					}
					if (result) {
						FileLogFactory.getInstance().getSystemLogger()
								.info(ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName + "]", null, messageKey));
						send(new ResponseMsg(1));
					} else {
						FileLogFactory.getInstance().getSystemLogger().error(
								ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName + "]", null, messageKey));
						send(new ResponseMsg(-1, new StringData(
								ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName + "]", null, messageKey))));
					}

				} catch (Exception e) {
					FileLogFactory.getInstance().getSystemLogger()
							.warn(ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName + "]", null, 32619), e);
					send(new ResponseMsg(-1, e.getMessage()));
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolsModifyStoreSettingClearMsg();
	}
}
