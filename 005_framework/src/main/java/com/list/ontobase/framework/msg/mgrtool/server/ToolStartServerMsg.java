/*
 * Starts a server by name. A name with no clone entry that matches this process's alias starts the
 * local component service through NetworkManager and answers 1 with message 12100. A name with no
 * clone entry and no match fails with 32500. For a clone entry, the IP and manager port come from
 * the clone settings, the server must report status '3', and StartAdminServer is sent to that
 * address and its reply relayed.
 */
package com.list.ontobase.framework.msg.mgrtool.server;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.network.NetworkManager;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.manager.command.reflector.StartAdminServer;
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

// 관리도구 또는 Client로 부터 Message를 수신하는 task 부분.
public class ToolStartServerMsg extends MgrMessage {

  @Override
  public MessageExecution getRunnable() {
	return new MessageExecution() {
      public void runnable() {
        String serverName = getBody().getString(0);
        // These defaults are replaced only in the clone-entry branch.
        String ip = "";
        int port = 0;
        ResponseMsg response = null;

        try {
          if(serverName == null){
            throw new OntoException(
              ResourceBundleUtil.getMsgPost(32500, null, "[serverName:" + serverName + "]")
            );
          }

          // Whether a clone entry exists decides between the local branch and the remote branch.
          CloneProperty cloneProp = PropManager.getInstance().getCloneProp().getCloneProperty(serverName);

          if(cloneProp == null){
            if(PropManager.getInstance().getSystemProp().getAlias().trim().equals(serverName.trim())){
              try {
                NetworkManager.getInstance().startComponentService();
                response = new ResponseMsg(1, new StringData(ResourceBundleUtil.getMsgPre("[serverName:"+serverName+"]", null, 12100)));
              } catch (UnknownHostException e) {
                // UnknownHostException is wrapped so that the catch below, which handles only
                // OntoException, turns it into a -1 response.
                throw new OntoException(e);
              }
            }else{
              throw new OntoException(
                ResourceBundleUtil.getMsgPost(32500, null, "[serverName:" + serverName + "]")
              );
            }
          }else{
            ip = cloneProp.getIp();
            port = cloneProp.getManagerPort();
            char serverStatus = ServerUtil.isAliveServer(ip, port);
            // Only status '3' lets the start go ahead. Status '0' fails with 32601, and every
            // other status fails with 32602. These messages put the server name first through
            // getMsgPre.
            if(serverStatus != '3'){
              if(serverStatus == '0'){
                throw new OntoException(
                  ResourceBundleUtil.getMsgPre("[serverName:"+serverName+"]", null, 32601)
                );
              }else{
                throw new OntoException(
                  ResourceBundleUtil.getMsgPre("[serverName:"+serverName+"]", null, 32602)
                );
              }
            }
            
            StartAdminServer startServer = new StartAdminServer(ip, port);
            response = startServer.request();

            // This log line is written once request returns, whatever code the reply holds.
            FileLogFactory.getInstance().getSystemLogger().info(ResourceBundleUtil.getMsgPre("[serverName:"+serverName+"]", null, 12100));
          }
        } catch (OntoException e) {
          FileLogFactory.getInstance().getSystemLogger().error(e);
          response = new ResponseMsg(-1, new StringData(e.getMessage()));
        }
        send(response);
      }
    };
  }

  @Override
  public AbsDataFrame getInstance() {
    return new ToolStartServerMsg();
  }

}
