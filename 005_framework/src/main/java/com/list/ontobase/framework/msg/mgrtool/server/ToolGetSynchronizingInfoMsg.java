/*
 * Handles a management-tool request naming a server, a service and a store. It checks that the
 * named server answers with status '5', then forwards the service and store names to that server
 * through StoreSynchronizeExecute and relays its reply. Any failure, including a missing name, is
 * logged and sent back as a response with code -1 and the exception message.
 */
package com.list.ontobase.framework.msg.mgrtool.server;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.manager.command.reflector.StoreSynchronizeExecute;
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

@Deprecated
// Data layout
//    0 - Server name (String)
//    1 - Service name (String)
//    2 - Store name (String)
public class ToolGetSynchronizingInfoMsg extends MgrMessage {

  @Override
  public MessageExecution getRunnable() {
	return new MessageExecution() {
      public void runnable() {
        String serverName = getBody().getString(0);
        String serviceName = getBody().getString(1);
        String storeName = getBody().getString(2);
        ResponseMsg response = null;
        try {
          // Any one null name aborts with message 32500, which carries all three values so the
          // caller can see which one was absent.
          if (serverName == null || serviceName == null || storeName == null) {
            throw new OntoException(
              ResourceBundleUtil.getMsgPost(32500, null, "[serverName:" + serverName + "][serviceName:" + serviceName + "][storeName:" + storeName + "]")
            );
          }
          
          // server check
          String keySet = ServerUtil.getIpManagerPortKeySet(serverName);
          // The key set is split on blanks: the first token is the IP and the second is the
          // manager port. For example, "hostA 7001" gives ip "hostA" and port 7001.
          List<String> keyList = StringUtil.blankTokenizer(keySet);
          String ip = keyList.remove(0);
          // A non-numeric port token throws NumberFormatException here, and the catch below turns
          // it into a -1 response.
          int port = new Integer(keyList.remove(0)).intValue();
          char serverStatus = ServerUtil.isAliveServer(ip, port);
          // Only status '5' lets the request through. Status '3' fails with message 32600, and
          // every other status fails with 32601.
          if(serverStatus != '5'){
            if(serverStatus == '3'){
              throw new OntoException(
                ResourceBundleUtil.getMsgPost(32600, null, "[serverName:" + serverName + "]")
              );
            }else{
              throw new OntoException(
                ResourceBundleUtil.getMsgPost(32601, null, "[serverName:" + serverName + "]")
              );
            }
          }
          
          // The forwarded body leaves out the server name: slot 0 is the service and slot 1 is the
          // store.
          MessageBody body = new MessageBody(2);
          body.set(0, new StringData(serviceName));
          body.set(1, new StringData(storeName));
          StoreSynchronizeExecute synchStore = new StoreSynchronizeExecute(ip, port, body);
          response = synchStore.request();
        } catch (Exception e) {
          // Every exception, whether a validation OntoException or a lookup or network failure,
          // ends here and becomes a -1 response.
          FileLogFactory.getInstance().getSystemLogger().error(e);
          response = new ResponseMsg(-1, new StringData(e.getMessage()));
        }
        // send is reached on both the success path and the failure path.
        send(response);
      }
    };
  }

  @Override
  public AbsDataFrame getInstance() {
    return new ToolGetSynchronizingInfoMsg();
  }

}
