/*
 * Handles a manager-tool request that marks which trans setting is in use for a service and store,
 * by passing the name in body slot 2 to TransProp.modifyUseTransSetting. The reply is 1 when that
 * call returns true and -1 otherwise. Exceptions are logged and answered with -1 plus their
 * message.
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

public class ToolChangeTransSettingMsg extends MgrMessage {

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
					// All three fields are required. A null in any of them becomes an
					// IllegalArgumentException built from resource message 32500 and the received
					// values, and the catch below turns it into the reply.
					if (serviceName == null || storeName == null || transName == null) {
						throw new IllegalArgumentException(ResourceBundleUtil
								.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName
										+ "][transName:" + transName + "]", null, 32500));
					}
					TransProp prop = TransProp.getInstance(System.getProperty("ONTOBASE_SETTING_HOME_DIR"), serviceName,
							storeName);
					result = prop.modifyUseTransSetting(transName);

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
		return new ToolChangeTransSettingMsg();
	}
}
