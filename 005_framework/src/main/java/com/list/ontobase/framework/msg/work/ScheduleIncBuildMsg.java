/*
 * When a scheduled job fires, this finds the job's service and store and wraps an IncBuildMsg in a
 * work entry of type 'I' named "Inc Build". The IncBuildMsg's body holds the service name in slot
 * 0 and the store name in slot 1. The entry is registered with the store's work manager, and
 * message 12621 is logged. The work ID is the current time in milliseconds.
 */
package com.list.ontobase.framework.msg.work;

import com.list.ontobase.framework.msg.ScheduleDBMessage;
import com.list.ontobase.framework.msg.onto.IncBuildMsg;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.service.store.WorkManager;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;

public class ScheduleIncBuildMsg extends ScheduleDBMessage {

	@Override
	public MessageExecution executeMsg() {
		return new MessageExecution() {
			
			@Override
			public void runnable() {
				String serviceName = getTask().getJob().getServiceName();
				String storeName = getTask().getJob().getStoreName();				
				
				Service service = StoreServiceManager.getInstance().getServices(serviceName);
				Store store = service.getStore(storeName);
				WorkManager wManager = store.getWorkManager();
				char type = 'I';
				String name = "Inc Build";
				long workID = System.currentTimeMillis();
				MessageBody body = new MessageBody(2);
				body.setString(0, serviceName);
				body.setString(1, storeName);
				// Only registration happens here. The incremental build runs whenever the work
				// manager executes the registered message.
				wManager.registWork(new IncBuildMsg(body), serviceName, storeName, type, name, workID);
				store.getLogInstance().info(ResourceBundleUtil.getMsg(12621));	
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ScheduleIncBuildMsg(){
		};
	}
}
