/*
 * When a scheduled job fires, this finds the job's service and store and builds a
 * ClientReqIncExecMsg by reflection. That message gets a two-slot body holding the service name
 * and store name. It is then registered with the store's work manager as type 'I' work named
 * "Schedule Add", and message 12621 is logged. The work ID is the current time in milliseconds.
 */
package com.list.ontobase.framework.msg.work;

import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.msg.ScheduleDBMessage;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.service.store.WorkManager;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ScheduleClientReqIncExecMsg extends ScheduleDBMessage {

	@Override
	public MessageExecution executeMsg() {
		return new MessageExecution() {
			
			@Override
			public void runnable() {
				String serviceName = getTask().getJob().getServiceName();
				String storeName = getTask().getJob().getStoreName();
				
				// The target class is resolved by name only at run time. Renaming or moving it
				// breaks nothing at compile time, only when a schedule fires.
				String extensionPath = "com.list.ontobase.framework.msg.onto.ClientReqIncExecMsg";
				Service service = StoreServiceManager.getInstance().getServices(serviceName);
				Store store = service.getStore(storeName);
				WorkManager wManager = store.getWorkManager();

				char type = 'I';
				String name = "Schedule Add";
				long workID = System.currentTimeMillis();

				MessageBody body = new MessageBody(2);
				body.setString(0, serviceName);
				body.setString(1, storeName);
				OntoMessage msg = null;
				// 확장 메시지 클래스를 리플렉션으로 생성한다.
				try {
					Class extensionClass = Class.forName(extensionPath);
					Class [] constructorParamClass = new Class[]{MessageBody.class};
					Object [] constructorParamObject = new Object[]{body};
					Constructor constructor = null;
					try {
						// getConstructor finds only a public constructor whose single parameter is
						// exactly MessageBody.
						constructor = extensionClass.getConstructor(constructorParamClass);
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
					try {
						// Every reflective failure here and above is only printed to standard
						// error and never rethrown, so execution always reaches registWork.
						msg = (OntoMessage)constructor.newInstance(constructorParamObject);
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				wManager.registWork(msg, serviceName, storeName, type, name, workID);
				store.getLogInstance().info(ResourceBundleUtil.getMsg(12621));
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		// Returns an instance of an empty anonymous subclass, which behaves exactly like this
		// class.
		return new ScheduleClientReqIncExecMsg(){
		};
	}

}
