/*
 * Handles a management-tool request to stop a named server, then replies with a ResponseMsg. The
 * server name at body index 0 is looked up among the clone properties. If it is not a clone but
 * matches the local system alias, this process stops its component service. If it is a clone, its
 * IP and manager port come from that property and a StopAdminServer request is sent there. An
 * unknown name, like each OntoException, becomes a -1 reply carrying the message.
 */
package com.list.ontobase.framework.msg.mgrtool.server;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.network.NetworkManager;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.manager.command.reflector.StopAdminServer;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.CloneProperty;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.framework.util.network.ServerUtil;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;

import java.net.UnknownHostException;

/**
 * 해당 서버를 사용자의 명령에 따라 종료시킨다.
 * 해당 서버를 종료시키고 종료의 성공 여부를 관리 클라이언트에 전송함.
 */
public class ToolStopServerMsg extends MgrMessage {
	
	
	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@Override
			public void runnable() {
				String serverName = getBody().getString(0);
				String ip = "";
				int port = 0;
				ResponseMsg response = null;
				try {
					if(serverName==null) {
						throw new OntoException(ResourceBundleUtil.getMsgPost(32500, null, "[serverName:"+serverName+"]"));
					}
					CloneProperty cloneProp = PropManager.getInstance().getCloneProp().getCloneProperty(serverName);
					// A null clone property means the name is either this master server or
					// unknown. The alias comparison trims both sides, so " main " matches "main".
					if(cloneProp==null) {
						//마스터 서버인 경우
						if(PropManager.getInstance().getSystemProp().getAlias().trim().equals(serverName.trim())) {
							try {
								NetworkManager.getInstance().stopComponentService();
								response = new ResponseMsg(1, new StringData(ResourceBundleUtil.getMsg(12101)));
							} catch (UnknownHostException e) {
								// UnknownHostException is wrapped so that it flows through the
								// same catch and -1 reply as other failures.
								throw new OntoException(e);
							}
						}else {
							throw new OntoException(ResourceBundleUtil.getMsgPost(32500, null, "[serverName:"+serverName+"]"));
						}
					}else {
						ip = cloneProp.getIp();
						port = cloneProp.getManagerPort();
						char serverStatus = ServerUtil.isAliveServer(ip,port);
						// Only status '3' is rejected here; any other status still goes on to send
						// the stop request.
						if(serverStatus=='3') {
							throw new OntoException(ResourceBundleUtil.getMsg(32603));
						}
						StopAdminServer startServer = new StopAdminServer(ip, port);
						// The remote reply is relayed unchanged, and the info log line is written
						// only after the request returns.
						response = startServer.request();
						FileLogFactory.getInstance().getSystemLogger().info(ResourceBundleUtil.getMsgPost(12101, null, "[serverName:"+serverName+"]"));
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
		return new ToolStopServerMsg();
	}
}
