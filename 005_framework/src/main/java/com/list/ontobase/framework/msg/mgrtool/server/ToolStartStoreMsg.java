/*
 * Handles a management-tool request to start one store of a store service on a named server, then
 * replies to the tool with a ResponseMsg. The body carries the server name, service name and store
 * name at indexes 0 to 2. When the name is the main server, the store is started in this process
 * through StoreServiceManager. For any other server, its IP and manager port are looked up, the
 * server is probed, and a StartStoreServer request with a two-slot body is forwarded to it. Each
 * OntoException raised on the way is logged and turned into a -1 reply carrying its message.
 */
package com.list.ontobase.framework.msg.mgrtool.server;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.network.NetworkManager;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.manager.command.reflector.StartStoreServer;
import com.list.ontobase.framework.service.scheduler.SchedulerUtil;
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
 * 해당 서버의 스토에서 서비스 한다.
 * 해당 서버가 서비스가 활성화 되어 있지 않을때 서버는 서비를 활성하 시키고 작업의 성공 여부를 관리 클라이언트에 전송한다.
 */
public class ToolStartStoreMsg extends MgrMessage {
	
	/**
	 * Returns a fresh MessageExecution that reads this message's body only when it runs, so the
	 * body must be filled before the execution is started.
	 */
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
					// Only the server and service names are checked here; a null storeName passes
					// on to startStore or into the forwarded body.
					if(serverName==null||serviceName==null) {
						throw new OntoException(ResourceBundleUtil.getMsgPost(32500, null, "[serverName:"+serverName+"][serviceName:"+serviceName+"]"));
					}
					//현재 서버라면 프로세스 작업을 실행한다.
					if(ServerUtil.isMainServer(serverName)) {
						// Both conditions must hold before the store is started. Success answers
						// with code 1 and calls SchedulerUtil.scheduleAlarm after startStore
						// returns.
						if(StoreServiceManager.getInstance().getServices(serviceName)!=null && NetworkManager.isNetworkServerRunning()) {
							StoreServiceManager.getInstance().startStore(serviceName,storeName);
							response = new ResponseMsg(1);
							SchedulerUtil.scheduleAlarm();
							FileLogFactory.getInstance().getSystemLogger().info(ResourceBundleUtil.getMsgPre("[serverName:"+serverName+"][serviceName:"+serviceName+"][storeName:"+storeName+"]", null, 12112));
						}else {
							// The two failed conditions are checked one after another. When both
							// fail, the second assignment wins, so the client sees message 32600
							// rather than 32640.
							if(StoreServiceManager.getInstance().getServices(serviceName)==null)
								response = new ResponseMsg(-1, new StringData(ResourceBundleUtil.getMsg(32640)));
							if(!NetworkManager.isNetworkServerRunning())
								response = new ResponseMsg(-1, new StringData(ResourceBundleUtil.getMsg(32600)));
						}
					}else {//다른 서버인 경우에는 해당 서버에 작업 실행을 요청한다.
						// The key set is split on blanks and read as IP first, then manager port;
						// fewer than two tokens is reported as an OntoException.
						String ip;
						int port;
						try {
							String keySet = ServerUtil.getIpManagerPortKeySet(serverName);
							List<String> keyList = StringUtil.blankTokenizer(keySet);
							ip = keyList.remove(0);
							// A non-numeric port throws NumberFormatException, which is reported
							// as an OntoException, so a reply is still sent.
							port = new Integer(keyList.remove(0));
						} catch(RuntimeException e) {
							throw new OntoException("[serverName:"+serverName+"] "+e);
						}
						
						// The status character picks the path: '5' forwards the request, while '3'
						// and every other value throw OntoException with different message codes.
						char serverStatus = ServerUtil.isAliveServer(ip,port); 
						
						if( serverStatus=='5') {
							MessageBody body = new MessageBody(2);
							body.set(0,new StringData(serviceName));
							body.set(1,new StringData(storeName));
							// Only the service and store names travel to the remote server, which
							// is addressed by the ip and port found above.
							StartStoreServer startService = new StartStoreServer(ip, port, body);
							// The remote server's ResponseMsg is relayed to the tool as it is,
							// whatever its code.
							response = startService.request();
							FileLogFactory.getInstance().getSystemLogger().info(ResourceBundleUtil.getMsgPre("[serverName:"+serverName+"][serviceName:"+serviceName+"][storeName:"+storeName+"]", null, 12112));
						}else {
							if(serverStatus=='3') {
								throw new OntoException(ResourceBundleUtil.getMsgPost(32600, null, "[serverName:"+serverName+"]"));
							}else {
								throw new OntoException(ResourceBundleUtil.getMsgPost(32601, null, "[serverName:"+serverName+"]"));
							}
						}	
					}
				}catch(OntoException e) {
					FileLogFactory.getInstance().getSystemLogger().error(e);
					// A failure reply has code -1 and the exception message as its StringData
					// payload, the same shape as the local failure replies.
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				}
				send(response);
			}
		};
	}

	/**
	 * Returns a new, empty message on each call, so each request gets its own instance.
	 */
	@Override
	public AbsDataFrame getInstance() {
		return new ToolStartStoreMsg();
	}
}
