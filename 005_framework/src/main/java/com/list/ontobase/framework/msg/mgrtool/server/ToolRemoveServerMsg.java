/*
 * Removes the clone-server entry named in slot 0 from the CloneProp settings and answers with code
 * 1. The entry is looked up first, so removeCloneProperty is called only for a name that has an
 * entry. An exception is printed, logged and returned as a -1 response with its message.
 */
package com.list.ontobase.framework.msg.mgrtool.server;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.CloneProp;
import com.list.ontobase.framework.setting.bind.CloneProperty;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;

// 관리도구 또는 Client로 부터 Message를 수신하는 task 부분.
public class ToolRemoveServerMsg extends MgrMessage {

  @Override
  public MessageExecution getRunnable() {
	return new MessageExecution() {
      public void runnable() {
        String serverName = getBody().getString(0);
        ResponseMsg response = null;
        try {
          CloneProp cloneProp = PropManager.getInstance().getCloneProp();
          CloneProperty cloneProperty = cloneProp.getCloneProperty(serverName);
          // A name with no clone entry skips both the removal and the building of a response.
          if(cloneProperty != null){
            cloneProp.removeCloneProperty(serverName);
            response = new ResponseMsg(1);
          }
        } catch (Exception e) {
          // The stack trace is printed to standard error as well as written to the system logger.
          e.printStackTrace();
          FileLogFactory.getInstance().getSystemLogger().error(e);
          response = new ResponseMsg(-1, new StringData(e.getMessage()));
        }
        send(response);
      }
    };
  }

  @Override
  public AbsDataFrame getInstance() {
    return new ToolRemoveServerMsg();
  }

}
