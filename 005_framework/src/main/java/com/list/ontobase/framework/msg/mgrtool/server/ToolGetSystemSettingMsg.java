/*
 * Returns the system settings of the server named in slot 0. If that name equals this process's
 * alias once both are trimmed, the reply is built locally from SystemProp's key-value map, with
 * the canonical store directory added when it is configured. Any other name is resolved to an IP
 * and manager port, and the same message class is sent there with the unchanged body, so the
 * receiving server handles it with this same code. Errors are logged and returned as a -1 response
 * carrying the exception message.
 */
package com.list.ontobase.framework.msg.mgrtool.server;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.SystemProp;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.framework.util.StringUtil;
import com.list.ontobase.framework.util.network.ServerUtil;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.MapForPrimitiveData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.network.ClientWorkerPool;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

// Data layout
//    0 - Server name (String).
public class ToolGetSystemSettingMsg extends MgrMessage {

  @Override
  public MessageExecution getRunnable() {
	return new MessageExecution() {
      public void runnable() {
        String serverName = getBody().getString(0);
        ResponseMsg responseMsg = null;
        try {
          if (serverName == null) {
            throw new OntoException(
              ResourceBundleUtil.getMsgPost(32500, null, "[serverName:" + serverName + "]")
            );
          }
          SystemProp sProp = PropManager.getInstance().getSystemProp();
          // Both sides are trimmed, so a received " srv1 " matches an alias of "srv1".
          if(sProp.getAlias().trim().equals(serverName.trim())){
            // The store path below is put into this same map object before the map is wrapped in
            // the response.
            HashMap<String, String> data = sProp.getKeyValueData();
            // The store path entry is added to the settings map before sending, only when the
            // property is set.
            String storeHome = System.getProperty("ONTOBASE_STORE_HOME_DIR");              
            try {                
                if (storeHome != null) data.put("system.store.path", new File(storeHome).getCanonicalPath());
            } catch (IOException e) {                
                // A failure to resolve the canonical path is only printed. The response is still
                // sent, just without the "system.store.path" entry.
                e.printStackTrace();
            }
            // Code 1 marks success, and the whole settings map travels as a single
            // MapForPrimitiveData.
            responseMsg = new ResponseMsg(1, new MapForPrimitiveData(data));
          }else{
            String keySet = ServerUtil.getIpManagerPortKeySet(serverName);
            // The tokens are IP and then manager port. For example, "hostA 7001" gives ip "hostA"
            // and port 7001.
            List<String> ipPort = StringUtil.blankTokenizer(keySet);
            String ip = ipPort.remove(0);
            int port = Integer.parseInt(ipPort.remove(0));
            ClientWorkerPool pool = new ClientWorkerPool(ip, port);
            // body is this message's own received body, forwarded as is, so the remote side reads
            // the same server name from slot 0.
            responseMsg = pool.call(
              new RequestMsg("com.list.ontobase.framework.msg.mgrtool.server.ToolGetSystemSettingMsg", body)
            );          	
          }
        } catch (Exception e) {
          // Lookup, parse and pool failures all end here and become a -1 response.
          FileLogFactory.getInstance().getSystemLogger().error(e);
          responseMsg = new ResponseMsg(-1, new StringData(e.getMessage()));
        }
        send(responseMsg);
      }
    };
  }

  @Override
  public AbsDataFrame getInstance() {
    return new ToolGetSystemSettingMsg();
  }

}
