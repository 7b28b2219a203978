/*
 * Keeps one registry of running services, each holding a map of stores, and drives their start and
 * stop. startComponentService passes each service name from the store properties to startService.
 * startService raises a start flag, sends every store already in that service's map through
 * startStore, and then asks the service to change its default store. startStore and stopStore
 * create or remove Store entries in a service's map and start or stop them, and stopService and
 * stopComponentService also drop the emptied services. The remove and init operations stop first,
 * then clear StoreDB and the store properties.
 */
package com.list.ontobase.framework.service.store;

import com.list.ontobase.framework.common.OntoComponentService;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.common.OntoException;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 *         Set of all services which have running trigger.
 *         This is a singleton class.
 *         The start,stop message will be treated sequentially.
 *          
 */

public class StoreServiceManager implements OntoComponentService{
	/**
	 * This is the live map from service name to its Service; getServices hands out this same map,
	 * so RedoTask sees services added or removed here.
	 */
	ConcurrentHashMap<String, Service> serviceSetRunning= new ConcurrentHashMap<String, Service>();
	/**
	 * This is true only while startService runs, and startStore reads it to skip setSearchGraph.
	 * It is one flag for the whole manager, not one per service.
	 */
	public AtomicBoolean isServiceStartFlag = new AtomicBoolean(false);
    private final Lock lock=new ReentrantLock();
	private static StoreServiceManager instance = new StoreServiceManager();

	private StoreServiceManager() {
	}

	/**
	 * single ton implements
	 * 
	 * @return 唯一のstoreServiceManager
	 */
	public static StoreServiceManager getInstance() {
		return instance;
	}



	/**
	 * 当システムの開始時、すべてのサービスを開始する。
	 * 
	 *  例外は捕捉しない
	 */
	public void startComponentService() throws OntoException {
		String[] serviceNameList=PropManager.getInstance().getStoreProperties().getServiceNameList();
		for(int serviceID=0;serviceID<serviceNameList.length;serviceID++){
			startService(serviceNameList[serviceID]);			
		}
	}


	/**
	 * サービスを開始する。
	 * 
	 *  例外は捕捉しない
	 */	
	public void startService(String serviceName) throws OntoException {

		// The flag is set before any store starts, so each startStore call below leaves
		// setSearchGraph alone; the finally block resets it even when a store fails.
		isServiceStartFlag.set(true);
		try {
		
		// This creates and registers the Service if it is not running yet; a failed initialization
		// reaches the caller as IllegalStateException, not OntoException.
		ConcurrentHashMap<String,Store> stores= getRunningServiceStore(serviceName);
		
		if(stores!=null){
		Set<Map.Entry<String,Store>> set = stores.entrySet();
		Iterator<Map.Entry<String,Store>>iter=set.iterator();
			while(iter.hasNext()){
			Map.Entry<String,Store> store=iter.next();
			startStore(serviceName,store.getKey());	
			}
		}
		
	    // Throws NullPointerException if initialization above failed, because
	    // getRunningServiceStore swallows that exception; the flag is still reset below.
	    Service service = serviceSetRunning.get(serviceName);
        service.changeDefaultStore();
        
		} finally {
        isServiceStartFlag.set(false);
		}
		
	}

	/**
	 * serviceにstoreを登録し、開始する。
	 * @param _serviceName
	 * @param _storeName
	 * @throws OntoException
	 */
    public synchronized void startStore(String _serviceName, String _storeName) throws OntoException {
        // The lock is held on top of the synchronized monitor, so lookup, lazy creation and
        // registration of a store happen as one step and two callers cannot both create the same
        // store.
        lock.lock();
        try {
            Service service = serviceSetRunning.get(_serviceName);
            if(service==null){                
                // A service that is not running yet is created on demand with its configured
                // default store, so startStore also works before startService.
                serviceInitialize(_serviceName);
                service = serviceSetRunning.get(_serviceName);
            }
                       
            ConcurrentHashMap<String,Store> stores=service.getStoreSet();
            
            if(stores==null){
                throw new OntoException(ResourceBundleUtil.getMsg(_serviceName,_storeName, 32641));
            }
            
            // An existing store is started again in place. A new name is built by initializeStore
            // and added only after it starts, so a store whose start throws is never registered.
            if(stores.containsKey(_storeName)){
                Store store=stores.get(_storeName);                
                store.startComponentService();                
            }else{
    
                Store initStore = service.initializeStore(_serviceName,_storeName);
                initStore.startComponentService();
    
                service.getStoreSet().put(_storeName,initStore);
               
            }
            
            // Outside startService, for example a single store restarted by initStore,
            // setSearchGraph is called with false for this store.
            if (isServiceStartFlag.get() == false) {
                service.setSearchGraph(_storeName, false);
            }
        } finally {
            lock.unlock();
        }
    }


	/**
	 * サービスを停止する。
	 * 
	 */		
	public void stopService(String serviceName) throws OntoException {

		
		if (serviceSetRunning.containsKey(serviceName)) {//server set 存在したら
			Service service = serviceSetRunning.get(serviceName);
			
			Map<String, Store> store= service.getStoreSet();
			Set<Map.Entry<String, Store>> set = store.entrySet();
			Iterator<Map.Entry<String, Store>>iter=set.iterator();
			while(iter.hasNext()){
				Map.Entry<String, Store> storeName = iter.next();
				
				// stopStore removes each entry while this loop walks the same ConcurrentHashMap;
				// its weakly consistent iterator allows that without
				// ConcurrentModificationException.
				stopStore(serviceName, storeName.getKey());
			}
		
			serviceSetRunning.remove(serviceName);
		}
		
	}
	
