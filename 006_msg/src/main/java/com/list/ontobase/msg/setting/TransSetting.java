package com.list.ontobase.msg.setting;

/**
 * One transformation setting of a service's store: its name, description and whether it is in use.
 */
public class TransSetting {

	private String serviceName;
	private String storeName;
	private String name;
	private String desc;
	private boolean useTrans;

	/**
	 * All fields are set only here and there are no setters, so a setting never changes once made.
	 */
	public TransSetting(String serviceName, String storeName, String name, String desc, boolean useTrans) {
		this.serviceName = serviceName;
		this.storeName = storeName;
		this.name = name;
		this.desc = desc;
		this.useTrans = useTrans;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public boolean isUseTrans() {
		return useTrans;
	}
}
