/*
 * Buffers index entries for bulk loading. Each inserted NodeID is turned into one or more keys by
 * the subclass, and every key is paired with the same 4-byte value holding the NodeID's tid before
 * going into an in-memory sorter. When the sorter refuses an entry, the subclass writes its
 * contents out as a run and the entry is retried. merge writes the last run, drops the sorter and
 * lets the subclass combine the runs, so insert cannot follow merge or close.
 */
package com.list.ontobase.core.index.bulk;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.index.IndexTreeBulkEntry;
import com.list.ontobase.core.index.IndexTreeBulkSorter;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.util.array.ByteArrayUtil;

public abstract class IndexBulkManager {
	protected IndexTreeBulkSorter sorter;
	
	public IndexBulkManager(int cacheSize, int keySize, RepositoryService rs) throws CoreException {
		// The sorter holds as many keys as fit in cacheSize, capped at ten million; for example,
		// cacheSize 64000000 with keySize 16 gives 4000000 entries.
		int cnt = cacheSize / keySize;
		if (cnt > 10000000) cnt = 10000000;
		sorter = new IndexTreeBulkSorter(cnt, rs);
	}

	public void insert(NodeID info) throws CoreException {
		byte[][] keys = makeKey(info);
		
		byte[] value = new byte[4];
		ByteArrayUtil.writeInt(value, 0, info.tid);
	
		for (int i = 0; i < keys.length; i++) {
			IndexTreeBulkEntry e = new IndexTreeBulkEntry();
			e.key = keys[i];
			e.value = value;

			// The second insert relies on makeRun leaving room in the sorter, and its result is
			// not looked at.
			if (!sorter.insert(e)) {
				makeRun(sorter);
				sorter.insert(e);
			}
		}
		
		notifyInsert(info);
	}
	
	public void merge() throws CoreException {
		makeRun(sorter);
		sorter = null;
		
		doMerge();
	}
	
	public void close() throws CoreException {
		sorter = null;
		close0();
	}
	
	protected abstract void notifyInsert(NodeID info) throws CoreException;
	
	protected abstract byte[][] makeKey(NodeID info);
	
	protected abstract void makeRun(IndexTreeBulkSorter sorter) throws CoreException;
	
	protected abstract void doMerge() throws CoreException;
	
	protected abstract void close0() throws CoreException;
}
