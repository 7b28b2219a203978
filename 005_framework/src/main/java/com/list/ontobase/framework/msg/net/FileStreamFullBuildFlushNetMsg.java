/*
 * Validates the service and store named in body slots 0 and 1 and reads a build id from slot 2. It
 * then updates that build's work status to 'C' on the store's WorkManager. After that it builds a
 * FileStreamFullBuildFlushMsg from this message and its body and runs it on the current thread.
 * The flush is not queued through registWork. This handler replies only on failure, with code -1
 * and the exception message.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.msg.onto.FileStreamFullBuildFlushMsg;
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
 * Full Build의 작업 상태를 갱신한 뒤 FileStreamFullBuildFlushMsg를 바로 실행한다.
 */
public class FileStreamFullBuildFlushNetMsg extends NetMessage {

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
					// This id selects the work record that updateWorkStatus changes below.
					int buildId = body.getInt(2);

					// The service checks come first, so a bad service name is reported even if the
					// store name is also wrong.
					if (!PropManager.getInstance().getStoreProperties().duplicatedService(owlServiceName)) {
						throw new IllegalBodyException(owlServiceName + "은 존재하지 않는 서비스 명입니다.");
					}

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

					Store store = service.getStore(owlStoreName);
					if (store == null) {
						throw new IllegalBodyException("해당 스토어는 서비스 중이 아닙니다.");
					}

					WorkManager workManager = store.getWorkManager();

					// Update work status
					workManager.updateWorkStatus(-1L, 'C', 0, 0,
							0, null, null, -1, buildId);

					// The flush message gets this message and the same body, so it sees the same
					// service, store and build id read here.
					FileStreamFullBuildFlushMsg sfbmsg = new FileStreamFullBuildFlushMsg(
							FileStreamFullBuildFlushNetMsg.this, body);

					// Run directly on this thread
					sfbmsg.getRunnable().execute();

				} catch (IllegalBodyException e) {
					res = new ResponseMsg(-1, new StringData(e.getMessage()));
					send(res);
				} catch (Exception e) {
					// Unexpected exceptions, including any that come out of the status update, are
					// logged before the reply; validation errors are not.
					log.error(e);
					res = new ResponseMsg(-1, new StringData(e.getMessage()));
					send(res);
				}				
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new FileStreamFullBuildFlushNetMsg();
	}

}
