/*
 * Cancels one registered work item. Body slots 0 to 2 give the service name, store name and work
 * ID, and the store's work manager unregisters that ID. Any exception along the lookup chain or in
 * unRegistWork is logged and sent back as ResponseMsg(-1) with its message. Success replies
 * ResponseMsg(1).
 */
package com.list.ontobase.framework.msg.mgrtool.work;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;

public class ToolCancelWorkMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		MessageExecution run = new MessageExecution() {

			@Override
			public void runnable() {
				String serviceName = getBody().getString(0);
				String storeName = getBody().getString(1);
				int workID = getBody().getInt(2);
				ResponseMsg response = null;

				try {
					// If any lookup in this chain returns null, the next call throws and the
					// request ends in the -1 branch.
					StoreServiceManager.getInstance().getServices(serviceName).getStore(storeName).getWorkManager().unRegistWork(workID);
					response = new ResponseMsg(1);
				} catch (Exception e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
					response = new ResponseMsg(-1, new StringData(e.getMessage()));		
				}
				// 클라이언트로 응답
				send(response);
			}
		};
		return run;
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolCancelWorkMsg();
	}

}
