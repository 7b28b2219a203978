/*
 * Applies a map of settings to a server. The target server is read from the map's "system.alias"
 * entry. When that entry matches this process's alias, the log level, log retention and mail
 * fields are copied into SystemProp and changeProperty is called. Only when changeProperty returns
 * true is the new log level pushed to the running loggers and a success response returned. For any
 * other alias, the whole received body is resent to that server's manager port with this same
 * message class.
 */
package com.list.ontobase.framework.msg.mgrtool.server;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.manager.log.LogManager;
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

import java.util.List;
import java.util.Map;

// 관리도구 또는 Client로 부터 Message를 수신하는 task 부분.
// Data layout
//    0 - Map<key--value> forPrimitiveData 
public class ToolModifySystemSettingMsg extends MgrMessage {

  @Override
  public MessageExecution getRunnable() {
	return new MessageExecution() {
      public void runnable() {
        // Every setting is read by key from the single map in slot 0.
        MapForPrimitiveData pdata = (MapForPrimitiveData) getBody().get(0);
        Map<String,String> data = pdata.getValue();
        String serverName = data.get("system.alias");
        ResponseMsg response = null;

        try {
          // Only the alias key is checked. The other keys are passed to the setters as found.
          if(serverName == null){
            throw new OntoException(
              ResourceBundleUtil.getMsgPost(32500, null, "[serverName:" + serverName + "]")
            );
          }
          
          SystemProp prop = PropManager.getInstance().getSystemProp();   
          // Both sides are trimmed before comparing, so " srv1 " matches "srv1".
          if(prop.getAlias().trim().equals(serverName.trim())){
            prop.setLogSystemLevel(data.get("system.log.system.level"));
            prop.setLogRemainDate(data.get("system.log.keep.date"));
           	prop.setMailProp(
            	data.get("report.mail.use"),
            	data.get("report.mail.smtp.host"),
            	data.get("report.mail.from.email"),
            	data.get("report.mail.to.email"),
            	data.get("report.mail.smtp.auth.user"),
            	data.get("report.mail.smtp.auth.pwd")
          	);
            
            // setLogLevel runs only after changeProperty returns true, so the running log level
            // stays as it was when the change fails.
            boolean result = prop.changeProperty();
            if(result){
              setLogLevel(data.get("system.log.system.level"));
              FileLogFactory.getInstance().getSystemLogger().info(ResourceBundleUtil.getMsg(serverName, 12510));
              response = new ResponseMsg(1);
            }else{
              FileLogFactory.getInstance().getSystemLogger().info(ResourceBundleUtil.getMsg(serverName, 12511));
              // The failure response carries the same 12511 text that is written to the log.
              response = new ResponseMsg(-1, new StringData(ResourceBundleUtil.getMsg(serverName, 12511)));
            }
          }else{
            String keySet = ServerUtil.getIpManagerPortKeySet(serverName);
            // The tokens are IP and then manager port. For example, "hostA 7001" gives ip "hostA"
            // and port 7001.
            List<String> ipPort = StringUtil.blankTokenizer(keySet);
            String ip = ipPort.remove(0);
            int port = Integer.parseInt(ipPort.remove(0));
            ClientWorkerPool pool = new ClientWorkerPool(ip, port);
            // The body is forwarded unchanged, so the remote server receives the same map with the
            // same alias.
            response = pool.call(
              new RequestMsg("com.list.ontobase.framework.msg.mgrtool.server.ToolModifySystemSettingMsg", body)
            );

          }
        } catch (Exception e) {
          FileLogFactory.getInstance().getSystemLogger().error(e);
          response = new ResponseMsg(-1, new StringData(e.getMessage()));
        }
        send(response);
      } 
      // The level string goes to both the system logger and LogManager, keeping the two in step.
      private void setLogLevel(String level){
        FileLogFactory.getInstance().getSystemLogger().setLevel(level);
        LogManager.setLogLevel(level);
      }
    };
  }

  @Override
  public AbsDataFrame getInstance() {
    return new ToolModifySystemSettingMsg();
  }

}
