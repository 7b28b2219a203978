/*
 * Body holding one slot per server, each an array of eight frames: alias, IP address, manager
 * port, store port, and the main, manager-running, store-running and synchronize flags. The array
 * constructor builds the slots, and getServerInfoList turns each one back into a ServerInfo by
 * reading fixed positions, so both sides must keep this order.
 */
package com.list.ontobase.msg.mgr.body;

import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.primitive.ArrayData;
import com.list.ontobase.msg.message.primitive.BooleanData;
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.setting.ServerInfo;

public class ResGetServerInfoMsg extends MessageBody {

	public ResGetServerInfoMsg(ServerInfo[] _serverInfo){
		super(_serverInfo.length);
		AbsDataFrame[] data;
		for(int idx=0; idx<_serverInfo.length; idx++){
			data = new AbsDataFrame[]{
				new StringData(_serverInfo[idx].getAlias()),
				new StringData(_serverInfo[idx].getIp()),
				new	IntData(_serverInfo[idx].getManager_port()),
				new	IntData(_serverInfo[idx].getStore_port()),
				new	BooleanData(_serverInfo[idx].isMainFlag()),
				new	BooleanData(_serverInfo[idx].isManagerRunning()),
				new	BooleanData(_serverInfo[idx].isStoreRunning()),
				new	BooleanData(_serverInfo[idx].isSynchronize())
			};
			set(idx, new ArrayData(data));
		}
	}

	/**
	 * Leaves the body without slots; getInstance returns an instance built this way.
	 */
	public ResGetServerInfoMsg(){
	}
	
	public ServerInfo[] getServerInfoList(){
		ServerInfo[] serverInfo = new ServerInfo[getSize()];
		AbsDataFrame[] data;
		for(int idx=0; idx<serverInfo.length; idx++){
			data = ((ArrayData) get(idx)).getValue();
			serverInfo[idx] = getValue(data);
		}
		return serverInfo;
	}
	
	/**
	 * Each frame is cast to the type the constructor stored at that index, so a change of order or
	 * type on one side makes the cast fail with ClassCastException.
	 */
	private ServerInfo getValue(AbsDataFrame[] data){
		ServerInfo serverInfo = 
			new ServerInfo(
					((StringData)data[0]).getValue(),
					((StringData)data[1]).getValue(),
					((IntData)data[2]).getValue(),
					((IntData)data[3]).getValue()
					);
		serverInfo.setMainFlag(((BooleanData)data[4]).getValue());
		serverInfo.setManagerRunning(((BooleanData)data[5]).getValue());
		serverInfo.setStoreRunning(((BooleanData)data[6]).getValue());
		serverInfo.setSynchronize(((BooleanData)data[7]).getValue());
		return serverInfo;
	}
	
	@Override
	public AbsDataFrame getInstance() {
		return new ResGetServerInfoMsg();
	}

}
