/*
 * Updates a store's description on a management request, using the service name, store name and
 * new description from body slots 0 to 2. The boolean from the settings' modifyStore decides the
 * reply: true logs info message 12533 and replies with code 1; false or an exception logs and
 * replies -1 with a text built from code 32632.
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

public class ToolModifyStoreMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				// This reads the inherited body field directly, outside the try block, so a
				// failure here is not caught by the handler below.
				String serviceName = body.getString(0);
				String storeName = body.getString(1);
				String desc = body.getString(2);							
				boolean result = false;
				
				try {
					result = PropManager.getInstance().getStoreProperties().modifyStore(serviceName, storeName, desc);
				} catch (Exception e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
				}

				if (result) {
					FileLogFactory.getInstance().getSystemLogger().info(ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName + "]", null, 12533));
					send(new ResponseMsg(1));
				} else {
					FileLogFactory.getInstance().getSystemLogger().error(ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName + "]", null, 32632));
					send(new ResponseMsg(-1, new StringData(ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName + "]", null, 32632))));
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolModifyStoreMsg();
	}

}
