/*
 * Reports packing statistics for one store. It first confirms that the service is running, that
 * the store name is configured for it, and that the store is live. It then reads the repository's
 * fact triple total and deleted counts into a PackingInfo and returns it in ResponseMsg(1). Each
 * failed check throws IllegalBodyException, which the catch turns, like any other exception, into
 * ResponseMsg(-1) carrying the exception's message.
 */
package com.list.ontobase.framework.msg.mgrtool.work;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.msg.net.IllegalBodyException;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.mgr.body.ResGetPackingInfoMsg;
import com.list.ontobase.msg.setting.PackingInfo;

public class ToolGetPackingInfoMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		MessageExecution run = new MessageExecution() {

			@Override
			public void runnable() {
				String serviceName = getBody().getString(0);
				String storeName = getBody().getString(1);
				ResponseMsg response = null;
				try {
					Service service = StoreServiceManager.getInstance().getServices(serviceName);
					if (service == null) {
						throw new IllegalBodyException("해당 서비스는 서비스 중이 아닙니다.");
					}
					// The configured store list is checked before the live store. A name that is
					// not configured is reported as nonexistent, while a configured but unloaded
					// store falls through to the null check below.
					if (!PropManager.getInstance().getStoreProperties().duplicateServiceStoreNameList(serviceName, storeName)) {
						throw new IllegalBodyException(storeName + "은 존재하지 않는 스토어 명입니다.");
					}
					Store store = service.getStore(storeName);
					if (store == null) {
						throw new IllegalBodyException("해당 스토어는 서비스 중이 아닙니다.");
					}
					// The counts are copied into PackingInfo exactly as read, with no ratio or
					// check applied here. For example, 1000 total and 200 deleted go out as those
					// two values.
					int totalCount = store.getRepository().getFactTripleCount();
					int deleteCount = store.getRepository().getFactTripleDeleteCount();

					PackingInfo info = new PackingInfo();
					info.setDeleteCnt(deleteCount);
					info.setTotalCnt(totalCount);
					ResGetPackingInfoMsg packingInfo = new ResGetPackingInfoMsg(info);
					response = new ResponseMsg(1, packingInfo);
				} 
				catch (Exception e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
					response = new ResponseMsg(-1, new StringData(e.getMessage()));		
				}
				send(response);
			}
		};
		return run;
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolGetPackingInfoMsg();
	}

}
