/*
 * Transfers one or many TransSetting objects, each as a five-frame ArrayData of four strings and
 * the transaction flag. The array constructor puts setting i in slot i, and getAllTransSetting
 * decodes every slot. The single constructor and getTransSetting use only slot 0. getValue holds
 * the shared decoding by position.
 */
package com.list.ontobase.msg.mgr.body;

import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.primitive.ArrayData;
import com.list.ontobase.msg.message.primitive.BooleanData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.setting.TransSetting;

public class ResTransSettingMsg extends MessageBody{

	public ResTransSettingMsg(){

	}

	/**
	 * Writes one slot per element. An empty array gives a body with no slots, and
	 * getAllTransSetting then returns an empty array.
	 */
	public ResTransSettingMsg(TransSetting setting[]) {
		super(setting.length);
		int idx = 0;
		while(idx < setting.length) {
			// Frames 0 to 3 are service name, store name, name and description, and frame 4 is the
			// transaction flag; getValue reads them in this order.
			AbsDataFrame data[] = {
					new StringData(setting[idx].getServiceName()),
					new StringData(setting[idx].getStoreName()),
					new StringData(setting[idx].getName()),
					new StringData(setting[idx].getDesc()),
					new BooleanData(setting[idx].isUseTrans())
			};
			set(idx, new ArrayData(data));
			idx++;
		}
	}

	public ResTransSettingMsg(TransSetting setting) {
		super(1);
			AbsDataFrame data[] = {
					new StringData(setting.getServiceName()),
					new StringData(setting.getStoreName()),
					new StringData(setting.getName()),
					new StringData(setting.getDesc()),
					new BooleanData(setting.isUseTrans())
			};
			set(0, new ArrayData(data));
	}

	public TransSetting[] getAllTransSetting() {
		TransSetting setting[] = new TransSetting[this.getSize()];
		int idx = 0;
		AbsDataFrame data[];
		while(idx < setting.length) {
			data = ((ArrayData)get(idx)).getValue();
			setting[idx] = getValue(data);
			idx++;
		}
		return setting;
	}

	/**
	 * Reads only slot 0, so with a body built from an array it returns the first setting and
	 * ignores the rest.
	 */
	public TransSetting getTransSetting() {
		TransSetting setting = null;
		AbsDataFrame data[];
		int idx = 0;
		while(idx < 1) {
			data = ((ArrayData)get(idx++)).getValue();
			setting = getValue(data);
		}
		return setting;
	}

	private TransSetting getValue(AbsDataFrame [] data) {
		TransSetting setting = null;
		int idx = 0;
		// Each pass rebuilds the setting from frames 0 to 4 and replaces the previous one. An
		// empty array returns null.
		while(idx < data.length) {
			setting = new TransSetting(
					((StringData)data[0]).getValue(),
					((StringData)data[1]).getValue(),
					((StringData)data[2]).getValue(),
					((StringData)data[3]).getValue(),
					((BooleanData)data[4]).getValue()
			);
			idx++;
		}
		return setting;
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ResTransSettingMsg();
	}

}
