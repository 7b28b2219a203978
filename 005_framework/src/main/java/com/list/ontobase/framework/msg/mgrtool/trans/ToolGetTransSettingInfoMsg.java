/*
 * Gathers the full detail of one trans setting and sends it back: its model file names, rule file
 * names and key-value properties, read from the TransProp of the given service and store. The work
 * runs in two phases. The try block collects the data and sets result only when every read
 * succeeded. A second block then sends either a ResOntoTransSettingInfoMsg with status 1 or a -1
 * reply carrying resource message 32610.
 */
package com.list.ontobase.framework.msg.mgrtool.trans;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.setting.bind.TransProp;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.mgr.body.ResOntoTransSettingInfoMsg;
import com.list.ontobase.msg.setting.OntoTransSettingInfo;

import java.util.HashMap;
import java.util.HashSet;

public class ToolGetTransSettingInfoMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@Override
			public void runnable() {
				String serviceName = getBody().getString(0);
				String storeName = getBody().getString(1);
				String transName = getBody().getString(2);

				boolean result = false;
				OntoTransSettingInfo otsi = null;
				try {
					if (serviceName == null || storeName == null || transName == null) {
						throw new IllegalArgumentException(ResourceBundleUtil
								.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName
										+ "][transName:" + transName + "]", null, 32500));
					}
					TransProp prop = TransProp.getInstance(System.getProperty("ONTOBASE_SETTING_HOME_DIR"), serviceName,
							storeName);

					HashSet<String> modelFileList = prop.getModelFileList(transName);
					HashSet<String> ruleFileList = prop.getRuleFileList(transName);
					HashMap<String, String> setting = prop.getOntoTransSettingProp(transName).getKeyValueData();
					
					otsi = new OntoTransSettingInfo(serviceName, storeName, transName, modelFileList, 
							ruleFileList, setting);
					// Set last, so an exception from any read above leaves result false and otsi
					// null, and the null object is never wrapped.
					result = true;
				} catch (Exception e) {
					e.printStackTrace();
					FileLogFactory.getInstance().getSystemLogger().error(e);
				}

				// A failure reply here carries the generic message 32610, while the exception text
				// only reaches the log and the printed stack trace.
				if (result) {
					try {
						send(new ResponseMsg(1, new ResOntoTransSettingInfoMsg(otsi)));
					} catch (OntoException e) {
						e.printStackTrace();
					}
				} else {
					FileLogFactory.getInstance().getSystemLogger().error(ResourceBundleUtil.getMsg(32610));
					send(new ResponseMsg(-1, new StringData(ResourceBundleUtil.getMsg(32610))));
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolGetTransSettingInfoMsg();
	}
}
