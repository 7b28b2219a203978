/*
 * Handles a management request to add a store to a service, reading the service name, store name
 * and description from body slots 0 to 2. It replies code 1 when addStore returns true. Otherwise,
 * including when addStore throws, it may remove the store's setting file, logs the failure and
 * replies -1 with a message naming both.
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

public class ToolAddStoreMsg extends MgrMessage {
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				// Stays false if addStore throws, which sends the request down the failure branch.
				boolean result = false;

				String serviceName = ToolAddStoreMsg.this.body.getString(0);
				String storeName = ToolAddStoreMsg.this.body.getString(1);
				String desc = ToolAddStoreMsg.this.body.getString(2);

				try {
					result = PropManager.getInstance().getStoreProperties()
							.addStore(serviceName, storeName, desc);
				} catch (Exception e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
				}

				if (result) {
					FileLogFactory
							.getInstance()
							.getSystemLogger()
							.info(ResourceBundleUtil.getMsgPre(
									"[serviceName:" + serviceName + "]"
											+ "[storeName:" + storeName + "]",
									null, 12513));

					ToolAddStoreMsg.this.send(new ResponseMsg(1));
				} else {
					try {
						// The setting file is deleted only when duplicateServiceStoreNameList
						// returns false for this service and store pair; exceptions during this
						// cleanup are ignored so the -1 reply is still sent.
						if (!PropManager.getInstance().getStoreProperties()
								.duplicateServiceStoreNameList(serviceName, storeName)) {
							PropManager.getInstance().getStoreProperties()
									.removeSettingFile(serviceName, storeName);
						}
					} catch (Exception e) {

					}

					FileLogFactory
							.getInstance()
							.getSystemLogger()
							.error(ResourceBundleUtil.getMsgPre(
									"[serviceName:" + serviceName + "]"
											+ "[storeName:" + storeName + "]",
									null, 32613));
					ToolAddStoreMsg.this.send(new ResponseMsg(
							-1,
							new StringData(ResourceBundleUtil.getMsgPre(
									"[serviceName:" + serviceName + "]"
											+ "[storeName:" + storeName + "]",
									null, 32613))));
				}
			}
		};
	}

	public AbsDataFrame getInstance() {
		return new ToolAddStoreMsg();
	}
}
