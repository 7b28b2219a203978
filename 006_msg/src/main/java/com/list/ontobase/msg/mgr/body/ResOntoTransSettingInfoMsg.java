/*
 * Carries one OntoTransSettingInfo as a six-frame ArrayData in slot 0. The frames hold three
 * strings (service, store and trans names), two SetData frames for the model and rule file lists,
 * and a MapForPrimitiveData built from getOt. Reading rebuilds the object from the same positions.
 */
package com.list.ontobase.msg.mgr.body;

import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.primitive.ArrayData;
import com.list.ontobase.msg.message.primitive.MapForPrimitiveData;
import com.list.ontobase.msg.message.primitive.SetData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.setting.OntoTransSettingInfo;

public class ResOntoTransSettingInfoMsg extends MessageBody{

	public ResOntoTransSettingInfoMsg(){

	}

	public ResOntoTransSettingInfoMsg(OntoTransSettingInfo info) throws OntoException {
		super(1);
		AbsDataFrame data[] = {
				new StringData(info.getServiceName()),
				new StringData(info.getStoreName()),
				new StringData(info.getTransName()),
				new SetData(info.getModelFileList()),
				new SetData(info.getRuleFileList()),
				new MapForPrimitiveData(info.getOt())
		};
		set(0, new ArrayData(data));
	}

	public OntoTransSettingInfo getOntoTransSettingInfo() {
		OntoTransSettingInfo ot = null;
		AbsDataFrame data[];
		int idx = 0;
		// The loop runs exactly once and reads only slot 0.
		while(idx < 1) {
			data = ((ArrayData)get(idx++)).getValue();
			ot = getValue(data);
		}
		return ot;
	}

	private OntoTransSettingInfo getValue(AbsDataFrame [] data) {
		OntoTransSettingInfo ot = null;
		int idx = 0;
		// Each pass builds the object from frames 0 to 5 and replaces the one before, so the
		// returned value does not depend on the frame count. An empty array returns null.
		while(idx < data.length) {
			ot = new OntoTransSettingInfo(
					((StringData)data[0]).getValue(),
					((StringData)data[1]).getValue(),
					((StringData)data[2]).getValue(),
					((SetData)data[3]).getValue(),
					((SetData)data[4]).getValue(),
					((MapForPrimitiveData)data[5]).getValue()
			);
			idx++;
		}
		return ot;
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ResOntoTransSettingInfoMsg();
	}

}
