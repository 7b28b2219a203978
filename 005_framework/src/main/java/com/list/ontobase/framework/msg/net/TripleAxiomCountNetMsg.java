/*
 * Answers a network request for the number of axiom triples in one store of one service. The task
 * from getRunnable reads both names from the message body and checks each twice: first against the
 * configured store properties, then against what is running. It then asks the store's repository
 * for the count and sends exactly one reply on this same message: status 1 with the count, or -1
 * with an error text.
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

public class TripleAxiomCountNetMsg extends NetMessage {

	/**
	 * The lookup is wrapped in a MessageExecution so the caller decides when it runs. The task
	 * captures this message to read its body and to reply on it.
	 */
	public MessageExecution getRunnable() {
		final TripleAxiomCountNetMsg netMessage = this;
		MessageExecution msgExec = new MessageExecution() {

			public void runnable() {
				ResponseMsg response = null;
				OntoLogger systemLogger = null;
				try {
					systemLogger = FileLogFactory.getInstance().getSystemLogger();
					// Body field 0 is the service name and field 1 is the store name.
					String serviceName = netMessage.body.getString(0);
					String storeName = netMessage.body.getString(1);
					// The name is checked against configuration before the run-time lookup. An
					// unknown name and a configured but stopped service therefore produce
					// different error texts.
					if (!PropManager.getInstance().getStoreProperties().duplicatedService(serviceName))
						throw new IllegalBodyException(serviceName + "은 존재하지 않는 서비스 명입니다.");
					Service service = StoreServiceManager.getInstance().getServices(serviceName);
					if (service == null)
						throw new IllegalBodyException("해당 서비스는 서비스 중이 아닙니다.");
					if (!PropManager.getInstance().getStoreProperties().duplicateServiceStoreNameList(serviceName, storeName))
						throw new IllegalBodyException(storeName + "은 존재하지 않는 스토어 명입니다.");
					Store store = service.getStore(storeName);
					if (store == null)
						throw new IllegalBodyException("해당 스토어는 서비스 중이 아닙니다.");
					RepositoryService rep = store.getRepository();
					int count = rep.getAxiomTripleCount();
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
	 * Returns a new, empty message of this type.
	 */
	public AbsDataFrame getInstance() {
		return new TripleAxiomCountNetMsg();
	}
}
