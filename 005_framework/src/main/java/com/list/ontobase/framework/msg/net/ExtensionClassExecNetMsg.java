/*
 * Loads a class named in the request and runs it as an extension for a given service and store.
 * The body holds the service name, store name, class path and a message string. Four checks run in
 * order: the service is configured, the service is running, the store is configured for it, and
 * the store is running. A failed check throws IllegalBodyException, which is answered with -1 and
 * its text but not logged. After the checks, the class is instantiated by reflection, given the
 * four values and its handler is invoked. Each branch sends its own reply.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.service.extension.IExtensionReflect;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.log.file.OntoLogger;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;

public class ExtensionClassExecNetMsg extends NetMessage{

	public MessageExecution getRunnable()
	{
		return new MessageExecution()
		{
			@Override
			public void runnable()
			{
				ResponseMsg response = null;
				OntoLogger systemLogger = null;
				try{
					systemLogger = FileLogFactory.getInstance().getSystemLogger();
					String serviceName = body.getString(0);
					String storeName = body.getString(1);
					String classPath = body.getString(2);
					String message = body.getString(3);
					
					// The configured check comes before the running check, so the reply tells an
					// unknown name apart from a known one that is not in service.
					if(! PropManager.getInstance().getStoreProperties().duplicatedService(serviceName))
						//등록되지 않은 서비스일 경우 예외처리
						throw new IllegalBodyException(serviceName + "은 존재하지 않는 서비스 명입니다.");
					
					Service service = StoreServiceManager.getInstance().getServices(serviceName);
					
					if(service == null)
						//해당 서비스가 service중이 아닐경우 예외처리
						throw new IllegalBodyException("해당 서비스는 서비스 중이 아닙니다.");
					
					if(! PropManager.getInstance().getStoreProperties().duplicateServiceStoreNameList(serviceName, storeName))
						//등록되지 않은 스토어일 경우 예외처리
						throw new IllegalBodyException(storeName + "은 존재하지 않는 스토어 명입니다.");
					
					Store store = service.getStore(storeName);
					
					if(store == null)
						//해당 서비스의 스토어가 service중이 아닐경우 예외처리
						throw new IllegalBodyException("해당 스토어는 서비스 중이 아닙니다.");
					
					try {
						// With initialize set to false, static initializers do not run here; they
						// run when newInstance first creates an object. The class must be visible
						// to this class's own loader.
						Class<?> ctrCls = Class.forName(classPath, false, ExtensionClassExecNetMsg.class.getClassLoader());
						// If the class does not implement IExtensionReflect, asSubclass throws
						// ClassCastException. That is not among the three reflective catches, so
						// it reaches the general catch, which logs it and replies -1. newInstance
						// needs an accessible no-argument constructor.
						IExtensionReflect target = ctrCls.asSubclass(IExtensionReflect.class).newInstance();
						
						target.setServiceName(serviceName);
						target.setStoreName(storeName);
						target.setClassPath(classPath);
						target.setMessage(message);						
						// The handler runs only after all four setters, and on the request thread.
						// The reply below waits until it returns, and anything it throws goes to
						// the outer catches.
						target.extensionClsHandler();
						
						response = new ResponseMsg(1, new StringData(" class call "));
						send(response);
					} catch (ClassNotFoundException e) {
						response = new ResponseMsg(-1, new StringData(e.getMessage()));
						send(response);
					} catch (InstantiationException e) {
						response = new ResponseMsg(-1, new StringData(e.getMessage()));
						send(response);
					} catch (IllegalAccessException e) {
						response = new ResponseMsg(-1, new StringData(e.getMessage()));
						send(response);
					}
				}catch(IllegalBodyException e){
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
					send(response);
				}catch (Exception e) {
					// Only unexpected exceptions are logged; validation failures caught above are
					// answered silently.
					systemLogger.error(e);
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
					send(response);
				}
			}
		};
	}
	
	@Override
	public AbsDataFrame getInstance() {
		return new ExtensionClassExecNetMsg();
	}
}
