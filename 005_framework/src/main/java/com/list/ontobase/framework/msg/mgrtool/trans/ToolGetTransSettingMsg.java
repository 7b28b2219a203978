/*
 * Answers a query for one trans setting by name. It wraps the setting in a one-element
 * TransSetting array inside ResTransSettingMsg, so the reply has the same shape as the list
 * handler's. The description doubles as the existence test for the name.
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
import com.list.ontobase.msg.mgr.body.ResTransSettingMsg;
import com.list.ontobase.msg.setting.TransSetting;

public class ToolGetTransSettingMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@Override
			public void runnable() {
				String serviceName = getBody().getString(0);
				String storeName = getBody().getString(1);
				String transName = getBody().getString(2);

				try {
					if (serviceName == null || storeName == null || transName == null) {
						throw new IllegalArgumentException(ResourceBundleUtil
								.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName
										+ "][transName:" + transName + "]", null, 32500));
					}

					TransProp prop = TransProp.getInstance(System.getProperty("ONTOBASE_SETTING_HOME_DIR"), serviceName,
							storeName);

					String desc = prop.getDesc(transName);
					// The use flag is read before the existence check, so isUseSetting is also
					// called for a name that turns out to be absent.
					boolean useTrans = prop.isUseSetting(transName);

					// When no description is found for the name, a failure reply is sent back.
					if (desc != null) {
						TransSetting[] setData = new TransSetting[1];
						setData[0] = new TransSetting(serviceName, storeName, transName, desc, useTrans);
						ResTransSettingMsg sendMsg = new ResTransSettingMsg(setData);
						send(new ResponseMsg(1, sendMsg));
					} else {
						// The failure text names the requested setting, for example "[transName:x]
						// not found" for a request with name x.
						send(new ResponseMsg(-1, new StringData("[transName:" + transName + "] not found")));
					}
				} catch (Exception e) {
					// Exceptions from TransProp and the missing-field IllegalArgumentException
					// both end here, logged and returned as -1 with the exception message.
					FileLogFactory.getInstance().getSystemLogger().error(e);
					send(new ResponseMsg(-1, new StringData(e.getMessage())));
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolGetTransSettingMsg();
	}
}
