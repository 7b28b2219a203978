/*
 * Body with two integer slots, slot 0 the delete count and slot 1 the total count. The PackingInfo
 * constructor fills them, and getPackingInfo reads them back into a new PackingInfo.
 */
package com.list.ontobase.msg.mgr.body;

import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.setting.PackingInfo;

public class ResGetPackingInfoMsg extends MessageBody {

	public ResGetPackingInfoMsg(){
	}
	
	public ResGetPackingInfoMsg(PackingInfo info){
		super(2);
		setInt(0, info.getDeleteCnt());
		setInt(1, info.getTotalCnt());
	}
	
	public PackingInfo getPackingInfo(){
		PackingInfo info = new PackingInfo();
		info.setDeleteCnt(getInt(0));
		info.setTotalCnt(getInt(1));
		return info;
	}
	
	@Override
	public AbsDataFrame getInstance() {
		return new ResGetPackingInfoMsg();
	}

}
