/*
 * Handles a request naming a service and a store. It checks that the service is configured and
 * running, then that the store is configured under that service and running. It then creates and
 * at once deletes a tmp directory under the store path. A failed check throws
 * IllegalBodyException, and its message goes back with code -1; other exceptions are logged first.
 * Success replies with code 1 and an empty IntData.
 */
package com.list.ontobase.framework.msg.net;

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

import java.io.File;

/**
 * 파일을 전송한다. 서비스와 스토어의 유효성 체크 이후 스토어 경로 밑의 tmp폴더를 만들었다가 삭제한다.
 */
public class FileSendNetMsg extends NetMessage {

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

					// The configuration check runs before the running-service lookup, so an
					// unknown name and a configured but stopped service get different messages.
					if (!PropManager.getInstance().getStoreProperties().duplicatedService(owlServiceName)) {
						throw new IllegalBodyException(owlServiceName + "은 존재하지 않는 서비스 명입니다.");
					}

					Service service = StoreServiceManager.getInstance().getServices(owlServiceName);

					// A configured service that is not currently running comes back as null from
					// getServices.
					if (service == null) {
						throw new IllegalBodyException("해당 서비스는 서비스 중이 아닙니다.");
					}

					if (!PropManager.getInstance().getStoreProperties().duplicateServiceStoreNameList(owlServiceName,
							owlStoreName)) {
						throw new IllegalBodyException(owlStoreName + "은 존재하지 않는 스토어 명입니다.");
					}

					Store store = service.getStore(owlStoreName);

					if (store == null) {
						throw new IllegalBodyException("해당 스토어는 서비스 중이 아닙니다.");
					}

					String owlPath = store.getStorePath();
					// The path is built by string concatenation, so a store path of /data/s1 gives
					// /data/s1/tmp.
					File tmpDir = new File(owlPath + "/tmp");
					tmpDir.mkdir();
					// The directory is removed right after mkdir, so nothing is left in the store
					// path afterwards.
					tmpDir.delete();

					res = new ResponseMsg(1, new IntData());

				} catch (IllegalBodyException e) {
					res = new ResponseMsg(-1, new StringData(e.getMessage()));
				} catch (Exception e) {
					log.error(e);
					res = new ResponseMsg(-1, new StringData(e.getMessage()));
				} finally {
					// Sends whichever response the try or catch blocks assigned, so the caller
					// gets one reply for both success and checked failures.
					send(res);
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new FileSendNetMsg();
	}

}
