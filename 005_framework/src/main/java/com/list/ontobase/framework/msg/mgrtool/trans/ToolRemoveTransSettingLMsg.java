/*
 * Handles a manager-tool request that removes a named trans setting from a service and store
 * through TransProp.removeName. It replies 1 or -1 from that call's result, or -1 with the
 * exception message when anything throws.
 */
package com.list.ontobase.framework.msg.mgrtool.trans;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.setting.bind.TransProp;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;

public class ToolRemoveTransSettingLMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@Override
			public void runnable() {
				String serviceName = getBody().getString(0);
				String storeName = getBody().getString(1);
				String transName = getBody().getString(2);

				boolean result = false;

				try {
					// Besides the null tests, service and store names are rejected when
					// isUnsafeName flags them. The trans name goes through the null test only.
					if (serviceName == null || storeName == null || transName == null || isUnsafeName(serviceName)
							|| isUnsafeName(storeName)) {
						throw new IllegalArgumentException(ResourceBundleUtil
								.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName
										+ "][transName:" + transName + "]", null, 32500));
					}
					// Uses the two-argument getInstance, so no settings directory is read from the
					// ONTOBASE_SETTING_HOME_DIR system property here, unlike the other handlers.
					TransProp prop = TransProp.getInstance(serviceName, storeName);
					result = prop.removeName(transName);

					if (result) {
						send(1);
					} else {
						send(-1);
					}
				} catch (Exception e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
					send(new ResponseMsg(-1, new StringData(e.getMessage())));
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolRemoveTransSettingLMsg();
	}

	/**
	 * Returns true for a name that is exactly ".." or contains a slash or a backslash. For example
	 * "a/b" and ".." are flagged, while "..a" is not. A null name would throw; runnable tests for
	 * null first, and the || chain stops there.
	 */
	private static boolean isUnsafeName(String name) {
		return name.equals("..") || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0;
	}
}
