/*
 * Handles a management-tool request to stop one store of a service on a named server, then replies
 * with a ResponseMsg. Body indexes 0 to 2 hold the server, service and store names. Locally,
 * StoreServiceManager.stopStore runs when the service is registered and the network server is
 * running. Remotely, the target's IP and manager port are taken from its key set, the target is
 * probed, and a StopStoreServer request with the service and store names is forwarded. The outer
 * catch takes any Exception, so lookup and parse failures also become -1 replies.
 */
package com.list.ontobase.framework.msg.mgrtool.server;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.network.NetworkManager;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.manager.command.reflector.StopStoreServer;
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
public class ToolStopStoreMsg extends MgrMessage {
	
	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@Override
			public void runnable() {
				String serverName = getBody().getString(0);
				String serviceName = getBody().getString(1);
				String storeName = getBody().getString(2);
				ResponseMsg response = null;
				try {
					// storeName is not checked, so a null store name reaches stopStore or the
					// forwarded body.
					if(serverName==null||serviceName==null) {
						throw new OntoException(ResourceBundleUtil.getMsgPost(32500, null, "[serverName:"+serverName+"][serviceName:"+serviceName+"]"));
					}
					//현재 서버라면 프로세스 작업을 실행
					if(ServerUtil.isMainServer(serverName)) {
						if(StoreServiceManager.getInstance().getServices(serviceName)!=null && NetworkManager.isNetworkServerRunning()) {
							StoreServiceManager.getInstance().stopStore(serviceName, storeName);
							response = new ResponseMsg(1);
							FileLogFactory.getInstance().getSystemLogger().info(ResourceBundleUtil.getMsgPre("[serverName:"+serverName+"][serviceName:"+serviceName+"][storeName:"+storeName+"]", null, 12113));
						}else {
							// A single failure reply, message 32608, covers both a missing service
							// and a stopped network server.
							response = new ResponseMsg(-1, new StringData(ResourceBundleUtil.getMsg(32608)));
							FileLogFactory.getInstance().getSystemLogger().error(ResourceBundleUtil.getMsg(32608));
						}
					}else {//다른 서버인경우에는 해당 서버에 작업 실행을 요청한다.
						// The key set's tokens are read as the IP first, then the manager port. A
						// short token list or a non-numeric port throws a runtime exception, which
						// the broad catch below still turns into a reply.
						String keySet = ServerUtil.getIpManagerPortKeySet(serverName);
						List<String> keyList = StringUtil.blankTokenizer(keySet);
						String ip = keyList.remove(0);
						int port = new Integer(keyList.remove(0));
						// Status '5' forwards the request; '3' and every other status throw
						// OntoException with separate message codes.
						char serverStatus = ServerUtil.isAliveServer(ip,port);
						if(serverStatus=='5') {
							MessageBody body = new MessageBody(2);
							body.set(0,new StringData(serviceName));
							body.set(1,new StringData(storeName));
							
							StopStoreServer startService = new StopStoreServer(ip, port, body);
							response = startService.request();
							FileLogFactory.getInstance().getSystemLogger().info(ResourceBundleUtil.getMsgPre("[serverName:"+serverName+"][serviceName:"+serviceName+"][storeName:"+storeName+"]", null, 12113));
						}else {
							if(serverStatus=='3')
								throw new OntoException(ResourceBundleUtil.getMsgPost(32600, null, "[serverName:"+serverName+"]"));
							else 
								throw new OntoException(ResourceBundleUtil.getMsgPost(32601, null, "[serverName:"+serverName+"]"));
						}
					}
				}catch(Exception e) {
					// Because any Exception lands here, the reply text is whatever getMessage
					// returns for that exception type.
					FileLogFactory.getInstance().getSystemLogger().error(e);
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				}
				send(response);
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolStopStoreMsg();
	}
}
