/*
 * Answers a network request for the number of fact triples held by one store of one named service.
 * The returned task takes the service and store names from body fields 0 and 1. It rejects a name
 * that is not configured, or that is configured but has no running instance, and otherwise reads
 * the store repository's fact count. One ResponseMsg is always sent back: code 1 with an IntData
 * count, or code -1 with a StringData message.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.log.file.OntoLogger;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.StringData;

public class TripleFactCountNetMsg extends NetMessage {

	public MessageExecution getRunnable() {
		final TripleFactCountNetMsg netMessage = this;
		MessageExecution msgExec = new MessageExecution() {

			public void runnable() {
				ResponseMsg response = null;
				OntoLogger systemLogger = null;
				try {
					systemLogger = FileLogFactory.getInstance().getSystemLogger();
					// The service name must come before the store name, because the store is
					// looked up inside the service.
					String serviceName = netMessage.body.getString(0);
					String storeName = netMessage.body.getString(1);
					if (!PropManager.getInstance().getStoreProperties().duplicatedService(serviceName))
						throw new IllegalBodyException(serviceName + "은 존재하지 않는 서비스 명입니다.");
					// A null here means the service is configured but was not found among the
					// running services.
					Service service = StoreServiceManager.getInstance().getServices(serviceName);
					if (service == null)
						throw new IllegalBodyException("해당 서비스는 서비스 중이 아닙니다.");
					// The store name is validated within the scope of its service, so the same
					// store name under another service does not count.
					if (!PropManager.getInstance().getStoreProperties().duplicateServiceStoreNameList(serviceName, storeName))
						throw new IllegalBodyException(storeName + "은 존재하지 않는 스토어 명입니다.");
					Store store = service.getStore(storeName);
					if (store == null)
						throw new IllegalBodyException("해당 스토어는 서비스 중이 아닙니다.");
					RepositoryService rep = store.getRepository();
					int count = rep.getFactTripleCount();
					response = new ResponseMsg(1, new IntData(count));
				} catch (IllegalBodyException e) {
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
					return;
				} catch (Exception e) {
					systemLogger.error(e);
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
					return;
				} finally {
					netMessage.send(response);
				}

			}
		};
		return msgExec;
	}

	/**
	 * Supplies a blank instance of this message type.
	 */
	public AbsDataFrame getInstance() {
		return new TripleFactCountNetMsg();
	}

}
