/*
 * Handles a manager-tool request that adds a named trans setting with a description to one service
 * and store. The body carries service, store, name and description at indexes 0 to 3. After a null
 * check, the TransProp for that pair is asked to add the name; the TransProp is rooted at the
 * ONTOBASE_SETTING_HOME_DIR system property. Its boolean outcome is sent back as status 1 or -1.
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

public class ToolAddTransSettingMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@Override
			public void runnable() {
				String serviceName = getBody().getString(0);
				String storeName = getBody().getString(1);
				String transName = getBody().getString(2);
				String desc = getBody().getString(3);

				boolean result = false;

				try {
					if (serviceName == null || storeName == null || transName == null) {
						throw new IllegalArgumentException(ResourceBundleUtil
								.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName
										+ "][transName:" + transName + "]", null, 32500));
					}
					// A missing description is stored as an empty string, so only the three
					// identifying fields are mandatory.
					if (desc == null) {
						desc = "";
					}
					TransProp prop = TransProp.getInstance(System.getProperty("ONTOBASE_SETTING_HOME_DIR"), serviceName,
							storeName);
					result = prop.addName(transName, desc);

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
		return new ToolAddTransSettingMsg();
	}
}
