/*
 * Handles a manager-tool request that changes store settings through modifyNeedNotClearProperties.
 * When the network server is running and both the service and the store are loaded, it restarts
 * the store by stopping and then starting it. The body holds the service and store names, followed
 * either by one settings map or by seven positional strings. The property write alone decides the
 * reply: 1 with an info log, or -1 with an error log and message text. An exception yields a
 * warning and -1 with its message.
 */
package com.list.ontobase.framework.msg.mgrtool;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.network.NetworkManager;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.MapForPrimitiveData;
import com.list.ontobase.msg.message.primitive.StringData;

import java.util.Map;

public class ToolsModifyStoreSettingNotClearMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public void runnable() {
				String serviceName = getBody().getString(0);
				String storeName = getBody().getString(1);
				// Positional values start as empty strings and stay empty in the map form, while
				// paramData stays null in the positional form, which selects the overload used
				// below.
				String index_cacheSize = "";
				String rep_cacheSize = "";
				String preFullBuildCmd = "";
				String postFullBuildCmd = "";
				String preIncBuildCmd = "";
				String postIncBuildCmd = "";
				String useTrans = "";
				Map<String, String> paramData = null;

				// Exactly three body items means index 2 is a map; any other size is read as seven
				// strings at indices 2 through 8.
				if (getBody().getSize() == 3) {
					MapForPrimitiveData mapData = (MapForPrimitiveData) getBody().get(2);
					paramData = mapData.getValue();
				} else {
					index_cacheSize = getBody().getString(2);
					rep_cacheSize = getBody().getString(3);
					preFullBuildCmd = getBody().getString(4);
					postFullBuildCmd = getBody().getString(5);
					preIncBuildCmd = getBody().getString(6);
					postIncBuildCmd = getBody().getString(7);
					useTrans = getBody().getString(8);
				}

				boolean result = false;
				try {
					if (paramData != null) {
						result = PropManager.getInstance().getStoreProperties().getStoreProperty(serviceName, storeName).modifyNeedNotClearProperties(paramData);
					} else {
						// Argument order differs from body order: the four build commands come
						// first, then the index and repository cache sizes, then useTrans.
						result = PropManager.getInstance().getStoreProperties().getStoreProperty(serviceName, storeName).modifyNeedNotClearProperties(preFullBuildCmd,
								postFullBuildCmd, preIncBuildCmd, postIncBuildCmd, index_cacheSize, rep_cacheSize, useTrans);
					}

					if (NetworkManager.isNetworkServerRunning()) {
						Service service = StoreServiceManager.getInstance().getServices(serviceName);

						// if isShutdown(Manager down)
						if (service != null) {
							Store store = service.getStore(storeName);
							if (store != null) {
								// The stop and start results are ignored, and the restart runs
								// even when the property write returned false.
								StoreServiceManager.getInstance().stopStore(serviceName, storeName);
								StoreServiceManager.getInstance().startStore(serviceName, storeName);
							}
						}
					}

					if (result) {
						FileLogFactory.getInstance().getSystemLogger()
								.info(ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName + "]", null, 12534));
						send(new ResponseMsg(1));
					} else {
						FileLogFactory.getInstance().getSystemLogger()
								.error(ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName + "]", null, 32634));
						send(new ResponseMsg(-1, new StringData(
								ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName + "]", null, 32634))));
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
		return new ToolsModifyStoreSettingNotClearMsg();
	}

}
