/*
 * Handles a management-tool request to stop a whole store service on a named server, then replies
 * with a ResponseMsg. Body index 0 holds the server name and index 1 the service name. On the main
 * server, the service is stopped through StoreServiceManager when it is registered and the network
 * server is running. On any other server, the IP and manager port are read from that server's key
 * set, the server is probed, and a one-slot body is forwarded in a StopServiceServer request.
 * OntoExceptions are logged and answered with code -1 and their message.
 */
package com.list.ontobase.framework.msg.mgrtool.server;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.network.NetworkManager;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.manager.command.reflector.StopServiceServer;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.framework.util.StringUtil;
import com.list.ontobase.framework.util.network.ServerUtil;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;

import java.util.List;

/**
 * 해당 서버에서 해당 저장소 서비스를 종료할때 사용되는 메소드이다.
 */
public class ToolStopServiceMsg extends MgrMessage {
	
	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@Override
			public void runnable() {
				String serverName = getBody().getString(0);
				String serviceName = getBody().getString(1);
				ResponseMsg response = null;
				try {
					if(serverName==null||serviceName==null) {
						throw new OntoException(ResourceBundleUtil.getMsgPost(32500, null, "[serverName:"+serverName+"][serviceName:"+serviceName+"]"));
					}
					//현재 서버라면 프로세스 작업을 실행한다
					if(ServerUtil.isMainServer(serverName)) {
						// A missing service and a stopped network server share one failure reply,
						// message 32607, which is also written to the error log.
						if(StoreServiceManager.getInstance().getServices(serviceName)!=null && NetworkManager.isNetworkServerRunning()) {
							StoreServiceManager.getInstance().stopService(serviceName);
							// Success answers with code 1 and no payload.
							response = new ResponseMsg(1);
							FileLogFactory.getInstance().getSystemLogger().info(ResourceBundleUtil.getMsgPre("[serviceName:"+serviceName+"]", null, 12111));
						}else {
							response = new ResponseMsg(-1, new StringData(ResourceBundleUtil.getMsg(32607)));
							FileLogFactory.getInstance().getSystemLogger().error(ResourceBundleUtil.getMsg(32607));
						}
					}else {//다른 서버인경우에는, 해당 서버에 작업 실행 요청을 보낸다.
						String ip;
						int port;
						try {
							String keySet = ServerUtil.getIpManagerPortKeySet(serverName);
							List<String> keyList = StringUtil.blankTokenizer(keySet);
							ip = keyList.remove(0);
							// A non-numeric port or a key set with fewer than two tokens is
							// reported as an OntoException so the client still gets a reply.
							port = new Integer(keyList.remove(0));
						}catch(RuntimeException e) {
							throw new OntoException("[serverName:"+serverName+"] "+e);
						}
						// Status '5' forwards the request, while '0' and '3' throw OntoException
						// with different message codes for the outer catch to report.
						char serverStatus = ServerUtil.isAliveServer(ip,port);
						if(serverStatus=='5') {
							// Only the service name is forwarded: slot 0 of the new body takes the
							// value read from slot 1 of the incoming one.
							MessageBody body = new MessageBody(1);
							body.set(0,new StringData(serviceName));
							
							StopServiceServer stopService = new StopServiceServer(ip, port, body);
							// The remote reply is passed back to the tool unchanged.
							response = stopService.request();
							FileLogFactory.getInstance().getSystemLogger().info(ResourceBundleUtil.getMsgPre("[serverName:"+serverName+"][serviceName:"+serviceName+"]", null, 12111));
						}else {
							if(serverStatus=='0')
								throw new OntoException(ResourceBundleUtil.getMsgPost(32601, null, "[serverName:"+serverName+"]"));
							else if (serverStatus=='3') {
								throw new OntoException(ResourceBundleUtil.getMsgPost(32600, null, "[serverName:"+serverName+"]"));
							}
						}
					}
				}catch(OntoException e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				}
				send(response);
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolStopServiceMsg();
	}
}
