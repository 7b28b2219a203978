/*
 * Holds one named service's stores and the search view over them. The constructor reads the
 * service's store names from the store properties, builds a Store for each through StoreManager,
 * creates a SearchService and opens a query log. setSearchGraph() builds a graph manager that maps
 * each store's URI to its search graph, with the default store's URI as the default. The
 * two-argument form swaps one store's entry in that existing manager between a temporary graph and
 * its search graph.
 */
package com.list.ontobase.framework.service.store;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.core.search.SearchGraphManager;
import com.list.ontobase.core.search.SearchService;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.manager.log.LogManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.msg.common.OntoException;

import java.util.concurrent.ConcurrentHashMap;

public class Service {

    private static final String BASE_URI = "file:///ontobase/";
    
    private String serviceName;

    private String defaultStore;
    private SearchService searchService;

    /**
     * Keyed by the store names from the properties; get is case-sensitive, unlike the
     * default-store check in setSearchGraph.
     */
    private ConcurrentHashMap<String, Store> storeSet;
    private Log logInstance = null;
    private String[] storeNameList;

    public Service(String _serviceName, String _defaultStore) throws OntoException {
        serviceName = _serviceName;
        defaultStore = _defaultStore;

        initialize();
    }

    private void initialize() throws OntoException {

        storeNameList = PropManager.getInstance().getStoreProperties().getStoreNameList(serviceName);

        storeSet = new ConcurrentHashMap<String, Store>();

        // Each name gets its own StoreManager; an OntoException from any store aborts the
        // constructor.
        for (int storeID = 0; storeID < storeNameList.length; storeID++) {
            String storeName = storeNameList[storeID];

            Store store = initializeStore(serviceName, storeNameList[storeID]);
            storeSet.put(storeName, store);
        }

        // The graph manager is supplied later by setSearchGraph(). Until then, the two-argument
        // form returns early whenever getGraphManager gives null.
        searchService = new SearchService(null);

        // The system property is followed directly by the service name, so the property value
        // needs its own trailing separator: with /data/ and service s, the log goes under
        // /data/s/querylog/.
        logInstance = LogManager.getLogInstance(
                        System.getProperty("ONTOBASE_STORE_HOME_DIR") + serviceName + "/querylog/",
                        serviceName + ".query");
    }

    protected Store initializeStore(String serviceName, String storeName) throws OntoException {
        StoreManager storeManager = new StoreManager(serviceName, storeName);
        return storeManager.getStoreService();
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getDefaultStore() {
        return defaultStore;
    }

    public ConcurrentHashMap<String, Store> getStoreSet() {
        return storeSet;
    }

    public Store getStore(String storeName) {
        return storeSet.get(storeName);
    }

    public SearchService getSearchService() {
        return searchService;
    }

    /**
     * enable true installs the store's temporary graph; false restores its search graph.
     */
    public void setSearchServiceStopFlag(Store store, boolean enable) {
        setSearchGraph(store.getName(), enable);
    }

    public void changeDefaultStore() {
        defaultStore = PropManager.getInstance().getStoreProperties().getDefaultStoreName(serviceName);
        // Rebuilt because the default entry is keyed by the default store's URI, which has just
        // changed.
        setSearchGraph(); // reloading for default store changes
    }
    
    public void setSearchGraph() {

        // A fresh manager replaces the old one entirely, dropping any temporary graph installed by
        // the two-argument form.
        SearchGraphManager graphManager = new SearchGraphManager();

        String key = BASE_URI + serviceName + "/" + defaultStore;
        Node n = Node.createURI(key);

        graphManager.setDefault(n);

        // Rereads the names from the properties, refreshing storeNameList, and looks each one up
        // in storeSet.
        storeNameList = PropManager.getInstance().getStoreProperties().getStoreNameList(serviceName);
        for (int storeID = 0; storeID < storeNameList.length; storeID++) {
            String storeName = storeNameList[storeID];

            Store store = getStoreSet().get(storeName);
            key = BASE_URI + serviceName + "/" + storeName;
            n = Node.createURI(key);

            graphManager.put(n, store.getSearchGraph());
        }

        searchService.setGraphManager(graphManager);
    }

    public void setSearchGraph(String storeName, boolean enable) {

        if (enable) { // TRUE ==> put a temporary graph for this store
            if (storeName == null) {
                return;
            }

            SearchGraphManager graphManager = searchService.getGraphManager();
            if (graphManager == null) {
                return;
            }

            Store store = getStoreSet().get(storeName);

            String key = BASE_URI + serviceName + "/" + defaultStore;
            Node n = Node.createURI(key);

            // The default store is matched ignoring case. Its entry then goes under the URI built
            // from defaultStore, not storeName, matching the key setSearchGraph() used.
            if (storeName.equalsIgnoreCase(getDefaultStore())) {
                graphManager.setDefault(n);
            } else {
                key = BASE_URI + serviceName + "/" + storeName;
                n = Node.createURI(key);
            }

            // Overwrites the store's entry in the live manager; setGraphManager hands the same
            // manager back to the search service.
            graphManager.put(n, store.createTempGraph());

            searchService.setGraphManager(graphManager);
        } else { // FALSE ==> put the store's search graph back
            if (storeName == null) {
                return;
            }

            SearchGraphManager graphManager = searchService.getGraphManager();
            if (graphManager == null) {
                return;
            }

            Store store = getStoreSet().get(storeName);

            String key = BASE_URI + serviceName + "/" + defaultStore;
            Node n = Node.createURI(key);

            // Same key choice as the enable branch, so restoring overwrites exactly the temporary
            // entry.
            if (storeName.equalsIgnoreCase(getDefaultStore())) {
                graphManager.setDefault(n);
            } else {
                key = BASE_URI + serviceName + "/" + storeName;
                n = Node.createURI(key);
            }

            graphManager.put(n, store.getSearchGraph());

            searchService.setGraphManager(graphManager);
        }

    }

    public Log getLogInstance() {
        return logInstance;
    }
}
