/*
 * Forwards a make-store request. It reads server, service and store names, resolves the server's
 * IP and manager port, and sends all three names to the MakeStoreMsg handler through a Client,
 * then relays the reply. No null check or liveness check runs before the address lookup, so a bad
 * name surfaces only as a failure in the lookup or the request. Any such failure comes back as a
 * -1 response.
 */
package com.list.ontobase.framework.msg.mgrtool.server;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.util.StringUtil;
import com.list.ontobase.framework.util.network.ServerUtil;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.network.Client;

import java.util.List;

// 관리도구 또는 Client로 부터 Message를 수신하는 task 부분.
public class ToolMakeStoreMsg extends MgrMessage {

  @Override
  public MessageExecution getRunnable() {
	return new MessageExecution() {
      public void runnable() {
        String serverName = getBody().getString(0);
        String serviceName = getBody().getString(1);
        String storeName = getBody().getString(2);
        ResponseMsg response = null;

        try {
          // The key set tokens are IP and then manager port. For example, "hostA 7001" gives ip
          // "hostA" and port 7001.
          List<String> addressSet = StringUtil.blankTokenizer(ServerUtil.getIpManagerPortKeySet(serverName));
          String ip = addressSet.remove(0);
          int port = Integer.parseInt(addressSet.remove(0));

          // MakeStore Protocol의 Message Body Setting
          MessageBody body = new MessageBody(3);
          // Unlike some other forwards, this body keeps the server name in slot 0, followed by
          // service and store.
          body.setString(0, serverName);
          body.setString(1, serviceName);
          body.setString(2, storeName);

          Client client = new Client(ip, port);
          response = client.request(new RequestMsg("com.list.ontobase.framework.service.manager.msg.MakeStoreMsg", body));
        } catch (Exception e) {
          FileLogFactory.getInstance().getSystemLogger().error(e.getMessage(), e);
          // Here the error text is passed as a plain String, not wrapped in StringData, and the
          // exception is logged together with its message.
          response = new ResponseMsg(-1, e.getMessage());
        }
        send(response);
      }
    };
  }

  @Override
  public AbsDataFrame getInstance() {
    return new ToolMakeStoreMsg();
  }

}
