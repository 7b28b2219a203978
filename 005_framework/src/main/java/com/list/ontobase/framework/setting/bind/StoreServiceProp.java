/*
 * Keeps the registry of services and their stores in a properties file under the directory named
 * by the ONTOBASE_SETTING_HOME_DIR system property, and mirrors it in memory. The constructor
 * loads the file, then init reads the service list and each service's "[name].store.list" key and
 * builds one StoreProperty per store from "<service>/<store>/<store>.properties". Add, modify and
 * remove methods first change keys in memory with setProperty or remove, then changeProperty
 * writes the whole property set back to the file. Store creation and deletion also create or
 * delete setting and repository directories on disk. A second map caches one RulesSettingManager
 * per service and store pair.
 */
package com.list.ontobase.framework.setting.bind;

import com.list.ontobase.common.util.FileUtil;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.PropUtil;
import com.list.ontobase.framework.setting.rules.RulesSettingManager;
import com.list.ontobase.msg.common.OntoException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StoreServiceProp extends PropUtil {
	
	/**
	 * Maps each service name to its stores by store name. init builds it; addService,
	 * makeStorePropertyFile and addStore add to it; removeStoreProperty takes entries out.
	 */
	private ConcurrentHashMap<String, Map<String, StoreProperty>> servicesQueue;

	/**
	 * RulesSettingManager cache keyed "service:store" as built by getRuleSettingManagerKey.
	 * makeStorePropertyFile fills it when it creates a new store file, and getRulesSettingManager
	 * fills it on first request.
	 */
	private ConcurrentHashMap<String, RulesSettingManager> ruleManagerQueue;

	
	/**
	 * Holds the raw store.service.name value as read at construction; later edits to that key do
	 * not change it.
	 */
	private final String	serviceName;

	public StoreServiceProp(String fileName) {
		// The path is built by plain string joining, so the system property must end with a path
		// separator.
		super(System.getProperty("ONTOBASE_SETTING_HOME_DIR") + fileName);
		servicesQueue = new ConcurrentHashMap<String, Map<String, StoreProperty>>();
		ruleManagerQueue = new ConcurrentHashMap<String, RulesSettingManager>();
		serviceName = getProperty("store.service.name");
		try {
			// Runs after both maps exist because it fills servicesQueue. An OntoException from a
			// store file is only printed, and the instance keeps the services that were fully
			// loaded before the failure.
			init();
		} catch (OntoException e) {
			e.printStackTrace();
		}
	}

	private void init() throws OntoException {
		// Clearing first means a repeated call rebuilds the map from the file instead of merging
		// into it.
		servicesQueue.clear();
		String[] serviceNameList = getServiceNameList();
		for (int serviceID = 0; serviceID < serviceNameList.length; serviceID++) {
			String[] storeNameList = getStoreNameList(serviceNameList[serviceID]);
			Map<String, StoreProperty> stores = new HashMap<String, StoreProperty>();
			for (int storeID = 0; storeID < storeNameList.length; storeID++) {
				// Stores already listed in the file load with isDefault false; only
				// makeStorePropertyFile loads a newly created store with true.
				stores.put(
						storeNameList[storeID],
						loadStoreProperty(serviceNameList[serviceID],
								storeNameList[storeID], false));
			}
			servicesQueue.put(serviceNameList[serviceID], stores);
		}
	}

	private StoreProperty loadStoreProperty(String serviceName,
			String storeName, boolean isDefault) throws OntoException {
		// With the setting directory "/opt/set/", service "svc" and store "s1", the path is
		// "/opt/set/svc/s1/s1.properties".
		String filePath = System.getProperty("ONTOBASE_SETTING_HOME_DIR")
				+ serviceName + "/" + storeName + "/" + storeName
				+ ".properties";
		return new StoreProperty(serviceName, storeName, filePath, isDefault);
	}

	public StoreProperty getStoreProperty(String serviceName, String storeName) {
		// Throws NullPointerException when serviceName is not a key of servicesQueue, and returns
		// null for an unknown store of a known service.
		return servicesQueue.get(serviceName).get(storeName);
	}

	public StoreProperty removeStoreProperty(String serviceName,
			String storeName) {
		// Returns the removed StoreProperty, or null if the store was not cached; the file and
		// directories are left alone.
		return servicesQueue.get(serviceName).remove(storeName);
	}
	
	public boolean changeProperty() {
		Writer writer = null;

		try {
			// Saves are serialized on this object, and the file is opened inside the lock; opening
			// it with FileOutputStream empties it before store writes the new content.
			synchronized (this) {

				writer = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(getFileName()), "UTF-8"));
				this.store(writer, "store. properties");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The writer is closed even when store fails; a failure to close is only printed and
			// does not change the result.
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

		}
		return true;
	}

	public String[] getServiceNameList() {
		// The key is read on every call, so the result includes unsaved in-memory edits.
		return getStringArray(getProperty("store.service.name"));
	}

	public String[] getStoreNameList(String serviceName) {
		String storeNameList = getProperty("[" + serviceName
				+ "].store.list");
		return getStringArray(storeNameList);
	}

	public void setStoreNameList(String serviceName, String storeList) {
		setProperty("[" + serviceName + "].store.list", storeList);
	}

	public void setDesciption(String serviceName, String value) {
		setProperty("[" + serviceName + "].description", value);
	}

	private void removeDesciption(String serviceName) {
		remove("[" + serviceName + "].description");
	}

	public String getDesciption(String serviceName) {
		return getProperty("[" + serviceName + "].description");
	}

	private void removeStoreNameList(String serviceName) {
		remove("[" + serviceName + "].store.list");
	}

	public String getDefaultStoreName(String serviceName) {
		// Falls back to the store name "default" when the service has no store.default key.
		String result = getProperty("[" + serviceName + "].store.default");
		if (result == null) {
			result = "default";
		}
		return result;
	}

	public void setDefaultStoreName(String serviceName, String value) {
		setProperty("[" + serviceName + "].store.default", value);
	}

	private void removeDefaultStore(String serviceName) {
		remove("[" + serviceName + "].store.default");
	}

	/**
	 * 서비스 엔트리 제거 및 관련 설정값 삭제
	 * 
	 * @param serviceName
	 * @return
	 */
	public boolean removeService(String serviceName) {
		// Rebuilds the list without the given name. The argument is trimmed but the list entries
		// are not, and a null name matches nothing, so every entry is dropped and the list becomes
		// empty.
		String[] serviceNameList = getServiceNameList();
		StringBuffer updateList = new StringBuffer();
		for (int idx = 0; idx < serviceNameList.length; idx++) {
			if (serviceName != null
					&& !serviceName.trim().equals(serviceNameList[idx])) {
				updateList.append(serviceNameList[idx]).append(" ");
			}
		}
		// The new value keeps a trailing space, for example "a c " after removing "b" from "a b
		// c".
		setProperty("store.service.name", updateList.toString());
		removeStoreNameList(serviceName);
		removeDefaultStore(serviceName);
		removeDesciption(serviceName);
		// The directories are deleted before the save, so they are gone from disk even if
		// changeProperty then fails.
		removeServiceFile(serviceName);

		return changeProperty();
	}

	/**
	 * 새로운 서비스 추가
	 * 
	 * @param serviceName
	 * @param storeList
	 * @param defaultStore
	 * @param serviceDesc
	 * @return
	 */
	public boolean addService(String serviceName, String storeList,
			String defaultStore, String serviceDesc) {

		// The duplicate check trims the names on both sides. A name that is already present makes
		// the method return false without changing anything.
		if (!duplicatedService(serviceName)) {
			// The null default tells a missing key apart from an empty one.
			String serviceList = getProperty("store.service.name", null);

			if (serviceList == null) {
				serviceList = serviceName != null ? serviceName : "";
			} else {
				// For example, list "a b" and name "c" give "a b c"; an empty existing value gives
				// " c", which trim turns into "c".
				serviceList = serviceList + " " + serviceName;
			}

			setProperty("store.service.name", serviceList.trim());

			setStoreNameList(serviceName, storeList);
			setDefaultStoreName(serviceName, defaultStore);
			setDesciption(serviceName, serviceDesc);
			// putIfAbsent keeps any stores already cached for the name; a new service starts with
			// an empty map, and addStore adds stores later.
			if (serviceName != null)
				servicesQueue.putIfAbsent(serviceName, new HashMap<String, StoreProperty>());

			return changeProperty();
		} else
			return false;
	}

	/**
	 * 서비스명 중복 여부 확인 true : 중복 false : 신규
	 * 
	 * @param newServiceName
	 * @return
	 */
	public boolean duplicatedService(String newServiceName) {
		String[] list = getServiceNameList();
		for (int idx = 0; idx < list.length; idx++) {
			// Both names are trimmed, so " a" matches "a"; a null name is never a duplicate.
			if (newServiceName != null
					&& newServiceName.trim().equals(list[idx].trim())) {
				return true;
			}
		}

		return false;
	}

	@Deprecated
	public boolean isExistService(String serviceName) {

		// Only checks that "<store home>/<service>/" exists as a directory; the properties file is
		// not consulted.
		String serviceHome = System.getProperty("ONTOBASE_STORE_HOME_DIR")
				+ serviceName + "/";

		File directory = new File(serviceHome);
		if (!directory.isDirectory())
			return false;
		return true;

	}

	/**
	 * 스토어에 연관된 setting 정보 파일 생성 storeName : 서비스면 등록된 스토어명 serviceName : 등록하고자
	 * 하는 서비스명
	 * 
	 * @param serviceName
	 * @param storeName
	 * @throws IOException
	 * @throws OntoException
	 */
	public void makeStorePropertyFile(String path, String serviceName,
			String storeName) throws IOException, OntoException {

		// path must end with a separator, because it is joined directly to the service name.
		File propFile = new File(path + serviceName + "/" + storeName + "/",
				storeName + ".properties");
		StoreProperty storeProp = null;
		Map<String, StoreProperty> stores = servicesQueue.get(serviceName);
		// An unknown service gets a new map, which is stored back into servicesQueue at the end of
		// the method.
		if (stores == null)
			stores = new HashMap<String, StoreProperty>();
		// Only a missing file takes this branch. It creates the directories and an empty file,
		// loads it with isDefault true, writes that property set back to the file, initializes
		// TransProp for the store and registers a new RulesSettingManager.
		if (!propFile.isFile()) {
			FileUtil.mkdirs(propFile.getParent());
			propFile.createNewFile();
			storeProp = loadStoreProperty(serviceName, storeName, true);
			FileWriter writer = null;
			try {
				writer = new FileWriter(propFile.getAbsolutePath());
				storeProp.store(writer, storeName + "'s store properties");
				TransProp.getInstance(serviceName, storeName);
				ruleManagerQueue.put(getRuleSettingManagerKey(serviceName, storeName), new RulesSettingManager(serviceName, storeName));

			} catch (IOException e) {
				throw e;
			} finally {
				writer.close();
			}
			stores.put(storeName, storeProp);
		} else {
			// An existing file is reloaded from disk with isDefault false, and the fresh
			// StoreProperty replaces any cached one.
			servicesQueue.get(serviceName).remove(storeName);
			stores.put(storeName, loadStoreProperty(serviceName, storeName, false));
		}
		servicesQueue.put(serviceName, stores);
	}

	public synchronized void removeServiceFile(String _serviceName) {

		/**
		 * 서비스 이름의 설정 정보 디렉토리를 삭제
		 */
		String propPath = System.getProperty("ONTOBASE_SETTING_HOME_DIR");
		// Deletes the service's whole setting directory and then its data directory under
		// ONTOBASE_STORE_HOME_DIR.
		FileUtil.delete(new File(propPath + _serviceName));

		/**
		 * 관련 repository 삭제
		 */
		String dataPath = System.getProperty("ONTOBASE_STORE_HOME_DIR");
		FileUtil.delete(new File(dataPath + _serviceName));

	}
	/**
	 * 해당 스토어 파일 삭제
	 * 
	 * @param _serviceName
	 * @param _storeName
	 * @return
	 */
	public synchronized boolean removeStoreFile(String _serviceName, String _storeName) {

		// The repository is deleted only if the setting directory was deleted. The result
		// therefore equals the setting deletion result, and a failed repository delete still
		// returns true.
		boolean resultOne = removeSettingFile(_serviceName, _storeName);
		boolean resultTwo = false;

		if (resultOne) {
			resultTwo = removeRepositoryFile(_serviceName, _storeName);
		}

		if (resultOne == false && resultTwo == false) {
			return false;
		}

		return true;
	}

	/**
	 * 스토어 설정 파일 삭제
	 * 
	 * @param serviceName
	 * @param storeName
	 * @return
	 */
	public boolean removeSettingFile(String serviceName, String storeName) {
		String propPath = System.getProperty("ONTOBASE_SETTING_HOME_DIR");
		// Removing store property from properties in memory
		StoreProperty removedProp = PropManager.getInstance().getStoreProperties().removeStoreProperty(
				serviceName, storeName);
		if (removedProp != null)
			removedProp.close();
		return FileUtil.delete(new File(propPath + serviceName + "/"
				+ storeName));
	}

	/**
	 * 스토어 데이터 파일(repository) 파일 삭제
	 * 
	 * @param serviceName
	 * @param storeName
	 */
	public boolean removeRepositoryFile(String serviceName, String storeName) {
		String dataPath = System.getProperty("ONTOBASE_STORE_HOME_DIR");

		boolean result = FileUtil.delete(new File(dataPath + serviceName + "/"
				+ storeName));
		return result;
	}

	/**
	 * 서비스 프로퍼티 정보 변경
	 * 
	 * @param serviceName
	 * @param defaultStore
	 * @param desc
	 * @return
	 */
	public synchronized boolean modifyServiceProperty(String serviceName,
			String defaultStore, String desc) {
		// The service is not checked for existence, so the keys are written even for an unknown
		// name.
		setDefaultStoreName(serviceName, defaultStore);
		setDesciption(serviceName, desc);
		return changeProperty();
	}
	
	/**
	 * 서비스에 스토어 추가
	 * @param serviceName
	 * @param storeName
	 * @param desc
	 * @return
	 * @throws OntoException 
	 */
	public synchronized boolean addStore(String serviceName, String storeName, String desc) throws OntoException {
		// The old list is kept so that the catch block can restore it if creating the store file
		// fails.
		String oldStoreNameList = getProperty("[" + serviceName + "].store.list");
		// The service must already be cached and the store must not be listed yet; otherwise
		// nothing changes and the method returns false.
		if( servicesQueue.containsKey(serviceName) && !duplicateServiceStoreNameList(serviceName, storeName)) {
			String storeNameList = getProperty("[" + serviceName + "].store.list");
            // For example, "s1 s2" becomes "s1 s2 s3" when "s3" is added.
            storeNameList = storeNameList+ " " + storeName;
            setProperty("[" + serviceName + "].store.list", storeNameList);
		}else 
			return false;
		
		StoreProperty storeProp = getStoreProperty(serviceName, storeName);
		try {
			// Creates or reloads the store file and registers the store in servicesQueue. The
			// description is then saved into the store's own file, not into this one.
			makeStorePropertyFile(System.getProperty("ONTOBASE_SETTING_HOME_DIR"), serviceName, storeName);
            storeProp = getStoreProperty(serviceName, storeName);
            storeProp.setDescription( desc );
            storeProp.changeProperty();
        } catch (IOException e) {
            // On IOException only the in-memory list key is rolled back; the directory and any
            // file already created stay on disk. An OntoException skips this rollback and
            // propagates.
            e.printStackTrace();
            if (oldStoreNameList != null)
                setStoreNameList(serviceName, oldStoreNameList);
            else
                removeStoreNameList(serviceName);
            return false;
        }
        servicesQueue.get(serviceName).put(storeName, storeProp);
        return changeProperty();
	}
	
	/**
	 * 스토어 설명 변경
	 * @param serviceName
	 * @param storeName
	 * @param desc
	 * @return
	 */
	public synchronized boolean modifyStore(String serviceName, String storeName, String desc) {
		// The store must already be listed for the service, and the new description is saved only
		// in the store's own properties file.
		if (servicesQueue.containsKey(serviceName) && duplicateServiceStoreNameList(serviceName, storeName)) {
			StoreProperty prop = getStoreProperty(serviceName, storeName);
			prop.setDescription( desc );
			return prop.changeProperty();
		}else
			return false;
	}
	
	public boolean duplicateServiceStoreNameList(String serviceName, String storeName) {
        String[] storeNameList = getStoreNameList( serviceName );
        for(int idx = 0; idx < storeNameList.length; idx++) {
            // Both names are trimmed before comparing; a null store name is never found.
            if(storeName != null && storeName.trim().equals(storeNameList[idx].trim())) {
                return true;
            }
        }
        return false;
    }
	
	public boolean removeStore(String serviceName, String storeName) {
		// The list and default keys are edited only if removeStoreFile reports success; on failure
		// nothing in this file changes.
		boolean isDeleteFile = PropManager.getInstance().getStoreProperties().removeStoreFile(serviceName, storeName);
        if(isDeleteFile)
        {
	        	
	        String[] oldStoreList = getStoreNameList(serviceName);
	        String defaulStore = getDefaultStoreName(serviceName);
	        
	        boolean defaultStoreRemove = false;
	        // 삭제하려는 스토어가 기본값이면 default 스토어를 변경한다.
	        if(storeName.trim().equals(defaulStore.trim())) {
        		defaultStoreRemove = true;
        	}
	        
	        StringBuffer newStoreList = new StringBuffer();
        	boolean defaultStoreWrite = false;
        	
        	// Rebuilds the list without the removed store, and the first remaining store becomes
        	// the new default. For example, list "a b c" with default "a": removing "a" gives the
        	// list "b c " and the default "b". Entries are trimmed here but storeName is not.
        	for(int idx = 0 ; idx < oldStoreList.length; idx++) {
        		String compareName = oldStoreList[idx];
        		if(!compareName.trim().equals(storeName)) {
        			newStoreList.append(compareName).append(" ");
        			
        			if(defaultStoreRemove && !defaultStoreWrite) {
        				setDefaultStoreName(serviceName, compareName);
        				defaultStoreWrite = true;
        			}
        		}
        	}
        	
        	setStoreNameList( serviceName, newStoreList.toString() );
        	// Only after both keys are updated is the file saved.
        	return changeProperty();
        }
        else
        {
            return isDeleteFile;
        }
	}
	
	
	private String getRuleSettingManagerKey(String _serviceName, String _storeName){
		// For example, service "svc" and store "s1" give the key "svc:s1".
		return _serviceName + ":" + _storeName;
	}
	
	public RulesSettingManager getRulesSettingManager(String serviceName, String storeName){
		// Creates a manager the first time a pair is requested and returns the cached one
		// afterwards.
		if(ruleManagerQueue.containsKey(getRuleSettingManagerKey(serviceName, storeName)) == false)
			ruleManagerQueue.put(getRuleSettingManagerKey(serviceName, storeName), new RulesSettingManager(serviceName, storeName));
		return ruleManagerQueue.get(getRuleSettingManagerKey(serviceName, storeName));
	}
	
}
