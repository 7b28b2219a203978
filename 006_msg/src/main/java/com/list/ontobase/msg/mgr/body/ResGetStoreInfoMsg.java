/*
 * Body holding one slot per store, each an array of five frames: store name, description,
 * default-store flag, synchronize flag and status as a string. The array constructor fills one
 * slot per store and getAllStores rebuilds every slot, while the single-store constructor and
 * getStore use only slot 0. ResGetServicesInfoMsg nests this body inside its own slots to carry a
 * service's stores.
 */
package com.list.ontobase.msg.mgr.body;

import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.primitive.ArrayData;
import com.list.ontobase.msg.message.primitive.BooleanData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.setting.StoreInfo;

public class ResGetStoreInfoMsg extends MessageBody {

	public ResGetStoreInfoMsg(StoreInfo[] setting){
		super(setting.length);
		AbsDataFrame[] data;
		for(int idx=0; idx<setting.length; idx++){
			data = new AbsDataFrame[]{
				//StoreInfo
				new StringData(setting[idx].getStoreName()),
				new StringData(setting[idx].getDesc()),
				new BooleanData(setting[idx].isDefaultStoreFlag()),
				new BooleanData(setting[idx].isSynchronize()),
				new StringData(String.valueOf(setting[idx].getStatus())),
				
			};
			set(idx, new ArrayData(data));
		}
	}

	public ResGetStoreInfoMsg(StoreInfo setting){
		super(1);
		AbsDataFrame[] data = new AbsDataFrame[]{
				//StoreInfo
				new StringData(setting.getStoreName()),
				new StringData(setting.getDesc()),
				new BooleanData(setting.isDefaultStoreFlag()),
				new BooleanData(setting.isSynchronize()),
				new StringData(String.valueOf(setting.getStatus())),
				
			};
		set(0, new ArrayData(data));
	}

	public ResGetStoreInfoMsg(){
	}
	
	public StoreInfo[] getAllStores(){
		StoreInfo[] setting = new StoreInfo[getSize()];
		AbsDataFrame[] data;
		for(int idx=0; idx<setting.length; idx++){
			data = ((ArrayData) get(idx)).getValue();
			setting[idx] = getValue(data);
		}
		return setting;
	}

	/**
	 * Returns the store in slot 0, as written by the single-store constructor.
	 */
	public StoreInfo getStore(){
		StoreInfo setting = null;
		AbsDataFrame[] data;
		for(int idx=0; idx<1; idx++){
			data = ((ArrayData) get(idx)).getValue();
			setting = getValue(data);
		}
		return setting;
	}
	
	/**
	 * Name, description and the default flag go through the constructor; synchronize and status
	 * are set afterwards, each read from the position the constructors wrote it to.
	 */
	private StoreInfo getValue(AbsDataFrame[] data){
		StoreInfo setting=null;
		for(int idx=0; idx<data.length; idx++){
			setting = new StoreInfo(
					((StringData)data[0]).getValue(),
					((StringData)data[1]).getValue(),
					((BooleanData)data[2]).getValue()
					);
			setting.setSynchronize(((BooleanData)data[3]).getValue());
			// Only the first character of the status string is kept. An unset (zero) status is
			// trimmed away on the wire and comes back as null.
			String status = ((StringData)data[4]).getValue();
			setting.setStatus(status == null ? '\0' : status.charAt(0));
		}
		return setting;
	}
	
	
	@Override
	public AbsDataFrame getInstance() {
		return new ResGetStoreInfoMsg();
	}

}
