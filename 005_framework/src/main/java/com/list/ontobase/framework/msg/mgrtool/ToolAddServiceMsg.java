/*
 * Handles a management request to add a service, whose body holds the service name, service
 * description, default store name and store description in slots 0 to 3. The task refuses a
 * duplicate name, registers the service with its default store, writes that store's property file
 * under the ONTOBASE_SETTING_HOME_DIR setting and then sets the store's description. It replies
 * code 1 when every step succeeds; otherwise it rolls back and replies -1 with a message.
 */
package com.list.ontobase.framework.msg.mgrtool;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.StoreServiceProp;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;

public class ToolAddServiceMsg extends MgrMessage {
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				String serviceName = ToolAddServiceMsg.this.getBody().getString(
						0);

				String serviceDesc = ToolAddServiceMsg.this.getBody().getString(
						1);
				String defaultStoreName = ToolAddServiceMsg.this.getBody()
						.getString(2);
				String storeDesc = ToolAddServiceMsg.this.getBody().getString(3);

				boolean result = false;
				boolean added = false;

				StoreServiceProp ssp = PropManager.getInstance()
						.getStoreProperties();

				try {
					// A duplicate throws into the catch below, so it takes the failure path with
					// added still false and nothing to roll back.
					if (ssp.duplicatedService(serviceName)) {
						throw new OntoException(ResourceBundleUtil.getMsgPre(
								"[serviceName:" + serviceName + "]", null, 32621));
					}

					result = ssp.addService(serviceName, defaultStoreName,
							defaultStoreName, serviceDesc);
					// added records that the service was registered, so the failure path removes
					// it again even when a later step fails.
					added = result;

					if (result) {
						ssp.makeStorePropertyFile(
								System.getProperty("ONTOBASE_SETTING_HOME_DIR"),
								serviceName, defaultStoreName);

						result = result
								&& ssp.modifyStore(serviceName,
										defaultStoreName, storeDesc);
					}
				} catch (Exception e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
					result = false;
				}

				if (result) {
					FileLogFactory.getInstance().getSystemLogger()
							.info(ResourceBundleUtil.getMsgPre(
									"[serviceName:" + serviceName + "]", null,
									12512));
					ToolAddServiceMsg.this.send(new ResponseMsg(1));
				} else {
					try {
						// Rollback removes the service and its setting file only if it was added;
						// errors during rollback are swallowed so the -1 reply is still sent.
						if (added) {
							ssp.removeService(serviceName);
							ssp.removeSettingFile(serviceName, defaultStoreName);
						}
					} catch (Exception e) {

					}

					FileLogFactory.getInstance().getSystemLogger()
							.error(ResourceBundleUtil.getMsgPre(
									"[serviceName:" + serviceName + "]", null,
									32612));
					ToolAddServiceMsg.this.send(new ResponseMsg(
							-1,
							new StringData(ResourceBundleUtil.getMsgPre(
									"[serviceName:" + serviceName + "]", null,
									32612))));
				}
			}
		};
	}

	public AbsDataFrame getInstance() {
		return new ToolAddServiceMsg();
	}
}
