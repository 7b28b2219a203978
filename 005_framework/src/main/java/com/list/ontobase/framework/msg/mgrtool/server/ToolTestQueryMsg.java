/*
 * Forwards a test query from the management tool to a server's store port as a SparqlQueryNetMsg
 * request, then sends the result back. Body index 0 is the server name, index 1 the service name
 * and index 2 the query payload; the last two are copied into a new two-slot body. The local
 * system IP and port are used when the name matches the local alias. Otherwise that server's IP
 * and store-port key set is used. Failures are logged and reported as -1 replies.
 */
package com.list.ontobase.framework.msg.mgrtool.server;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.framework.util.StringUtil;
import com.list.ontobase.framework.util.network.ServerUtil;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.network.ClientWorkerPool;

import java.util.List;

/**
 * WebClient 의 테스트 쿼리를 서버에서 받은뒤 해당 서버에 쿼리 요청을 보낸다.
 */
public class ToolTestQueryMsg extends MgrMessage {
	
	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@Override
			public void runnable() {
				String serverName = getBody().getString(0);
				String serviceName = getBody().getString(1);
				// The query body is built before the null check, so a null service name is set
				// into it first and only rejected afterwards.
				MessageBody queryMessage = new MessageBody(2);
				queryMessage.setString(0, serviceName);
				// Slot 2 is copied as its existing data object rather than read as a string, so
				// whatever type the tool sent passes through.
				queryMessage.set(1, getBody().get(2));
				ResponseMsg response = null;
				try {
					String mainAlias = PropManager.getInstance().getSystemProp().getAlias();
					if(serverName==null||serviceName==null) {
						throw new OntoException(ResourceBundleUtil.getMsgPost(32500, null, "[serverName:"+serverName+"][serviceName:"+serviceName+"]"));
					}
					String ip = PropManager.getInstance().getSystemProp().getIp();
					int port = PropManager.getInstance().getSystemProp().getPort();
					// The comparison is trimmed, so a name that differs only by surrounding blanks
					// still counts as the local server.
					if(!mainAlias.trim().equals(serverName.trim())) {
						// This lookup uses the IP and store-port key set, not the manager-port key
						// set used by the start and stop handlers.
						String keySet = ServerUtil.getIpStorePortKeySet(serverName);
						List<String> ipPort = StringUtil.blankTokenizer(keySet);
						ip = ipPort.remove(0);
						port = Integer.parseInt(ipPort.remove(0));
					}
					try {
						ClientWorkerPool client = new ClientWorkerPool(ip,port);
						RequestMsg request = new RequestMsg("com.list.ontobase.framework.msg.net.SparqlQueryNetMsg",queryMessage);
						response = client.call(request);
					}catch(OntoException oe) {
						// Any OntoException from the call is replaced by message 32600, so the
						// original exception's text is not passed on.
						throw new OntoException(ResourceBundleUtil.getMsg(32600));
					}
				}catch(Exception e) {
					// The broad catch also covers token and parse errors from the key set lookup
					// above.
					FileLogFactory.getInstance().getSystemLogger().error(e);
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				}
				send(response);
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolTestQueryMsg();
	}
}
