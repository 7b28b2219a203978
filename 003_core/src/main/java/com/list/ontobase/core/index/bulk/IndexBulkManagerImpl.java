/*
 * Binds the bulk-loading template to an IndexManager. The key length and key building come from
 * it, and each insert is reported back to it. Runs and the final merge go to the bulk run manager
 * that its tree provides for the given MessageHandler.
 */
package com.list.ontobase.core.index.bulk;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.index.IndexManager;
import com.list.ontobase.core.index.IndexTree;
import com.list.ontobase.core.index.IndexTreeBulkSorter;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.repository.RepositoryService;

public class IndexBulkManagerImpl extends IndexBulkManager {
	private IndexManager im;
	private IndexTree.IndexBulkRunManager bulk;
	
	public IndexBulkManagerImpl(int cacheSize, IndexManager im, MessageHandler mh, RepositoryService rs) throws CoreException {
		super(cacheSize, im.getKeyLength(), rs);
		
		this.im = im;
		// The bulk run manager is fetched once here, and every later makeRun and merge goes
		// through it until close0.
		bulk = im.getTree().getBulkManager(mh);
	}
	
	public void notifyInsert(NodeID n) throws CoreException {
		im.notifyInsert(n);
	}
	
	protected byte[][] makeKey(NodeID info) {
		return im.makeKey(info);
	}
	
	protected void makeRun(IndexTreeBulkSorter sorter) throws CoreException {
		bulk.makeRun(sorter);
	}
	
	protected void doMerge() throws CoreException {
		bulk.merge();
	}
	
	/**
	 * Releases the references and closes the bulk run manager; after this, bulk is null, so
	 * makeRun and doMerge can no longer be used.
	 */
	protected void close0() throws CoreException {
		im = null;
		sorter = null;
		bulk.close();
		bulk = null;
	}
}
