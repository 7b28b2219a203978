/*
 * Body with a single slot holding a ServerStatusData. The status constructor stores the status
 * there, and getServerStatus casts slot 0 back and returns its value; getInstance yields an empty
 * instance.
 */
package com.list.ontobase.msg.mgr.body;

import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.primitive.ServerStatusData;
import com.list.ontobase.msg.setting.ServerStatus;

public class ResGetServerStatusMsg extends MessageBody {

	public ResGetServerStatusMsg(){
	}
	
	public ResGetServerStatusMsg(ServerStatus status){
		super(1);
		set(0,new ServerStatusData(status));
	}
	
	public ServerStatus getServerStatus(){
		ServerStatusData data = (ServerStatusData)get(0);
		return data.getValue();
	}
	
	@Override
	public AbsDataFrame getInstance() {
		return new ResGetServerStatusMsg();
	}

}
