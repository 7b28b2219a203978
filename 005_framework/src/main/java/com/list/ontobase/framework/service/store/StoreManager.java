/*
 * Builds one store's root path as the store home property, then the service name, then the store
 * name, each followed by a separator. It then constructs a Store there without starting it.
 */
package com.list.ontobase.framework.service.store;

import java.io.File;

public class StoreManager {
  protected final String DEFAULT_STORE_ROOT_DIRECTORY = System.getProperty("ONTOBASE_STORE_HOME_DIR");
  protected String NAMED_STORE_DIRECTORY = null;
  
  protected String serviceName = null;
  protected String storeName = null;

  private Store storeService = null;
  
  public StoreManager(String _serviceName, String _storeName) {
    this.serviceName = _serviceName;
    this.storeName = _storeName;
    // The home value is concatenated directly, so it needs a trailing separator. Example: "/h/"
    // with service "s" and store "t" gives "/h/s/t/", whose trailing separator Store relies on.
    this.NAMED_STORE_DIRECTORY = DEFAULT_STORE_ROOT_DIRECTORY + serviceName + File.separator + storeName + File.separator;
    this.storeService = new Store(NAMED_STORE_DIRECTORY, serviceName, storeName);
  }
  
  public Store getStoreService() {
    return this.storeService;
  }
  
  public String getNamedStorePath() {
    return this.NAMED_STORE_DIRECTORY;
  }
  
  public String getServiceName() {
    return this.serviceName;
  }
  
  public String getStoreName() {
    return this.storeName;
  }
  
}
