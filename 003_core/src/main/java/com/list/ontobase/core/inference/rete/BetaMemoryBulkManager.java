/*
 * Loads bindings into a beta memory in bulk. Keys collect in a sorter sized from the cache budget,
 * and each full sorter is written out as a run. merge writes the last run and then merges all runs
 * into the tree.
 */
package com.list.ontobase.core.inference.rete;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;

public class BetaMemoryBulkManager {

	private BetaMemory bm;
	private BetaMemoryTreeBulkSorter sorter;
	private BetaMemoryTree.BetaMemoryBulkRunManager bulk;
	
	public BetaMemoryBulkManager(BetaMemory bm, MessageHandler mh, int cacheSize, int keySize) throws CoreException {
		this.bm = bm;
		
		// Keys held in memory at once, capped at five million; 67,108,864 bytes with 12-byte keys
		// gives 5,592,405, which is capped.
		int cnt = cacheSize / keySize;
		
		if(cnt > 5000000){
			cnt = 5000000;
		}
		
		this.sorter = new BetaMemoryTreeBulkSorter(cnt);
		this.bulk = bm.getTree().getBulkManager(mh);
	
	}
	
	private void makeRun(BetaMemoryTreeBulkSorter sorter ) throws CoreException{
		bulk.makeRun(sorter);
	}
	
	public void insert(ReteBinding bind) throws CoreException{
		byte[] key = bm.makeKey(bind);
		BetaMemoryTreeBulkEntry e = new BetaMemoryTreeBulkEntry();
		e.key = key;
		// A refused entry triggers writing the sorter out as a run, then the insert is retried.
		if(!sorter.insert(e)){
			makeRun(sorter);
			sorter.insert(e);
		}
	}
	
	public void merge() throws CoreException{
	
		makeRun(sorter);
		bulk.merge();
		
	}
	
	public void close() throws CoreException{
		this.bm = null;
		this.sorter = null;
		bulk.close();
		bulk = null;
	}
	
	
	
}
