/*
 * Adds triples one at a time to a live store, keeping the repository, triple index, reasoner and
 * optional text index in step on each call. add resolves the three node ids and then takes one of
 * three paths: a triple already stored with a positive id is left alone, one stored with a
 * negative (inferred) id is promoted to an asserted triple, and anything else is inserted and
 * passed to incremental reasoning. flush writes every service out, logs the counts and resets
 * them, so the builder can take another batch.
 */
package com.list.ontobase.core.build.maker;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.graph.Triple;
import com.list.ontobase.core.build.Builder;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.inference.Reasoner;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.search.sparql.larq.TextSearchService;
import com.list.ontobase.core.service.Store;

public class AddBuilder implements Builder {
  private PrefixMappingManager mapping;
  private DatatypeManager dm;
  private RepositoryService rs;
  private IndexService is;
  private Reasoner reasoner;
  private TextSearchService ts;
  private MessageHandler mh;
  /**
   * readCount counts every triple passed to add; addCount counts only new inserts, so promotions
   * and duplicates are not in it.
   */
  private int readCount, addCount;
  
  public AddBuilder(Store store, MessageHandler info) {
    this.mapping = store.getPrefixMapping();
    this.dm = store.getDatatypeManager();
    this.rs = store.getRepository();
    this.is = store.getIndex();
    this.reasoner = store.getReasoner();
    this.ts = store.getTextSearch();
    this.mh = info;
    
    init();
  }
  
  public void init() {
    readCount = 0;
    addCount = 0;
  }
  
  public void add(Triple triple) throws CoreException {
    if (triple == null) {
      throw new CoreException(30401);
    }
    
    ++readCount;
    if (readCount % 1000000 == 0) mh.info("readCount : " + readCount);
    
    // A zero id means the node has no id yet, so the existence check below is skipped and the
    // triple goes straight to insertion.
    int sid = rs.findIndexID(triple.getSubject());
    int pid = rs.findIndexID(triple.getPredicate());
    int oid = rs.findIndexID(triple.getObject());
    
    
    // 1) asserted triple이 이미 index에 존재하는 지 확인 
    if (sid != 0 && pid != 0 && oid != 0) {
      int tid = is.getTripleID(sid, pid, oid);
      if (tid != 0) {
        // A positive id means the triple is already asserted, and the call returns with no change;
        // a negative id is re-added and swapped in under the ids that addTriple returns.
        if (tid < 0) {
          NodeID info = new NodeID();
          info.sid = sid; info.pid = pid; info.oid = oid;
          info = rs.addTriple(false, triple, info);
          // the existing inferred triple is replaced by the asserted one
          rs.deleteTriple(tid);
          NodeID old = new NodeID();
          old.sid = sid; old.pid = pid; old.oid = oid; old.tid = tid;
          // The reasoner receives both the new ids and the old ones, including the old triple id,
          // before the index entries are swapped.
          reasoner.updateDerivation(info, old);
          is.delete(old); is.insert(info);  
          addTextIndex(triple);
        }
        return;
      }
    }

    // 2) new triple insert
    NodeID info = new NodeID();
    info.sid = sid; info.pid = pid; info.oid = oid;
    info = rs.addTriple(false, triple, info);
    is.insert(info);
    reasoner.addReasoning(info);
    addTextIndex(triple);

    ++addCount;
  }

  private void addTextIndex(Triple triple) {
    // Only literal objects are text indexed, keyed by subject and the literal's lexical form; with
    // no text search service this does nothing.
    if (ts != null && triple.getObject().isLiteral()) {
      ts.getTextIndexBuilder().index(triple.getSubject(), triple.getObject().getLiteralLexicalForm());
    }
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
  
  public void flush() throws CoreException {
    mh.info("readCount : " + readCount);
    
    rs.flush();
    is.flush();
    reasoner.flush();
    // The text index writer that took the additions commits them.
    if (ts != null) ts.flush();
    mh.info("inferred total triple count : " + rs.getInferredTripleCount());
    mh.info("build total read count : " + readCount);
    mh.info("build total add count : " + addCount);
    
    // Counters are reset after each flush, so the logged totals cover only the triples added since
    // the previous flush.
    init();
  }
}
