/*
 * Thin facade that builds a bulk manager sized by the index manager's cache size and forwards add,
 * merge and close to it, logging before a merge. close nulls both fields, so the service cannot be
 * reused.
 */
package com.list.ontobase.core.index.bulk;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.index.IndexManager;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.repository.RepositoryService;

public class IndexBulkService {
	private MessageHandler mh;
	private IndexBulkManager ibm;

	public IndexBulkService(IndexManager im, MessageHandler mh, RepositoryService rs) throws CoreException {
		this.mh = mh;
		ibm = new IndexBulkManagerImpl(im.getCacheSize(), im, mh, rs);
	}
	
	public void add(NodeID info) throws CoreException {
		ibm.insert(info);
	}
	
	public void merge() throws CoreException {
		mh.info("merge.. ");
		ibm.merge();
	}
	
	public void close() throws CoreException {
		mh = null;
		ibm.close();
		ibm = null;
	}
}
