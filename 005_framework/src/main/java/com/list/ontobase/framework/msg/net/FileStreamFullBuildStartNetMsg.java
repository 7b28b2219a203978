/*
 * Starts a full build. It validates the service and store named in body slots 0 and 1. It then
 * registers a FileStreamFullBuildStartMsg, wrapping this message and its body, with the store's
 * WorkManager. The work is tagged 'F', "Full Build" and the current time. No reply is sent on
 * success. Failures reply with code -1 and the exception message. Unlike the manual build
 * handlers, this one does not pass a body file to readPast before replying.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.msg.onto.FileStreamFullBuildStartMsg;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.log.file.OntoLogger;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.service.store.WorkManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;

/**
 * 전체Build를 시작한다. 서비스와 스토어의 유효성 체크 후 스토어의 WorkManager에 Full Build 작업을 등록한다.
 * 오류가 있을 때만 응답을 보낸다.
 */
public class FileStreamFullBuildStartNetMsg extends NetMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {

			@Override
			public void runnable() {
				ResponseMsg res = null;
				OntoLogger log = null;
				try {
					log = FileLogFactory.getInstance().getSystemLogger();

					String owlServiceName = body.getString(0);
					String owlStoreName = body.getString(1);

					// An unconfigured service name fails here before any running-service lookup,
					// so the error text says the name does not exist.
					if (!PropManager.getInstance().getStoreProperties().duplicatedService(owlServiceName)) {
						throw new IllegalBodyException(owlServiceName + "은 존재하지 않는 서비스 명입니다.");
					}

					// Service 를 얻어 오기
					Service service = StoreServiceManager.getInstance()
							.getServices(owlServiceName);
					// A configured service that is not running yields null and gets the
					// not-in-service message.
					if (service == null) {
						throw new IllegalBodyException("해당 서비스는 서비스 중이 아닙니다.");
					}

					// The store name is checked against the configuration for this service only,
					// so a store configured under another service is rejected.
					if (!PropManager.getInstance().getStoreProperties()
							.duplicateServiceStoreNameList(owlServiceName,
									owlStoreName)) {
						throw new IllegalBodyException(owlStoreName
								+ "은 존재하지 않는 스토어 명입니다.");
					}

					// Store 를 얻어 오기
					Store store = service.getStore(owlStoreName);
					if (store == null) {
						throw new IllegalBodyException("해당 스토어는 서비스 중이 아닙니다.");
					}

					// get Work manager
					WorkManager workManager = store.getWorkManager();

					// 'F' separates full build work from the manual add and delete builds, which
					// register 'M'.
					char type = 'F';
					String desc = "Full Build";
					// Epoch milliseconds at registration, stored with the work entry.
					long now = System.currentTimeMillis();
					
					// Regist Work
					workManager.registWork(new FileStreamFullBuildStartMsg(FileStreamFullBuildStartNetMsg.this,
							body), owlServiceName, owlStoreName, type, desc, now);

				} catch (IllegalBodyException e) {
					res = new ResponseMsg(-1, new StringData(e.getMessage()));
					send(res);
				} catch (Exception e) {
					// Unexpected exceptions are logged; validation errors only produce the reply.
					log.error(e);
					res = new ResponseMsg(-1, new StringData(e.getMessage()));
					send(res);
				}				
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new FileStreamFullBuildStartNetMsg();
	}

}
