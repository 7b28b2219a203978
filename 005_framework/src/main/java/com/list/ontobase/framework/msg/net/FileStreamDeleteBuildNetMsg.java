/*
 * Validates the service and store named in body slots 0 and 1, then queues a
 * FileStreamDeleteBuildMsg on that store's WorkManager. The queued work wraps this message and its
 * body and is tagged 'M', "Manual Build" and the current time. The flow matches the add build
 * handler, and only the queued message class differs. No reply is sent on success. Each failure
 * passes the slot 2 file to readPast and replies with code -1 and the message.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.msg.onto.FileStreamDeleteBuildMsg;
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
 * 스토어의 WorkManager에 삭제 빌드(Manual Build) 작업을 등록한다. 오류가 있을 때만 응답을 보낸다.
 */
public class FileStreamDeleteBuildNetMsg extends NetMessage {
 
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

					// An unknown service is rejected from configuration before the running-service
					// lookup, which keeps the two error messages apart.
					if (!PropManager.getInstance().getStoreProperties().duplicatedService(owlServiceName)) {
						throw new IllegalBodyException(owlServiceName + "은 존재하지 않는 서비스 명입니다.");
					}

					// Service 를 얻어 오기
					Service service = StoreServiceManager.getInstance()
							.getServices(owlServiceName);
					if (service == null) {
						throw new IllegalBodyException("해당 서비스는 서비스 중이 아닙니다.");
					}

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

					// The delete build is recorded with the same type and description as the add
					// build, so both appear as manual builds in the work list.
					char type = 'M';
					String desc = "Manual Build";
					// Epoch milliseconds at registration, stored with the work entry.
					long now = System.currentTimeMillis();
					
					// Regist Work
					workManager.registWork(new FileStreamDeleteBuildMsg(FileStreamDeleteBuildNetMsg.this,
							body), owlServiceName, owlStoreName, type, desc, now);

				} catch (IllegalBodyException e) {
					res = new ResponseMsg(-1, new StringData(e.getMessage()));
					// The file in body slot 2 goes to readPast on both error paths, because no
					// registered work will take the body.
					readPast(body.getFile(2));
					send(res);
				} catch (Exception e) {
					// Validation failures skip logging; only unexpected exceptions reach the
					// system logger.
					log.error(e);
					res = new ResponseMsg(-1, new StringData(e.getMessage()));
					readPast(body.getFile(2));
					send(res);
				}				
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new FileStreamDeleteBuildNetMsg();
	}
}
