/*
 * Checks whether this server answers on its own address by sending an alive-check request to the
 * IP and port in the system properties through a pooled client. The reply from that call is passed
 * back unchanged to whoever sent this message.
 */
package com.list.ontobase.framework.service.manager.msg;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.network.ClientWorkerPool;

public class AliveServerCheckMessage extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				ResponseMsg response=new ResponseMsg(1); 
				try{
					String ipAddress=PropManager.getInstance().getSystemProp().getIp();
					int port=PropManager.getInstance().getSystemProp().getPort();
					// The pool is looked up by this server's own IP and port, so the check goes
					// through the same network path an outside client would use.
					ClientWorkerPool pool=ClientWorkerPool.getInstance(ipAddress, port);
					RequestMsg msg=new RequestMsg("com.list.ontobase.framework.msg.AliveCheckMessage");
					response=pool.call(msg);
				}catch(Exception e){
					// Any failure in the property lookup, pool lookup or call becomes result code
					// -1.
					response=new ResponseMsg(-1);
				}
				
				// The send sits outside the try, so the requester gets a reply on success and on
				// failure.
				send(response);
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new AliveServerCheckMessage();
	}

}
