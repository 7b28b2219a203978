/*
 * Body holding one slot per service, each an array of seven frames. The frames are server name,
 * service name, description, status, default store, the store list joined with spaces, and a
 * nested ResGetStoreInfoMsg with the store details. The constructors build these slots, and
 * getAllServices or getServices turn them back into ServiceInfo objects through getValue, which
 * reads fixed positions. Status and default store travel as strings and are converted back when
 * read.
 */
package com.list.ontobase.msg.mgr.body;

import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.primitive.ArrayData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.setting.ServiceInfo;
import com.list.ontobase.msg.setting.StoreInfo;

public class ResGetServicesInfoMsg extends MessageBody {

	public ResGetServicesInfoMsg(ServiceInfo[] setting){
		super(setting.length);
		AbsDataFrame[] data;
		for(int idx=0; idx<setting.length; idx++){
			// A null store array is sent as an empty one, so the nested body is always present at
			// index 6 for getValue to cast.
			data = new AbsDataFrame[]{
				//ServerInfo
				new StringData(setting[idx].getServerName()),
						
				//ServicesInfo
				new StringData(setting[idx].getName()),
				new StringData(setting[idx].getDesc()),
				new StringData(String.valueOf(setting[idx].getStatus())),
				new StringData(String.valueOf(setting[idx].getDefaultStore())),
				new StringData(arrayToString(setting[idx].getStoreListArray())),
				
				//StoreInfo
				new ResGetStoreInfoMsg((setting[idx].getStoreInfo()==null)?new StoreInfo[0]:setting[idx].getStoreInfo()),	
			};
			
			set(idx, new ArrayData(data));
		}
	}

	public ResGetServicesInfoMsg(ServiceInfo setting){
		super(1);
		AbsDataFrame[] data = new AbsDataFrame[]{
			//ServerInfo
			new StringData(setting.getServerName()),
					
			//ServicesInfo
			new StringData(setting.getName()),
			new StringData(setting.getDesc()),
			new StringData(String.valueOf(setting.getStatus())),
			new StringData(String.valueOf(setting.getDefaultStore())),
			new StringData(arrayToString(setting.getStoreListArray())),
				
			//StoreInfo
			new ResGetStoreInfoMsg((setting.getStoreInfo()==null)?new StoreInfo[0]:setting.getStoreInfo()),	
		};
		set(0, new ArrayData(data));
	}

	public ResGetServicesInfoMsg(){
	}
	
	public ServiceInfo[] getAllServices(){
		ServiceInfo[] setting = new ServiceInfo[getSize()];
		AbsDataFrame[] data;
		for(int idx=0; idx<setting.length; idx++){
			data = ((ArrayData) get(idx)).getValue();
			setting[idx] = getValue(data);
		}
		return setting;
	}

	/**
	 * Reads only slot 0, which the single-service constructor fills.
	 */
	public ServiceInfo getServices(){
		ServiceInfo setting = new ServiceInfo();
		AbsDataFrame[] data;
		for(int idx=0; idx<1; idx++){
			data = ((ArrayData) get(idx)).getValue();
			setting = getValue(data);
		}
		return setting;
	}
	
	/**
	 * Fields are read from the same positions the constructors write; index 6 is the nested store
	 * body, whose getAllStores rebuilds the store array.
	 */
	private ServiceInfo getValue(AbsDataFrame[] data){
		ServiceInfo setting=null;
		for(int idx=0; idx<data.length; idx++){
			setting = new ServiceInfo();
			
			setting.setServerName(((StringData)data[0]).getValue());
			setting.setName(((StringData)data[1]).getValue());
			setting.setDesc(((StringData)data[2]).getValue());
			// Only the first character of the status string is kept. An unset (zero) status is
			// trimmed away on the wire and comes back as null.
			String status = ((StringData)data[3]).getValue();
			setting.setStatus(status == null ? '\0' : status.charAt(0));
			setting.setDefaultStore(((StringData)data[4]).getValue());
			setting.setStoreList(stringToArray(((StringData)data[5]).getValue()));
			setting.setStoreInfo(((ResGetStoreInfoMsg)data[6]).getAllStores());
					
		}
		return setting;
	}
	
	@Override
	public AbsDataFrame getInstance() {
		return new ResGetServicesInfoMsg();
	}

	/**
	 * Each name is followed by one space, so ["s1","s2"] becomes "s1 s2 " and null becomes "".
	 */
	private String arrayToString(String[] list){
		StringBuffer sb = new StringBuffer();
		if(list != null){
			for(int i=0;i<list.length;i++){
				sb.append(list[i]);
				sb.append(" ");
			}
		}
		return sb.toString();
	}
	
	/**
	 * split drops the trailing empty string, so "s1 s2 " comes back as ["s1","s2"]; a store name
	 * containing a space would come back as two entries.
	 */
	private String[] stringToArray(String src){
		if(src == null || src.length() == 0){
			return new String[0];
		}
		return src.split(" ");
	}
}
