/*
 * Lists every trans setting registered for a service and store, with each one's description and
 * in-use flag, in a ResTransSettingMsg with status 1. The stored name list is a single value from
 * TransProp that StringUtil.blankTokenizer splits into names. Each name is then looked up again
 * for its description and use flag.
 */
package com.list.ontobase.framework.msg.mgrtool.trans;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.setting.bind.TransProp;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.framework.util.StringUtil;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.mgr.body.ResTransSettingMsg;
import com.list.ontobase.msg.setting.TransSetting;

import java.util.List;

public class ToolGetTransSettingListMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@Override
			public void runnable() {
				String serviceName = getBody().getString(0);
				String storeName = getBody().getString(1);

				try {
					if (serviceName == null || storeName == null) {
						throw new IllegalArgumentException(ResourceBundleUtil.getMsgPre(
								"[serviceName:" + serviceName + "][storeName:" + storeName + "]", null, 32500));
					}

					TransProp prop = TransProp.getInstance(System.getProperty("ONTOBASE_SETTING_HOME_DIR"),
							serviceName, storeName);

					// The size of this list fixes the reply size. If the tokenizer returns no
					// names, a zero-length array is still sent with status 1.
					List<String> nameList = StringUtil.blankTokenizer(prop.getNameList());

					TransSetting[] setData = new TransSetting[nameList.size()];
					// Slot idx is filled from token idx, so the reply keeps the order of the
					// stored name list.
					for (int idx = 0; idx < nameList.size(); idx++) {
						String transSettingName = nameList.get(idx);
						String transSettingDesc = prop.getDesc(transSettingName);
						boolean useTrans = prop.isUseSetting(transSettingName);

						setData[idx] = new TransSetting(serviceName, storeName, transSettingName, transSettingDesc,
								useTrans);
					}

					ResTransSettingMsg sendMsg = new ResTransSettingMsg(setData);

					send(new ResponseMsg(1, sendMsg));
				} catch (Exception e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
					// Any exception, including the missing-field case, is answered with -1 and the
					// exception's message rather than a resource message.
					send(new ResponseMsg(-1, new StringData(e.getMessage())));
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolGetTransSettingListMsg();
	}
}
