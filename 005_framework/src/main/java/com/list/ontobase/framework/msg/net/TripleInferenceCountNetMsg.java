/*
 * Answers a network request for the number of inferred triples in one store of one service. The
 * task built by getRunnable reads the service name and store name from the message body. It
 * confirms that each is configured in the store properties and currently running, then reads the
 * repository's inferred-triple count. Exactly one response goes back through this message's send:
 * 1 with the count on success, -1 with an error message on any failure.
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

public class TripleInferenceCountNetMsg extends NetMessage {

	public MessageExecution getRunnable() {
		// Kept as a final local so the anonymous MessageExecution can read the body and reply on
		// it.
		final TripleInferenceCountNetMsg netMessage = this;
		MessageExecution msgExec = new MessageExecution() {

			public void runnable() {
				ResponseMsg response = null;
				OntoLogger systemLogger = null;
				try {
					systemLogger = FileLogFactory.getInstance().getSystemLogger();
					String serviceName = netMessage.body.getString(0);
					String storeName = netMessage.body.getString(1);
					// Configuration is checked first. Only a configured service is then looked up
					// among the running ones, which keeps "unknown name" separate from "not
					// running".
					if (!PropManager.getInstance().getStoreProperties().duplicatedService(serviceName))
						throw new IllegalBodyException(serviceName + "은 존재하지 않는 서비스 명입니다.");
					Service service = StoreServiceManager.getInstance().getServices(serviceName);
					if (service == null)
						throw new IllegalBodyException("해당 서비스는 서비스 중이 아닙니다.");
					if (!PropManager.getInstance().getStoreProperties().duplicateServiceStoreNameList(serviceName, storeName))
						throw new IllegalBodyException(storeName + "은 존재하지 않는 스토어 명입니다.");
					// A null store means its name is configured for this service, but the store is
					// not currently running.
					Store store = service.getStore(storeName);
					if (store == null)
						throw new IllegalBodyException("해당 스토어는 서비스 중이 아닙니다.");
					// The count is whatever the repository reports for inferred triples; facts and
					// axioms are excluded.
					RepositoryService rep = store.getRepository();
					int count = rep.getInferredTripleCount();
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
	 * Creates an empty instance of this message type.
	 */
	public AbsDataFrame getInstance() {
		return new TripleInferenceCountNetMsg();
	}

}
