/*
 * Loads a large batch of triples by staging them and building every structure at flush time,
 * instead of updating per triple. init empties the repository and index and opens a repository
 * bulk service, and add only counts each triple and stages it there. init has to run before add,
 * because the constructor does not call it and rbs is only set in init. flush merges the staged
 * triples into the repository, feeds the ids of each stored fact triple to an index bulk service,
 * then runs bulk reasoning. buildTextSearch rebuilds the text index separately from the stored
 * facts.
 */
package com.list.ontobase.core.build.maker;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.TripleIterator;
import com.list.ontobase.core.build.Builder;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.index.bulk.IndexBulkService;
import com.list.ontobase.core.inference.Reasoner;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.repository.TripleNodeIDIterator;
import com.list.ontobase.core.repository.bulk.RepositoryBulkService;
import com.list.ontobase.core.search.sparql.larq.LiteralIndexBuilder;
import com.list.ontobase.core.search.sparql.larq.TextSearchService;
import com.list.ontobase.core.service.Store;

public class BulkBuilder implements Builder {
  private PrefixMappingManager mapping;
  private DatatypeManager dm;
  private RepositoryService rs;
  private IndexService is;
  private Reasoner reasoner;
  private TextSearchService ts;
  private RepositoryBulkService rbs;
  private IndexBulkService ibs;
  private MessageHandler mh;
  private int readCount, addCount;
  
  public BulkBuilder(Store store, MessageHandler info) {
    this.mapping = store.getPrefixMapping();
    this.dm = store.getDatatypeManager();
    this.rs = store.getRepository();
    this.is = store.getIndex();
    this.reasoner = store.getReasoner();
    this.ts = store.getTextSearch();
    this.mh = info;
  }
  
  public void init() {
    readCount = 0;
    addCount = 0;
    
    // Exceptions while clearing or opening the bulk service are logged through the message handler
    // and not rethrown.
    try {
      rs.clear();
      is.clear();
      rbs = rs.createBulkService(mh);
    } catch (Exception e) {
      mh.info(e.getMessage());
    }
  }
  
  private void buildRepository() throws CoreException {
    mh.info("build repository..");
    
    rbs.merge();
    // The bulk service is closed and dropped after the merge, and the repository is flushed, so
    // the index pass below reads the merged facts.
    rbs.close(); rbs = null;
    rs.flush();
    System.gc();
  }
  
  private void buildIndex() throws CoreException {
    mh.info("build index..");
    ibs = is.createBulkService(mh);
    int i = 0;
    // Only fact triples are walked here; inferred triples are produced afterwards by runReasoner.
    TripleNodeIDIterator iter = rs.getFactTripleNodeIDIterator();
    NodeID info;
    while (iter.hasNext()) {
      info = iter.next();
      ibs.add(info);
      if (++i % 1000000 == 0) {
        mh.info("runCount : " + i);
      }
    }
    iter.close();
    
    // addCount comes from the repository's fact count rather than the loop counter, so it reflects
    // what the repository holds after merging, not how many triples were read.
    addCount = rs.getFactTripleCount();
    mh.info("runCount : " + addCount);
    
    ibs.merge(); ibs.close(); ibs = null;
    is.flush(); System.gc();
  }
  
  public void runReasoner() throws CoreException {
    mh.info("run reasoner..");
    
    reasoner.bulkReasoning();
    reasoner.flush(); System.gc();
    mh.info("inferred triple count : " + rs.getInferredTripleCount());
  }

  public void buildTextSearch() throws CoreException {
    // Without a text search service nothing is built. Otherwise the text index is cleared and
    // rebuilt from the literal objects of fact triples, each keyed by subject and lexical form,
    // and the writer is flushed and closed at the end.
    if (ts == null) return;
    mh.info("build text search..");
    ts.clear();
    LiteralIndexBuilder builder = ts.getTextIndexBuilder();
    int i = 0;
    TripleIterator iter = rs.getFactTripleIterator();
    while (iter.hasNext()) {
      Triple t = iter.next();
      if (!t.getObject().isLiteral()) continue;
      builder.index(t.getSubject(), t.getObject().getLiteralLexicalForm());
      if (++i % 1000000 == 0) mh.info("runCount : " + i);
    }
    iter.close();
    mh.info("runCount : " + i);
    builder.flushWriter(); builder._closeWriter();
  }
  
  public int getCount() {
    return addCount;
  }

  public void setPrefixMapping(String prefix, String uri) throws CoreException {
    mapping.setNsPrefix(prefix, uri);
  }
  
  public String getPrefixMappingURI(String prefix) throws CoreException {
    return mapping.getNsPrefixURI(prefix);
  }

  public RDFDatatype getRDFDatatypeByURI(String uri) {
    return dm.getRDFDatatypeByURI(uri);
  }
  
  public void add(Triple triple) throws CoreException {
    if (triple == null) {
      throw new CoreException(30401);
    }
    
    ++readCount;
    if (readCount % 1000000 == 0) {
      mh.info("readCount : " + readCount);
    }
    
    rbs.add(triple);
  }

  /**
   * Steps run in a fixed order: repository merge, index build from the merged facts, then
   * reasoning over both. Unlike the other builders, flush does not call init, so the counters are
   * not reset here.
   */
  public void flush() throws CoreException {
    mh.info("readCount : " + readCount);
    
    buildRepository();
    rs.flush();
    buildIndex();
    runReasoner();
    is.flush();
    
    mh.info("build total read count : " + readCount);
    mh.info("build total add count : " + addCount);
  }
}
