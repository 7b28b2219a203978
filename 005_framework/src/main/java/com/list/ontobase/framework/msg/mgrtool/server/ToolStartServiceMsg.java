/*
 * Starts a store service on a named server. If ServerUtil reports the name as the main server, the
 * service is started in-process, but only when it is not yet registered and the network server is
 * running, and then the alarm scheduler is started. Otherwise the request is refused with 32605.
 * For any other server, the IP and manager port come from the key set, the server must report
 * status '5', and StartServiceServer sends the service name there. Errors become a -1 response
 * with the exception message.
 */
package com.list.ontobase.framework.msg.mgrtool.server;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.network.NetworkManager;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.manager.command.reflector.StartServiceServer;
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

// 관리도구 또는 Client로 부터 Message를 수신하는 task 부분.
// Data layout
//    0 - Server name (String)
//    1 - Service name (String)
public class ToolStartServiceMsg extends MgrMessage {

  @Override
  public MessageExecution getRunnable() {
	return new MessageExecution() {
      public void runnable() {
        String serverName = getBody().getString(0);
        String serviceName = getBody().getString(1);
        ResponseMsg response = null;
        try {
          // Both names are required, and the 32500 message shows both values.
          if(serverName == null || serviceName == null){
            throw new OntoException(
              ResourceBundleUtil.getMsgPost(32500, null, "[serverName:" + serverName + "][serviceName:" + serviceName + "]")
            );
          }
          
          if(ServerUtil.isMainServer(serverName)){
            // A null from getServices means the service is not registered yet. Both conditions
            // must hold, and if either fails the same 32605 refusal is sent.
            if(StoreServiceManager.getInstance().getServices(serviceName) == null && NetworkManager.isNetworkServerRunning()){
              StoreServiceManager.getInstance().startService(serviceName);
              // The success response is set before scheduleAlarm runs. If scheduleAlarm throws,
              // the catch replaces it with -1 even though the service has already started.
              response = new ResponseMsg(1);

              // Store service 시작시 scheduler 시작
              SchedulerUtil.scheduleAlarm();
              
              FileLogFactory.getInstance().getSystemLogger().info(ResourceBundleUtil.getMsgPre("[serverName:"+serverName+"]", null, 12110));
            }else{
              response = new ResponseMsg(-1, new StringData(ResourceBundleUtil.getMsg(32605)));
              // The refusal text is both sent back and logged as an error.
              FileLogFactory.getInstance().getSystemLogger().error(ResourceBundleUtil.getMsg(32605));
            }
          }else{
            String keySet = ServerUtil.getIpManagerPortKeySet(serverName);
            // The tokens are IP and then manager port. For example, "hostA 7001" gives ip "hostA"
            // and port 7001.
            List<String> keyList = StringUtil.blankTokenizer(keySet);
            String ip = keyList.remove(0);
            int port = new Integer(keyList.remove(0)).intValue();
            
            char serverStatus = ServerUtil.isAliveServer(ip, port);
            // Only status '5' lets the request through. Status '3' fails with 32600, and every
            // other status fails with 32601.
            if(serverStatus != '5'){
              if(serverStatus == '3'){
                throw new OntoException(
                  ResourceBundleUtil.getMsgPre("[serverName:"+serverName+"]", null, 32600)
                );
              }else{
                throw new OntoException(
                  ResourceBundleUtil.getMsgPre("[serverName:"+serverName+"]", null, 32601)
                );
              }
            }

            // The forwarded body holds only the service name, in slot 0.
            MessageBody body = new MessageBody(1);
            body.set(0, new StringData(serviceName));
            StartServiceServer startService = new StartServiceServer(ip, port, body);
            response = startService.request();

            // This log line is written once request returns, whatever code the reply holds.
            FileLogFactory.getInstance().getSystemLogger().info(ResourceBundleUtil.getMsgPre("[serverName:"+serverName+"][serviceName:"+serviceName+"]", null, 12110));
          }
        } catch (Exception e) {
          // Every exception, including validation and status failures, becomes a -1 response here.
          FileLogFactory.getInstance().getSystemLogger().error(e);
          response = new ResponseMsg(-1, new StringData(e.getMessage()));
        }
        send(response);
      }
    };
  }

  @Override
  public AbsDataFrame getInstance() {
    return new ToolStartServiceMsg();
  }

}
