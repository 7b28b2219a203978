/*
 * Buffers node keys with their temporary IDs in an in-memory hash table. When the table fills, its
 * entries are sorted into a run and handed to the tree's bulk run manager. insert spills a run
 * when the buffer is full and then retries. merge spills whatever remains and asks the bulk
 * manager to merge all runs into the repositories. close releases both parts and leaves the object
 * unusable.
 */
package com.list.ontobase.core.repository.bulk;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.repository.NodeRepository;
import com.list.ontobase.core.repository.RepositoryTree;
import com.list.ontobase.core.repository.RepositoryTreeBulkEntry;
import com.list.ontobase.core.repository.RepositoryTreeBulkSorter;
import com.list.ontobase.core.repository.TripleRepository;
import com.list.ontobase.core.util.array.ByteArrayUtil;

public class RepositoryBulkManager {

	private RepositoryTreeTemporary temporary;
	private RepositoryTree.RepositoryBulkRunManager bulk;

	public RepositoryBulkManager(RepositoryBulkService service, int cacheSize, RepositoryTree tree, MessageHandler mh) throws CoreException {
		temporary = new RepositoryTreeTemporary(cacheSize);
		bulk = tree.getBulkManager(service, mh);
	}

	/**
	 * Fills a sorter sized to the exact buffered count, with each ID turned into bytes as the
	 * entry value, passes it to the bulk manager as one run, then empties the buffer.
	 */
	private void makeRun() throws CoreException {
		RepositoryTreeBulkSorter sorter = new RepositoryTreeBulkSorter(temporary.getCount());
		RepositoryTreeTemporary.EntryIterator iter = temporary.getEntryIterator();
		while ( iter.hasNext() ) {
			RepositoryTreeBulkEntry e = new RepositoryTreeBulkEntry();
			e.key = iter.nextKey();
			e.value = ByteArrayUtil.intToByte(iter.nextValue());
			sorter.insert(e);
		}
		iter.close();
		bulk.makeRun(sorter);
		temporary.clear();
	}

	/**
	 * Looks only in the current buffer, so a key already spilled into a run yields 0 here.
	 */
	public int find(byte[] key) throws CoreException {
		return temporary.get(key);
	}

	/**
	 * A put result of 0 means the slot arrays or the key buffer are full. After the spill the
	 * buffer is empty and the same key is stored again. Always returns true.
	 */
	public boolean insert(byte[] key, int nid) throws CoreException {
		int ret = temporary.put(key, nid);
		if ( ret==0 ) {
			makeRun();
			temporary.put(key, nid);
		}
		return true;
	}

	public void merge(TripleRepository tr, NodeRepository nr, TempIDTree tree) throws CoreException {
		// Spills the final partial buffer first, so every buffered key takes part in the merge.
		makeRun();
		bulk.merge(tr, nr, tree);
	}

	public void close() throws CoreException {
		temporary.close();
		temporary = null;

		bulk.close();
		bulk = null;
	}
}
