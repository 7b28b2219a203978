/*
 * Applies a set of property values to one trans setting. Body slot 3 holds a MapForPrimitiveData
 * whose map supplies the values. Ten fixed key names are passed with that map into the setting's
 * OntoTransSettingProp, then changeProperty is called. Success is reported only after
 * changeProperty returns. Any exception in the try block yields a -1 reply with resource message
 * 32610.
 */
package com.list.ontobase.framework.msg.mgrtool.trans;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.setting.bind.TransProp;
import com.list.ontobase.framework.setting.bind.trans.OntoTransSettingProp;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.MapForPrimitiveData;
import com.list.ontobase.msg.message.primitive.StringData;

import java.util.Map;

public class ToolTransApplyMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@Override
			public void runnable() {
				String serviceName = getBody().getString(0);
				String storeName = getBody().getString(1);
				String transName = getBody().getString(2);
				// The cast and getValue run before the try block. A wrong type or a null in slot 3
				// therefore throws out of runnable without any reply being sent.
				MapForPrimitiveData settingInfo = (MapForPrimitiveData) getBody().get(3);
				Map<String, String> data = settingInfo.getValue();

				boolean result = false;
				try {
					if (serviceName == null || storeName == null || transName == null) {
						throw new IllegalArgumentException(ResourceBundleUtil
								.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName
										+ "][transName:" + transName + "]", null, 32500));
					}
					TransProp prop = TransProp.getInstance(System.getProperty("ONTOBASE_SETTING_HOME_DIR"), serviceName,
							storeName);
					OntoTransSettingProp otsp = prop.getOntoTransSettingProp(transName);
					
					// Each call hands over one key name together with the whole map, leaving the
					// lookup of that key's value to setProperty. Only these ten key names are
					// passed here.
					otsp.setProperty("filename.rule", data);
					otsp.setProperty("filename.scheme", data);
					otsp.setProperty("delimeter.rs", data);
					otsp.setProperty("delimeter.rs.header", data);
					otsp.setProperty("delimeter.rs.footer", data);
					otsp.setProperty("delimeter.rs.regex", data);
					otsp.setProperty("symbolNull", data);
					otsp.setProperty("namespace.default", data);
					otsp.setProperty("namespace.tqktr", data);
					otsp.setProperty("namespace.sql2r", data);
					
					// Called once after all ten setProperty calls. result turns true only if it
					// returns without throwing.
					otsp.changeProperty();
					result = true;
				} catch (Exception e) {
					e.printStackTrace();
					FileLogFactory.getInstance().getSystemLogger().error(e);
				}

				if (result) {
					// The success reply carries no body, only status 1.
					send(new ResponseMsg(1));
				} else {
					FileLogFactory.getInstance().getSystemLogger().error(ResourceBundleUtil.getMsg(32610));
					send(new ResponseMsg(-1, new StringData(ResourceBundleUtil.getMsg(32610))));
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolTransApplyMsg();
	}
}
