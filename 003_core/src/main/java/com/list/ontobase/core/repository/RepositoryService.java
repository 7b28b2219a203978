/*
 * Fronts one triple store. It builds a RepositoryManager on the given name with a .rep suffix and,
 * when redo is set, a RedoLogService in the same directory. Node, triple, iterator and count calls
 * are then forwarded to the manager. The construction settings are kept for the getters. flush and
 * close reach both the manager and the redo log, and clear closes both and rebuilds them empty
 * through init(true). The prefix and datatype managers come from the caller and are only handed
 * on.
 */
package com.list.ontobase.core.repository;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.TripleIterator;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.repository.bulk.RepositoryBulkService;
import com.list.ontobase.core.repository.redo.RedoLogService;

import java.io.File;

public class RepositoryService {
	private RedoLogService redoService;
	private RepositoryManager rm;
	private PrefixMappingManager prefix;
	private DatatypeManager dm;

	private String name;
	private int divSize;
	private int countPerSegment;
	private long cacheSize;
	private boolean redo;
	private int treeNodeSize;

	public RepositoryService(boolean create, String name, int divSize, int countPerSegment, long cacheSize, int treeNodeSize, PrefixMappingManager prefix,
			DatatypeManager dm, boolean redo) throws CoreException {

		// The .rep suffix is added before init, so the repository manager, the redo log path and
		// getName all use the suffixed name.
		this.name = name + ".rep";
		this.divSize = divSize;
		this.countPerSegment = countPerSegment;
		this.treeNodeSize = treeNodeSize;
		this.cacheSize = cacheSize;
		this.redo = redo;

		this.prefix = prefix;
		this.dm = dm;

		init(create);
	}

	private void init(boolean create) throws CoreException {
		// The prefix and datatype managers passed in are shared with the repository manager; this
		// class never closes them.
		this.rm = new RepositoryManager(create, name, divSize, countPerSegment, cacheSize, treeNodeSize, prefix, dm);

		File file = new File(name);
		// File.getParent returns null when the name has no directory part, and that null is then
		// passed as the redo path.
		String redoPath = file.getParent();
		String storeName = file.getName();
		// A redo log exists only when redo is true; otherwise redoService stays null and flush and
		// close skip it.
		if (redo)
			this.redoService = new RedoLogService(create, redoPath, storeName, divSize, countPerSegment);
	}

	public String[] getSubFileNames() {
		return rm.getSubFileNames();
	}

	public String getName() {
		return name;
	}

	public int getDivSize() {
		return divSize;
	}

	public int getCountPerSegment() {
		return countPerSegment;
	}

	public long getCacheSize() {
		return cacheSize;
	}

	public void resetCacheSize(int cacheSize) throws CoreException {
		// The cacheSize field is not updated here, so getCacheSize still reports the value given
		// at construction.
		rm.resetCacheSize(cacheSize);
	}

	public int getTreeNodeSize() {
		return treeNodeSize;
	}

	public RedoLogService getRedoLogService() {
		return redoService;
	}

	public RepositoryManager getRepositoryManager() {
		return rm;
	}

	public PrefixMappingManager getPrefixMappingManager() {
		return prefix;
	}

	public DatatypeManager getDatatypeManager() {
		return dm;
	}

	public int getFactTripleLastID() {
		return rm.getTripleID();
	}

	public int getFactTripleDeleteCount() {
		return rm.getDeleteCount();
	}

	public int getFactTripleCount() {
		return rm.size();
	}

	public int getAxiomTripleLastID() {
		return rm.getAxiomTripleID();
	}

	public int getAxiomTripleCount() {
		return rm.axiomSize();
	}

	public int getInferredTripleLastID() {
		return rm.getInferredTripleID();
	}

	public int getInferredTripleCount() {
		return rm.inferredSize();
	}

	public boolean isFinishAxiomSetting() throws CoreException {
		return rm.isFinishAxiomSetting();
	}

	public void finishAxiomSetting() throws CoreException {
		rm.finishAxiomSetting();
	}

	public NodeID addTriple(boolean infer, Triple t) throws CoreException {
		return rm.addTriple(infer, t);
	}

	public NodeID addTriple(boolean infer, NodeID info) throws CoreException {
		return rm.addTriple(infer, info);
	}

	public NodeID addTriple(boolean infer, Triple t, NodeID info) throws CoreException {
		return rm.addTriple(infer, t, info);
	}

	public void updateTriple(int tid, NodeID info) throws CoreException {
		rm.updateTriple(tid, info);
	}

	public int addNode(Node node) throws CoreException {
		// Always passes false as the second argument of RepositoryManager.addNode.
		return rm.addNode(node, false);
	}

	public Node getNode(int nid) throws CoreException {
		return rm.getNode(nid);
	}

	public Triple getTriple(int tid) throws CoreException {
		return rm.getTriple(tid);
	}

	public NodeID getNodeIDInfo(int tid) throws CoreException {
		return rm.getNodeIDInfo(tid);
	}

	public NodeID getDeleteNodeIDInfo(int tid) throws CoreException {
		return rm.getDeleteNodeIDInfo(tid);
	}

	public int findIndexID(Node node) throws CoreException {
		return rm.findIndexID(node);
	}

	public int nextNodeID(int nid) throws CoreException {
		return rm.nextNodeID(nid);
	}

	public int compareNode(int one, int two) throws CoreException {
		return rm.compareNode(one, two);
	}

	public boolean deleteTriple(int tid) throws CoreException {
		return rm.delete(tid);
	}

	public boolean restoreTriple(int id) throws CoreException {
		return rm.unDelete(id);
	}

	public void truncateTriple(int tid) throws CoreException {
		rm.truncate(tid);
	}

	public RepositoryBulkService createBulkService(MessageHandler mh) throws CoreException {
		// Each call builds a new bulk service and passes it this service and the message handler.
		return new RepositoryBulkService(this, mh);
	}

	public TripleIterator getFactTripleIterator() throws CoreException {
		return rm.getFactTripleIterator();
	}

	public TripleIterator getAxiomTripleIterator() throws CoreException {
		return rm.getAxiomTripleIterator();
	}

	public TripleIterator getInferredTripleIterator() throws CoreException {
		return rm.getInferredTripleIterator();
	}

	public TripleNodeIDIterator getFactTripleNodeIDIterator() throws CoreException {
		return rm.getFactTripleNodeIDIterator();
	}

	public TripleNodeIDIterator getAxiomTripleNodeIDIterator() throws CoreException {
		return rm.getAxiomTripleNodeIDIterator();
	}

	public TripleNodeIDIterator getInferredTripleNodeIDIterator() throws CoreException {
		return rm.getInferredTripleNodeIDIterator();
	}

	public void flush() throws CoreException {
		// The repository manager is flushed before the redo log.
		rm.flush();
		if (redoService != null) {
			redoService.flush();
		}
	}

	public void clear() throws CoreException {
		// close drops rm and redoService, then init(true) recreates them as new stores with the
		// same name and settings; the shared prefix and datatype managers are kept as they are.
		close();
		init(true);
	}

	public void clearInfer() throws CoreException {
		rm.clearInfer();
	}

	public void close() throws CoreException {
		rm.close();
		if (redoService != null) {
			redoService.close();
		}
		// After close, any method that delegates to rm would dereference null.
		redoService = null;
		rm = null;
	}

}
