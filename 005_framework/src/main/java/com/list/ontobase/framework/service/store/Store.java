/*
 * Lays out one store's directory tree, then opens or creates its storage components in dependency
 * order and keeps them in fields. The prefix mapping and datatype manager feed the repository, and
 * the repository feeds the index. The text search, search graph, message handler, reasoner and the
 * add, delete and bulk builders are then built on those. isCreate decides whether this is a new
 * store by checking whether the store directory exists. flush, clear and close visit the
 * components in a fixed order, and change swaps in new components and rebuilds what depends on
 * them. The create* factories read prop, which is only assigned in startComponentService, so they
 * work only after a start has reached that point.
 */
package com.list.ontobase.framework.service.store;

import com.list.ontobase.common.util.FileUtil;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.build.DatatypeManagerFile;
import com.list.ontobase.core.build.maker.AddBuilder;
import com.list.ontobase.core.build.maker.BulkBuilder;
import com.list.ontobase.core.build.maker.DeleteBuilder;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.inference.DummyReasoner;
import com.list.ontobase.core.inference.Reasoner;
import com.list.ontobase.core.inference.ReasonerFactory;
import com.list.ontobase.core.inference.swrl.parser.ParseException;
import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.search.EmptySearchGraph;
import com.list.ontobase.core.search.SearchGraph;
import com.list.ontobase.core.search.sparql.larq.TextSearchService;
import com.list.ontobase.framework.common.OntoComponentService;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.manager.log.LogManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.StoreProperty;
import com.list.ontobase.framework.setting.bind.TransProp;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.common.OntoException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Store implements OntoComponentService, com.list.ontobase.core.service.Store {

  /**
   * Names joined under storePath in the constructor: insert, delete, tmp and fbackup go under doc,
   * and text goes under index.
   */
  public static final String DOC_DIR = "doc";
  public static final String DOC_INSERT_DIR = "insert";
  public static final String DOC_DELETE_DIR = "delete";
  public static final String DOC_TEMP_DIR = "tmp";
  public static final String DOC_FULLBUILDBACKUP_DIR = "fbackup";
  public static final String INDEX_DIR = "index";
  public static final String LOG_DIR = "log";
  public static final String REPOSITORY_DIR = "repository";
  public static final String TEXTSEARCH_DIR = "text";
  
  private String storePath;
  private String serviceName;
  private String storeName;
  private String docInsertPath;
  private String docDeletePath;
  private String docFullBuildBackupPath;
  private String docTempPath;
  private String logPath;
  private String indexPath;
  private String repositoryPath;
  private String textSearchPath;
  private String tempDir;
  /**
   * Directory handed to makeStorePropertyFile on every start, read once from the system property
   * when the object is built.
   */
  private String storePropertyPath = System.getProperty("ONTOBASE_SETTING_HOME_DIR");
  private Log logInstance = null;

  private StoreProperty prop;
  private PrefixMappingManager prefix;
  private DatatypeManager dm;
  private IndexService index;
  private RepositoryService repository;
  private Reasoner reasoner;
  private TextSearchService textSearch;

  /**
   * Built during start and replaced in change; createTempGraph makes separate graphs instead of
   * reusing this one.
   */
  private SearchGraph graph;

  private BuildMessageHandler messageHandler;
  private StoreErrorHandler errorHandler;
  private TransProp transProperties;
  private WorkManager work;
  
  private AddBuilder addBuilder;
  private DeleteBuilder deleteBuilder;
  private BulkBuilder bulkBuilder;
  
  /**
   * Only builds path strings and the WorkManager, with no disk access. _storePath must end with a
   * separator because names are appended directly: "/s/" gives docInsertPath "/s/doc/insert/" and
   * textSearchPath "/s/index/text/".
   */
  public Store(String _storePath, String _serviceName, String _name) {
    storePath = _storePath;
    serviceName = _serviceName;
    storeName = _name;
    String docPath = storePath + DOC_DIR + File.separator;
    docInsertPath = docPath + DOC_INSERT_DIR + File.separator;
    docDeletePath = docPath + DOC_DELETE_DIR + File.separator;
    docTempPath = docPath + DOC_TEMP_DIR + File.separator;
    docFullBuildBackupPath = docPath + DOC_FULLBUILDBACKUP_DIR + File.separator;
    logPath = storePath + LOG_DIR + File.separator;
    indexPath = storePath + INDEX_DIR + File.separator;
    repositoryPath = storePath + REPOSITORY_DIR + File.separator;
    textSearchPath = indexPath + TEXTSEARCH_DIR + File.separator;
    // Unlike the other paths, this one is based on the store home property rather than storePath,
    // and it has no trailing separator.
    tempDir = System.getProperty("ONTOBASE_STORE_HOME_DIR") + serviceName + File.separator + DOC_TEMP_DIR + File.separator + storeName;

    // Created here but started only at the end of a successful startComponentService.
    work = new WorkManager(serviceName, storeName);
  }

  public PrefixMappingManager createPrefixMapping(boolean create, String name) throws CoreException {
    int divSize = prop.getDivisionSizeInt();
    return new PrefixMappingManager(create, name, divSize);
  }

  public DatatypeManager createDatatypeManager(boolean create, String name) throws CoreException {
    int divSize = prop.getDivisionSizeInt();
    return new DatatypeManager(new DatatypeManagerFile(create, name, divSize));
  }

  public RepositoryService createRepository(PrefixMappingManager prefix, DatatypeManager dm, boolean create, String name) throws CoreException {
    int divSize = prop.getDivisionSizeInt();
    int countPerSegment = prop.getRep_countPerSegmentInt();
    long cacheSize = prop.getRep_cacheSizeLong();
    int treeNodeSize = prop.getRep_nodeSizeInt();
    // The repository receives the prefix and datatype managers, so both must exist before this
    // call.
    return new RepositoryService(create, name, divSize, countPerSegment, cacheSize, treeNodeSize, prefix, dm, true);
  }

  public IndexService createIndex(RepositoryService rs, boolean create, String name) throws CoreException {
    int divSize = prop.getDivisionSizeInt();
    int nodeSize = prop.getIndex_nodeSizeInt();
    long cacheSize = prop.getIndex_cacheSizeLong();
    String ruleFile = prop.getRuleFile();
    String userRuleFile = prop.getUserRuleFile();
    // The index cache is halved only when both rule files are set. Example: a cache of 1000 with
    // both files gives the index 500, but with only one file the index keeps 1000.
    if(ruleFile != null && userRuleFile != null) {
      cacheSize = cacheSize/2;
    }
    return new IndexService(rs, create, name, divSize, nodeSize, cacheSize);
  }
  
  /**
   * Reads the repository, index and messageHandler fields, so those must be assigned before this
   * runs; start and change both set them first.
   */
  private Reasoner createReasoner(boolean create, String name) throws FileNotFoundException, ParseException, CoreException {
    String ruleFile = prop.getRuleFile();
    String userRuleFile = prop.getUserRuleFile();
    Reasoner reasoner = null;
    // With no rule file configured, a DummyReasoner is used and none of the division, node or
    // cache settings are read.
    if(ruleFile == null && userRuleFile == null) {
      reasoner = new DummyReasoner();
    } else {
      int divSize = prop.getDivisionSizeInt();
      int nodeSize = prop.getIndex_nodeSizeInt();
      long cacheSize = prop.getIndex_cacheSizeLong();
      // The reasoner always takes half the configured index cache. Example: 1000 becomes 500,
      // whether one or both rule files are set.
      cacheSize = cacheSize/2;
      boolean materialize = prop.getMaterialize();
      ReasonerFactory factory = ReasonerFactory.getInstance();
      //기본 rule file 또는 사용자 rule file이 있으면 rule reasoner를 생성한다.
      reasoner = factory.createRuleReasoner(repository, index, messageHandler, create, name, divSize, nodeSize, cacheSize, tempDir, ruleFile, userRuleFile, materialize);
    }
    return reasoner;
  }
  
  public TextSearchService createTextSearch(boolean create, String name) throws IOException {
    boolean useTextSearch = prop.getSearchText();
    TextSearchService textSearch = null;
    // When text search is turned off, null is returned, which is why clear, flush and close
    // null-check textSearch and why the search graphs may receive null.
    if(useTextSearch) {
      textSearch = new TextSearchService(create, name);
    }
    return textSearch;
  }

  /***
   * 스토어 구성 요소를 생성하고, 작업 정보 테이블의 실행(R) 레코드를 삭제한 뒤 A로 변경
   * @throws OntoException 
   */
  public void startComponentService() throws OntoException {
    // isCreate runs before anything is opened: it creates the directories and the property file,
    // and its answer selects create or open for every component below.
    boolean create = isCreate();
    logInstance = LogManager.getLogInstance(logPath, serviceName + "." + storeName);
    // The log and properties are fetched outside the try, so a failure here propagates without the
    // store directory being deleted.
    prop = PropManager.getInstance().getStoreProperties().getStoreProperty(serviceName, storeName);

    try {
      // ORDER MATTERS
      prefix = createPrefixMapping(create, repositoryPath + storeName);
      dm = createDatatypeManager(create, repositoryPath + storeName);
      repository = createRepository(prefix, dm, create, repositoryPath + storeName);
      index = createIndex(repository, create, indexPath + storeName);
      textSearch = createTextSearch(create, textSearchPath);
      errorHandler = new StoreErrorHandler(logInstance);

      // The temp directory is a per-store folder under the service temp directory, so emptying it here clears
      // leftovers from the previous run before the search graph and reasoner write into it.
      FileUtil.deleteFiles(new File(tempDir));
      FileUtil.mkdirs(tempDir);
      this.graph = new SearchGraph(prefix, repository, index, textSearch, tempDir, errorHandler);
      
      // Must come before createReasoner, which passes messageHandler into the rule reasoner.
      messageHandler = new BuildMessageHandler(logInstance);
      reasoner = createReasoner(create, indexPath + storeName);

      // The database step runs only after every component has opened, so a failure above leaves
      // the work result table untouched.
      StoreDB.readyStartStore(this.serviceName, this.storeName);
      work.startComponentService();

      // The message id depends on whether the store was newly created or reopened.
      logInstance.info(ResourceBundleUtil.getMsg(this.serviceName, this.storeName, create ? 12540 : 12541));
      
      // The builders are created last and receive this store, after the graph, reasoner and
      // handlers they may reach through the getters exist.
      addBuilder = new AddBuilder(this, messageHandler);
      deleteBuilder = new DeleteBuilder(this, messageHandler);
      bulkBuilder = new BulkBuilder(this, messageHandler);

    } catch (CoreException e) { 
      e.printStackTrace();
      StringBuffer sb = new StringBuffer();
      sb.append(ResourceBundleUtil.getMsg(this.serviceName, this.storeName, create ? 12542 : 12543));
      if(create) {
        sb.append(ResourceBundleUtil.getMsg(12544));
        FileUtil.delete(new File(storePath));
      }
      LogManager.getLogInstance("consoleManager").waring(sb.toString());
      
      throw new OntoException(e);
    } catch (OntoException e) {
      StringBuffer sb = new StringBuffer();
      sb.append(ResourceBundleUtil.getMsg(this.serviceName, this.storeName, create ? 12542 : 12543));
      if(create) {
        sb.append(ResourceBundleUtil.getMsg(12544));
        FileUtil.delete(new File(storePath));
      }
      // Unlike the CoreException branch, this one adds the cause's message to the console warning
      // and does not print a stack trace.
      sb.append(e.getMessage());
      LogManager.getLogInstance("consoleManager").waring(sb.toString());
      
      throw new OntoException(e);
    } catch (FileNotFoundException e) {
      if(create) FileUtil.delete(new File(storePath));
      throw new OntoException(e);
    } catch (ParseException e) {
      if(create) FileUtil.delete(new File(storePath));
      throw new OntoException(e);
    } catch (Exception e) {
      if(create) FileUtil.delete(new File(storePath));
      throw new OntoException(e);
    }
  }
  
  private boolean isCreate() throws OntoException {
    boolean create = false;
    // A store counts as new only when storePath is not yet a directory; only then are the index,
    // repository and text search directories made.
    if(!(new File(storePath)).isDirectory()) {
      FileUtil.mkdirs(indexPath);
      FileUtil.mkdirs(repositoryPath);
      FileUtil.mkdirs(textSearchPath);
      create = true;
    }
    
    try {
      // The doc directories and the property file are made on every start, new or existing. An
      // IOException here is printed and swallowed, so start goes on.
      FileUtil.mkdirs(docInsertPath);
      FileUtil.mkdirs(docDeletePath);
      FileUtil.mkdirs(docTempPath);
      FileUtil.mkdirs(docFullBuildBackupPath);
      makeStorePropertyFile(storePropertyPath, storeName);
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    return create;
  }

  /**
   * Each component is null-checked because textSearch may be disabled and all fields are null
   * before a start or after a stop.
   */
  public void clear() throws CoreException {
    if(prefix != null) prefix.clear();
    if(dm != null) dm.clear();
    if(index != null) index.clear();
    if(repository != null) repository.clear();
    if(reasoner != null) reasoner.clear();
    if(textSearch != null) textSearch.clear();
  }

  public void flush() throws CoreException {
    if(prefix != null) prefix.flush();
    if(dm != null) dm.flush();
    if(index != null) index.flush();
    if(repository != null) repository.flush();
    if(reasoner != null) reasoner.flush();
    if(textSearch != null) textSearch.flush();
  }

  public void close() throws CoreException {
    // Pending data is flushed before anything is closed. prop.close is not null-checked, so close
    // needs prop to have been assigned by a start.
    flush();
    prop.close();
    if(prefix != null) prefix.close();
    if(dm != null) dm.close();
    if(index != null) index.close();
    if(repository != null) repository.close();
    if(reasoner != null) reasoner.close();
    if(textSearch != null) textSearch.close();
  }
  
  private void makeStorePropertyFile(String path, String storeName) throws IOException, OntoException {
    PropManager.getInstance().getStoreProperties().makeStorePropertyFile(path, serviceName, storeName);
  }
  
  public void stopComponentService() throws OntoException {
    try {
      // The components are closed before the work manager stops and the store log is released.
      this.close();
      this.work.stopComponentService();
      
      LogManager.getLogInstance("consoleManager").info(ResourceBundleUtil.getMsg(this.serviceName, this.storeName, 12113));

      if(logInstance != null) LogManager.stopComponentService(logInstance.getName());
    } catch (Exception e) {
      e.printStackTrace();
      throw new OntoException(e);
    } finally {
      index = null;
      repository = null;
      prefix = null;
      dm = null;
      reasoner = null;
      textSearch = null;
      logInstance = null;
    }
  }

  public String getName() {
    return storeName;
  }
  
  public com.list.ontobase.core.index.IndexService getIndex() {
    return index;
  }
  
  public com.list.ontobase.core.repository.PrefixMappingManager getPrefixMapping() {
    return prefix;
  }
  
  public com.list.ontobase.core.build.DatatypeManager getDatatypeManager() {
    return dm;
  }
  
  public com.list.ontobase.core.repository.RepositoryService getRepository() {
    return repository;
  }
  
  public com.list.ontobase.core.inference.Reasoner getReasoner() {
    return reasoner;
  }
  
  public com.list.ontobase.core.search.sparql.larq.TextSearchService getTextSearch() {
    return textSearch;
  }

  public SearchGraph getSearchGraph() {
    return graph;
  }

  /**
   * Each call returns a new EmptySearchGraph sharing the current components, temp directory and
   * error handler.
   */
  public SearchGraph createTempGraph() {
    return new EmptySearchGraph(prefix, repository, index, textSearch, tempDir, errorHandler);
  }

  public String getStorePath() {
    return storePath;
  }

  public String getDocFullBuildBackupPath() {
    return docFullBuildBackupPath;
  }

  public String getDocTempPath() {
    return docTempPath;
  }

  public String getDocInsertPath() {
    return docInsertPath;
  }

  public String getDocDeletePath() {
    return docDeletePath;
  }

  public String getIndexPath() {
    return indexPath;
  }

  public String getRepositoryPath() {
    return repositoryPath;
  }

  public String getTextSearchPath() {
    return textSearchPath;
  }

  public Log getLogInstance() {
    return logInstance;
  }

  /**
   * The build command getters all read from prop and need a started store.
   */
  public String getPreFullBuildCmd() {
    return prop.getPreFullBuildCmd();
  }

  public String getPostFullBuildCmd() {
    return prop.getPostFullBuildCmd();
  }

  public String getPreIncBuildCmd() {
    return prop.getPreIncBuildCmd();
  }

  public String getPostIncBuildCmd() {
    return prop.getPostIncBuildCmd();
  }

  public StoreErrorHandler getErrorHandler() {
    return errorHandler;
  }

  public BuildMessageHandler getMessageHandler() {
    return messageHandler;
  }

  public StoreProperty getStoreProperty() {
    return this.prop;
  }

  public TransProp getTransProperties() {
    return transProperties;
  }

  public WorkManager getWorkManager() {
    return this.work;
  }

  /**
   * Clears the insert, delete and tmp document directories through FileUtil.deleteFiles. The
   * full-build backup is left for clearFullBuildBackupDir.
   */
  public void clearDocDir() {
    FileUtil.deleteFiles(new File(this.docInsertPath));
    FileUtil.deleteFiles(new File(this.docDeletePath));
    FileUtil.deleteFiles(new File(this.docTempPath));
  }
  
  public void clearFullBuildBackupDir() {
    FileUtil.deleteFiles(new File(this.docFullBuildBackupPath));
  }
  
  /**
   * Swaps in a new set of components and rebuilds the search graph, reasoner and builders on them.
   */
  public void change(PrefixMappingManager prefix, DatatypeManager dm, RepositoryService rep, IndexService index, TextSearchService textSearch) throws Exception {
    // Only the old reasoner is closed in this method; the replaced prefix, datatype, repository,
    // index and text search objects are not touched here.
    this.prefix = prefix;
    this.dm = dm;
    this.repository = rep;
    this.index = index;
    this.textSearch = textSearch;
    // The new graph reuses the existing tempDir and errorHandler with the swapped components.
    graph = new SearchGraph(prefix, repository, index, textSearch, tempDir, errorHandler);
    // The old reasoner is closed before a new one is made. createReasoner reads the repository and
    // index fields, so those must be assigned first.
    reasoner.close();
    // Opens with create false, under the new index's name rather than the path used at start.
    reasoner = createReasoner(false, index.getName());
    // The builders are rebuilt after the swap, just as at the end of start.
    addBuilder = new AddBuilder(this, messageHandler);
    deleteBuilder = new DeleteBuilder(this, messageHandler);
    bulkBuilder = new BulkBuilder(this, messageHandler);
  }
  
  public AddBuilder getAddBuilder() {
    return addBuilder;
  }
  
  public DeleteBuilder getDeleteBuilder() {
    return deleteBuilder;
  }
  
  public BulkBuilder getBulkBuilder() {
    return bulkBuilder;
  }
}
