/*
 * Packs a StoreSetting into a message body and unpacks it again. The constructor writes one
 * ArrayData of thirteen frames into slot 0, and getStoreSetting reads those frames back by index,
 * so both must keep the same order. Frames 0 to 11 are strings passed to the StoreSetting
 * constructor in that order, and frame 12 is the transaction flag.
 */
package com.list.ontobase.msg.mgr.body;

import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.primitive.ArrayData;
import com.list.ontobase.msg.message.primitive.BooleanData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.setting.StoreSetting;

public class ResGetStoreSettingMsg extends MessageBody{

	/**
	 * Empty body returned by getInstance, to be filled from received data afterwards.
	 */
	public ResGetStoreSettingMsg(){

	}

	public ResGetStoreSettingMsg(StoreSetting setting) {
		super(1);
		// The frame order here is the wire layout that getStoreSetting relies on, so adding or
		// reordering a field means changing both places.
		AbsDataFrame data[] = {
				setStringData(setting.getServiceName()),
				setStringData(setting.getStoreName()),
				setStringData(setting.getDivisionSize()),
				setStringData(setting.getIndex_nodeSize()),
				setStringData(setting.getRep_nodeSize()),
				setStringData(setting.getRep_countPerSegment()),
				setStringData(setting.getPreFullBuildCmd()),
				setStringData(setting.getPostFullBuildCmd()),
				setStringData(setting.getPreIncBuildCmd()),
				setStringData(setting.getPostIncBuildCmd()),
				setStringData(setting.getIndex_cacheSize()),
				setStringData(setting.getRep_cacheSize()),
				new BooleanData(setting.isUseTrans())
		};
		set(0, new ArrayData(data));
	}

	public StoreSetting getStoreSetting() {
		StoreSetting setting = null;
		// A ClassCastException is thrown if slot 0 is not an ArrayData, or if a frame at a given
		// index holds a different type than the one expected there.
		AbsDataFrame[] data = ((ArrayData)get(0)).getValue();
		setting =  new StoreSetting(
				getString(data[0]),
				getString(data[1]),
				getString(data[2]),
				getString(data[3]),
				getString(data[4]),
				getString(data[5]),
				getString(data[6]),
				getString(data[7]),
				getString(data[8]),
				getString(data[9]),
				getString(data[10]),
				getString(data[11]),
				getBoolean(data[12])
		);
		return setting;
	}


	@Override
	public AbsDataFrame getInstance() {
		return new ResGetStoreSettingMsg();
	}

	public String getString(AbsDataFrame data) {
		return ((StringData)data).getValue();
	}
	public boolean getBoolean(AbsDataFrame data) {
		return ((BooleanData)data).getValue();
	}
	public StringData setStringData(String value) {
		return new StringData(value);
	}

}
