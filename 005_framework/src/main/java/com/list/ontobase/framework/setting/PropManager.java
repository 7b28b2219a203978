package com.list.ontobase.framework.setting;

import com.list.ontobase.framework.setting.bind.CloneProp;
import com.list.ontobase.framework.setting.bind.LicenseProp;
import com.list.ontobase.framework.setting.bind.StoreServiceProp;
import com.list.ontobase.framework.setting.bind.SystemProp;

/**
 * 시스템 환경변수 기반 설정을 싱글톤으로 생성하여 담고있는 역활을 하는 클래스이다.<br>
 * 다양한 컴포넌트의 설정 멤버들은 해당 클래스의 멤버변수로 기능하게 되면, 설정파일에 대한 접근 및 조작이 원활하게 된다.
 */
public class PropManager
{
	/* Singleton */
	private static PropManager instance = new PropManager();

	// system Prop
	private SystemProp sProp = null;
	private CloneProp cProp = null;
	private LicenseProp lProp = null;
	// Multiple store & service setting prop
	private StoreServiceProp storeServiceProperties = null;

	/**
	 * PropInitialize is touched first so its static setup fills the directory properties before
	 * any settings file is read.
	 */
	private PropManager()
	{
		//initialize operation
		PropInitialize.getInstance();

		sProp = new SystemProp("system.properties");
		cProp = new CloneProp("clone.properties");
		// The names are relative. PropUtil opens them as given, so they resolve against the
		// working directory.
		lProp = new LicenseProp("authentication.txt");

		//Multiple property(store.properties)
		storeServiceProperties = new StoreServiceProp("store.properties");
	}

	public static PropManager getInstance()
	{
		return instance;
	}

	/**
	 * @return the sProp
	 */
	public SystemProp getSystemProp()
	{
		return sProp;
	}
	public CloneProp getCloneProp()
	{
		return cProp;
	}
	public LicenseProp getLicenseProp()
	{
		return lProp;
	}
	/**
	 * Only this getter is synchronized; the field is set once in the constructor.
	 */
	public synchronized StoreServiceProp getStoreProperties()
	{
		return storeServiceProperties;
	}

}
