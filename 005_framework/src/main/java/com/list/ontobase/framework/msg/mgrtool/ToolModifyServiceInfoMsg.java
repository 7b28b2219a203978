/*
 * Changes a service's description and default store on a management request, with body slots 0 to
 * 2 holding the service name, description and default store name. The change is applied only when
 * duplicateServiceStoreNameList returns true for the service and default store names. After the
 * settings are updated, the running Service is asked to change its default store. The reply is
 * code 1, or -1 with a text built from code 32632.
 */
package com.list.ontobase.framework.msg.mgrtool;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.StoreServiceProp;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;

public class ToolModifyServiceInfoMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {

			public void runnable() {

				MessageBody body = getBody();
				String serviceName = body.getString(0);
				String desc = body.getString(1);
				String defaultStore = body.getString(2);
				boolean result = false;
				// This stays empty when an exception is thrown, so the -1 text then carries no
				// service or store detail; only the failed check below fills it.
				String errMsg = "";

				try {
					StoreServiceProp prop = PropManager.getInstance().getStoreProperties();
					if (prop.duplicateServiceStoreNameList(serviceName, defaultStore)) {
						result = prop.modifyServiceProperty(serviceName, defaultStore, desc);
						// result is already set from modifyServiceProperty here, so if fetching
						// the Service or changing its default store throws, the exception is
						// logged and the reply still follows that earlier value.
						Service service = StoreServiceManager.getInstance().getServices(serviceName);
						service.changeDefaultStore();	// 원시 데이터의 변경시
					} else {
						errMsg = ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "][defaultStore:" + defaultStore + "]", null, 32614);
					}
				} catch (Exception e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
				}

				if (result) {
					FileLogFactory.getInstance().getSystemLogger().info(ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "]", null, 12532));
					send(new ResponseMsg(1));
				} else {
					FileLogFactory.getInstance().getSystemLogger().error(ResourceBundleUtil.getMsgPre(errMsg, "\n", 32632));
					send(new ResponseMsg(-1, new StringData(ResourceBundleUtil.getMsgPre(errMsg, "\n", 32632))));
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolModifyServiceInfoMsg();
	}

}
