/*
 * Removes triples from a live store, either one exact triple or every asserted triple that matches
 * a pattern in which Node_ANY marks a free position. For each asserted match it asks the reasoner
 * to handle the deletion, removes the index entry and repository triple when the reasoner returns
 * false, records the triple id and drops the matching text index entry. Triples with a
 * non-positive id, which the code treats as inferred, are never deleted directly. Deleted ids
 * collect in fixed-size chunks until getDeleteID returns them sorted; flush writes every service
 * out, and init clears both the counts and the ids.
 */
package com.list.ontobase.core.build.maker;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Node_ANY;
import com.hp.hpl.jena.graph.Node_Literal;
import com.hp.hpl.jena.graph.Triple;
import com.list.ontobase.core.build.Builder;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.index.IndexIterator;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.inference.Reasoner;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.search.sparql.larq.LiteralIndexBuilder;
import com.list.ontobase.core.search.sparql.larq.TextSearchService;
import com.list.ontobase.core.service.Store;

import java.util.Arrays;

public class DeleteBuilder implements Builder {
  private PrefixMappingManager mapping;
  private DatatypeManager dm;
  private RepositoryService rs;
  private IndexService is;
  private Reasoner reasoner;
  private TextSearchService ts;
  private MessageHandler mh;
  private int readCount, deleteCount;
  private final int DEFAULT_CAPACITY = 64;
  /**
   * Chunks of DEFAULT_CAPACITY ints; only the last chunk can be partly filled, and pos is the next
   * free slot in it.
   */
  private int[][] deletedID;
  private int pos;
  
  public DeleteBuilder(Store store, MessageHandler info) {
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
    deleteCount = 0;
    deletedID = new int[1][];
    deletedID[0] = new int[DEFAULT_CAPACITY];
    pos = 0;
  }
  
  public int getCount() {
    return deleteCount;
  }
  
  private void addDeleteID(int id) {
    // When the last chunk is full, a new one is appended. Example: after 64 ids pos is 64, so the
    // 65th id opens a second chunk, lands at index 0 and leaves pos at 1.
    if (DEFAULT_CAPACITY == pos) {
      int len = deletedID.length;
      int[][] newArray = new int[len + 1][];
      System.arraycopy(deletedID, 0, newArray, 0, len);
      deletedID = newArray;
      deletedID[len] = new int[DEFAULT_CAPACITY];
      pos = 0;
    }
    
    deletedID[deletedID.length - 1][pos++] = id;
  }
  
  public int[] getDeleteID() {
    int len = deletedID.length;
    // Returns an empty array when nothing was recorded. Otherwise each full chunk contributes 64
    // ids and the last contributes pos: two chunks with pos 3 give 67 ids, copied in order, then
    // sorted ascending, with duplicates not removed.
    if (len == 0 || (len == 1 && pos == 0)) return new int[0];
    
    int total = 0;
    for (int i = 0; i < len; ++i) {
      if (i == len - 1) total += pos;
      else total += deletedID[i].length;
    }
    int[] newArray = new int[total];
    
    int off = 0;
    for (int i = 0; i < len; ++i) {
      int copy = i == len - 1 ? pos : DEFAULT_CAPACITY;
      System.arraycopy(deletedID[i], 0, newArray, off, copy);
      off += copy;
    }
    Arrays.sort(newArray);
    return newArray;
  }
  
  public void add(Triple triple) throws CoreException {
    if (triple == null) {
      throw new CoreException(30401);
    }
    
    ++readCount;
    if (readCount % 1000000 == 0) mh.info("readCount : " + readCount);
    
    Node s = triple.getSubject();
    Node p = triple.getPredicate();
    Node o = triple.getObject();

    if (s instanceof Node_ANY || p instanceof Node_ANY || o instanceof Node_ANY) {
      // Node_ANY positions stay 0 in the lookup; bound positions are resolved to ids and copied
      // onto each match below, so every NodeID passed on carries all three positions.
      int sid = 0, pid = 0, oid = 0;
      
      if (!(s instanceof Node_ANY)) sid = rs.findIndexID(s);
      if (!(p instanceof Node_ANY)) pid = rs.findIndexID(p);
      if (!(o instanceof Node_ANY)) oid = rs.findIndexID(o);

      IndexIterator iter = is.find(sid, pid, oid);
      while (iter.hasNext()) {
        NodeID info = iter.next();
        if (sid != 0) info.sid = sid;
        if (pid != 0) info.pid = pid;
        if (oid != 0) info.oid = oid;
        if (info.tid <= 0) { // inferred triple
          continue;
        }
        // The matched triple, not the pattern, names the text index entry to remove; it is read
        // only when there is a text index.
        Triple matched = ts == null ? null : rs.getTriple(info.tid);
        // The id is recorded and counted even when the reasoner returns true and the triple stays
        // in the index and repository.
        boolean del = reasoner.deleteReasoning(info);
        if (!del) { // maintain reasoning
          is.delete(info);
          rs.deleteTriple(info.tid);
        }
        addDeleteID(info.tid);
        ++deleteCount;
        
        // matched is null only when ts is null, and deleteTextIndex checks ts before it reads the
        // triple.
        deleteTextIndex(matched, oid);
      }
      iter.close();
    } else {
      int sid = rs.findIndexID(s);
      int pid = rs.findIndexID(p);
      int oid = rs.findIndexID(o);
      
      // An exact triple with any unknown node, or with no positive id in the index, is skipped
      // without being counted.
      if (sid == 0 || pid == 0 || oid == 0) return;
      int tid = is.getTripleID(sid, pid, oid);
      if (tid == 0 || tid <= 0) return; // inferrd triple
      
      NodeID info = new NodeID();
      info.sid = sid; info.pid = pid; info.oid = oid; info.tid = tid;
      boolean del = reasoner.deleteReasoning(info);
      if (!del) { // maintain reasoning
        is.delete(info);
        rs.deleteTriple(tid);
      }
      addDeleteID(tid);
      ++deleteCount;
      deleteTextIndex(triple, oid);
    }
  }
  
  private void deleteTextIndex(Triple triple, int oid) {
    if (ts != null) {
      LiteralIndexBuilder builder = ts.getTextIndexBuilder();
      // Only a literal object has a text entry to remove; the entry is found by subject and
      // lexical form.
      if (triple.getObject().isLiteral()) {
        Node_Literal node = (Node_Literal)triple.getObject();
        builder.removeIndex(triple.getSubject(), node.getLiteralLexicalForm());
      }
    }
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
    // The text index writer is flushed and closed only after the repository, index and reasoner
    // have been flushed.
    if (ts != null) {
      LiteralIndexBuilder builder = ts.getTextIndexBuilder();
      builder.flushWriter();
      builder._closeWriter();
    }
    mh.info("inferred total triple count : " + rs.getInferredTripleCount());
    mh.info("build total read count : " + readCount);
    mh.info("build total delete count : " + deleteCount);
    
    init();
  }
}