	public void stopStore(String serviceName, String storeName) throws OntoException{

		
		Service service = serviceSetRunning.get(serviceName);
		// Only the store name is trimmed, so " s1 " and "s1" address the same entry.
		storeName = storeName.trim();
		// Unlike stopService, a missing service is an error here (message 32640), while a missing
		// store is skipped silently.
		if(service == null) {
	        throw new OntoException(
	                ResourceBundleUtil.getMsg(
	                        serviceName,
	                        32640));
	    }
		ConcurrentHashMap<String, Store> stores=service.getStoreSet();
		if(stores!=null){
			if(stores.containsKey(storeName)){
				// The store leaves the map before it is stopped, so it is unregistered even if
				// stopComponentService throws.
				Store store=stores.remove(storeName);
				if(store!=null)
					store.stopComponentService();
			}
		}else{
		    throw new OntoException(
                ResourceBundleUtil.getMsg(
                        serviceName, storeName,
                        32641));
		}
	}
	
	
	
	/**
	 * すべてのサービスを停止する。
	 * 
	 */
	public void stopComponentService() throws OntoException {
		Set<Map.Entry<String, Service>> set = serviceSetRunning.entrySet();
		Iterator<Map.Entry<String, Service>>iter=set.iterator();
		while(iter.hasNext()){
			Map.Entry<String, Service> serviceName = iter.next();
		
			stopService(serviceName.getKey());
		}
		serviceSetRunning.clear();
	}
	
		
	public ConcurrentHashMap<String,Store> getRunningServiceStore(String _serviceName){	    
		if (!serviceSetRunning.containsKey(_serviceName)) {
		    try{
		        serviceInitialize(_serviceName);		    
            }catch(OntoException e){
		        // The caller gets the cause of the failed initialization.
		        throw new IllegalStateException(e.getMessage(), e);
            }
		}
	     return serviceSetRunning.get(_serviceName).getStoreSet();
	}

	
	public void serviceInitialize(String _serviceName) throws OntoException{		
	    String defaultStore=PropManager.getInstance().getStoreProperties().getDefaultStoreName(_serviceName);
		Service service=new Service(_serviceName,defaultStore);
		// put replaces any Service already under this name along with its store map; the callers
		// in this class call it only when the name is absent.
		serviceSetRunning.put(_serviceName, service);
	}
	
	/**
	 * 新しいサービスを登録する。
	 * 
	 * @param _serviceName
	 *            サービス名
	 * @param _storeList,_defaultStore,_description
	 * @return 
	 */
	@Deprecated
	public boolean addService(String _serviceName,String _storeList, String _defaultStore,
			String _description){	    
		return PropManager.getInstance().getStoreProperties().addService(_serviceName,_storeList,_defaultStore,_description);
	}
	
	/**
	 * サービスを削除する。
	 * 
	 * @param _serviceName
	 *            サービス名
	 * @return 
	 */
	public boolean removeService(String _serviceName) throws OntoException {
	    stopService(_serviceName);
	    
        StoreDB.removeService(_serviceName);	    
		return PropManager.getInstance().getStoreProperties().removeService(_serviceName);
	}
	
	/**
	 * ストアを削除する。
	 * 
	 * @param _serviceName
	 *            サービス名
	 * @param _storeName
	 *            ストア名
	 * @return 
	 */
	public boolean removeStore(String _serviceName,String _storeName) throws OntoException {
	    stopStore(_serviceName,_storeName);
	    
	    StoreDB.removeStore(_serviceName,_storeName);
		return PropManager.getInstance().getStoreProperties().removeStore(_serviceName,_storeName);
	}
	
	/**
	 * 
	 * stopStore
	 * startStore
	 * デフォルトのstoreの設定をreset させたい場合は、
	 * delete('/repository/Serivice Name'フォルダ下の)ファイル
	 * を実現する
	 * boolean initStore
	 * @param _storeName
	 * @throws OntoException
	 */
	public boolean initStore(String _serviceName,String _storeName) throws OntoException {
	    // stopStore takes the store out of the map, so the startStore below finds no entry and
	    // builds a fresh store through initializeStore once its DB records and repository file are
	    // gone. The service must be running, or stopStore throws 32640.
	    stopStore(_serviceName,_storeName);  

	    StoreDB.removeStore(_serviceName,_storeName);
	    
	    boolean delete=PropManager.getInstance().getStoreProperties().removeRepositoryFile(_serviceName,_storeName);
	    
	    startStore(_serviceName,_storeName);
	    
	    // The result only tells whether the repository file was deleted; a failed restart throws
	    // instead.
	    return delete;
	}
	
	public ConcurrentHashMap<String,Service> getServices(){
		return serviceSetRunning;
	}
	
	public Service getServices(String serviceName){
		return serviceSetRunning.get(serviceName);
	}
	
}
