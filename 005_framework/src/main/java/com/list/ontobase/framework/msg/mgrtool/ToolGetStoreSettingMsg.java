/*
 * Returns the full settings of one store to a management request: the store's key-value properties
 * and the two sets of rule file names kept by the store's RulesSettingManager. The service and
 * store names come from body slots 0 and 1. The reply is sent from a finally block, so once the
 * names are read, one response goes out: code 1 with a three-slot MessageBody, or -1 with a text
 * built from code 32611.
 */
package com.list.ontobase.framework.msg.mgrtool;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.StoreProperty;
import com.list.ontobase.framework.setting.rules.RulesSettingManager;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.MapForPrimitiveData;
import com.list.ontobase.msg.message.primitive.SetData;
import com.list.ontobase.msg.message.primitive.StringData;

import java.util.HashMap;
import java.util.Set;

public class ToolGetStoreSettingMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				boolean result = false;
				String serviceName = getBody().getString(0);
				String storeName = getBody().getString(1);				
				MessageBody mBody = null;
				try {
					StoreProperty prop = PropManager.getInstance().getStoreProperties().getStoreProperty(serviceName, storeName);
					HashMap<String, String> setting = prop.getKeyValueData();
					RulesSettingManager rsManager = PropManager.getInstance().getStoreProperties().getRulesSettingManager(serviceName, storeName);
					Set<String> ruleFileList = rsManager.getRulesFileList();
					Set<String> userRuleFileList = rsManager.getUserRulesFileList();
					
					// Slot order is the contract with the receiver: 0 holds the property map, 1
					// the rule file names, 2 the user rule file names.
					mBody = new MessageBody(3);
					// Generic 이용해여 구분			
					mBody.set(0, new MapForPrimitiveData(setting));
					mBody.set(1, new SetData(ruleFileList));
					mBody.set(2, new SetData(userRuleFileList));
					
					result = true;
				} catch (Exception e) {
					e.printStackTrace();
					FileLogFactory.getInstance().getSystemLogger().error(e);
				}finally{
					// result is true only if every lookup and set above completed; a null store
					// property or rules manager throws on its first use and ends here with result
					// false.
					if (result) {
						send(new ResponseMsg(1, mBody));
					} else {						
						FileLogFactory.getInstance().getSystemLogger().error(ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName + "]", null, 32611));
						send(new ResponseMsg(-1,
								new StringData(ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName + "]", null, 32611))));					
					}
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolGetStoreSettingMsg();
	}

}
