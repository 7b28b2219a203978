/*
 * Passes a packing request from the management tool to the IP and port named in the system
 * properties. It opens a ClientWorkerPool there and sends the unchanged body as a PackingNetMsg
 * request. The response from that call is sent back to the client as it is.
 */
package com.list.ontobase.framework.msg.mgrtool.work;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.network.ClientWorkerPool;

public class ToolPackingApplyMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		MessageExecution run = new MessageExecution() {

			@Override
			public void runnable() {
				ResponseMsg response = null;

				// 네트워크 오브젝트 생성
				String ip = PropManager.getInstance().getSystemProp().getIp();
				int port = PropManager.getInstance().getSystemProp().getPort();
				ClientWorkerPool pool = new ClientWorkerPool(ip, port);
				
				try {
					// Nothing in the body is read here, so its layout is set by PackingNetMsg.
					// Only OntoException is caught and answered with a -1 response.
					response = pool.call(new RequestMsg("com.list.ontobase.framework.msg.net.PackingNetMsg", getBody()));
				} catch (OntoException e) {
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
		return new ToolPackingApplyMsg();
	}

}
