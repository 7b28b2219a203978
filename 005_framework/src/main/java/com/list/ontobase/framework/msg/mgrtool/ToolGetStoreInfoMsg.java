/*
 * Answers a request for one store's details. It reads the service and store names from body slots
 * 0 and 1, then looks up the store's description and the service's default store in the store
 * settings. It replies with code 1 and a ResGetStoreInfoMsg, or with -1 and a text built from code
 * 32611 if any lookup throws.
 */
package com.list.ontobase.framework.msg.mgrtool;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.mgr.body.ResGetStoreInfoMsg;
import com.list.ontobase.msg.setting.StoreInfo;

public class ToolGetStoreInfoMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				// Both names are read before the try block, so a failure while reading the body is
				// not handled by the catch below.
				String serviceName = getBody().getString(0);				
				String storeName = getBody().getString(1);
				boolean result = false;
				StoreInfo storeInfo = null;
				try {

					String desc = PropManager.getInstance().getStoreProperties().getStoreProperty(serviceName, storeName).getDescription();
					String defaultStore = PropManager.getInstance().getStoreProperties().getDefaultStoreName(serviceName);
					// The default flag compares trimmed names, so a configured default of " main "
					// matches a requested "main"; a null default store name throws here and leads
					// to the -1 reply.
					storeInfo = new StoreInfo(storeName, desc, defaultStore.trim().equals(storeName.trim()));
					result = true;
				} catch (Exception e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
				}

				if (result) {
					ResGetStoreInfoMsg sendMsg = new ResGetStoreInfoMsg(storeInfo);
					send(new ResponseMsg(1, sendMsg));
				} else {						
					FileLogFactory.getInstance().getSystemLogger().error(ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName + "]", null, 32611));
					send(new ResponseMsg(-1,
							new StringData(ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName + "]", null, 32611))));					
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolGetStoreInfoMsg();
	}

}
