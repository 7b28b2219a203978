/*
 * Bulk-loads a B-tree whose keys carry empty values and reads key ranges back from it. findRange
 * builds an iterator that walks nodes along their link chain, taking a slice of each node's keys
 * under the tree lock. For bulk loading, getBulkManager clears the tree and returns a manager. The
 * manager's makeRun writes each sorted batch as a chain of linked nodes, the in-merge thread can
 * combine runs into longer runs, and merge does a k-way merge of all runs, appending each distinct
 * key to the tree. Run nodes are freed as the run iterators move past them.
 */
package com.list.ontobase.core.inference.rete;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.common.SharedBlockCache;
import com.list.ontobase.core.common.btree.BTreeNode;
import com.list.ontobase.core.common.btree.BTreeNodeFactory;
import com.list.ontobase.core.common.btree.SharedCacheBTree;
import com.list.ontobase.core.common.btree.SharedCacheBTreeManager;
import com.list.ontobase.core.common.merge.BulkRunMerger;

import java.util.List;

public class BetaMemoryTree extends SharedCacheBTree {
	/**
	 * Passed to the BulkRunMerger constructor; derived from the cache size divided by the node
	 * size and capped at 3,000,000.
	 */
	private int bulkMergeCount;

	public BetaMemoryTree(boolean create, String name, int divSize,
			int cacheSize, BTreeNodeFactory factory, SharedBlockCache cache,
			SharedCacheBTreeManager scm, int sharedID) throws CoreException {
		super(create, name, divSize, factory, cache, scm, sharedID);

		// For example, a cacheSize of 8,388,608 with a node size of 4096 gives 2048; the cap
		// applies only when the quotient exceeds 3,000,000.
		int cnt = cacheSize / factory.getSize();
		if (cnt > 3000000) {
			cnt = 3000000;
		}
		this.bulkMergeCount = cnt;
		
	}

	/**
	 * Returns the keys of one node from the index moreThan reports for min through the last key,
	 * or null when that index is negative; the node is read under the tree lock.
	 */
	private byte[][] findMoreThan(BTreeNode node, byte[] min) throws CoreException {
		lock.lock();
		try {
			byte[][] data;
			int more = node.moreThan(min, 0, min.length);
			if (more < 0) {
				return null;
			}
			// With 10 keys and more = 7, the array holds keys 7, 8 and 9.
			data = new byte[node.getCount() - more][];
			int pos = 0;
			for (int i = more; i < node.getCount(); i++) {
				byte[] key = node.getKey(i);
				data[pos] = key;
				pos++;
			}
			return data;
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Returns keys 0 through the index lessThan reports for max, inclusive, or null when that
	 * index is negative; less = 2 yields three keys.
	 */
	private byte[][] findLessThan(BTreeNode node, byte[] max) throws CoreException {
		lock.lock();
		try {
			byte[][] data;
			int less = node.lessThan(max, 0, max.length);
			if (less < 0) {
				return null;
			}
			data = new byte[less+1][];
			int pos = 0;
			for(int i=0; i<=less;i++) {
				byte[] key = node.getKey(i);
				data[pos] = key;
				pos++;
			}
			return data;
		} finally {
			lock.unlock();
		}		
	}
	
	/**
	 * Applies both bounds within a single node and returns keys from index more through less
	 * inclusive. It returns null when either index is negative or the lower index passes the
	 * upper, so an empty array is never returned.
	 */
	private byte[][] findBetween(BTreeNode node, byte[] min, byte[] max) throws CoreException {
		lock.lock();
		try {
			byte[][] data;
			int more = node.moreThan(min, 0, min.length);
			if (more < 0) {
				return null;
			}
			int less = node.lessThan(max, 0, max.length);
			if (less < 0) {
				return null;
			}
			
			if (more > less) {
				return null;
			}
			
			// For more = 2 and less = 4, this holds three keys.
			data = new byte[less-more+1][];
			int pos = 0;
			for(int i=more; i<=less; i++) {
				byte[] key = node.getKey(i);
				data[pos] = key;
				pos++;
			}
			return data;
		} finally {
			lock.unlock();
		}		
	}
	
	/**
	 * The iterator's constructor already locates the bounding nodes and reads the first slice, so
	 * the first key is available at once.
	 */
	public BetaMemoryTreeIterator findRange(byte[] min, byte[] max) throws CoreException {
		return new BetaMermoryTreeIterator(this, min, max);
	}
	
	/**
	 * clear() runs first; merge then fills the tree through append.
	 */
	public BetaMemoryBulkRunManager getBulkManager(MessageHandler mh) throws CoreException {
		clear();
		return new BetaMemoryBulkRunManager(mh);
	}
	
	/**
	 * Range iterator that always holds the following key in next, so hasNext only checks that
	 * field. data, pos and count track the unread part of the current node's slice, and nextNodeID
	 * is the node to read after it (-1 when there is none). maxNode marks where the upper bound
	 * must be applied.
	 */
	public class BetaMermoryTreeIterator implements BetaMemoryTreeIterator {
		private BetaMemoryTree tree;
		private byte[] min;
		private byte[] max;
		private BTreeNode maxNode;
		private int nextNodeID;
		private byte[][] data;
		private int count;
		private int pos;
		private byte[] next;
		
		public BetaMermoryTreeIterator(BetaMemoryTree tree, byte[] min, byte[] max) throws CoreException {
			this.tree = tree;
			this.min = min;
			this.max = max;
			this.next = null;
			init();
		}
		
		/**
		 * Looks up the nodes that min and max fall into; when they are the same node, one
		 * findBetween slice is the whole result. Otherwise the keys from min to the end of the
		 * first node are taken, and if there are none the linked node is tried once, using
		 * findBetween if it is the max node. The first key is then moved into next.
		 */
		private void init() throws CoreException {
			BTreeNode minNode;
			minNode = tree.findNode(min, 0,  min.length);
			maxNode = tree.findNode(max, 0, max.length);
			if (minNode.getID() == maxNode.getID()) {
				data = tree.findBetween(minNode, min, max);
				count = (data == null) ? 0 : data.length;
				pos = 0;
				if (count > 0) {
					next = data[pos];
					pos++;
					// count holds the keys still left in data after next, not counting next
					// itself.
					count--;
				}
				nextNodeID = -1;
			} else {
				data = tree.findMoreThan(minNode, min);
				nextNodeID = minNode.getLink();
				if ((data == null) && (nextNodeID != -1)) {
					BTreeNode node = tree.loadNode(nextNodeID);
					if (node.getID() == maxNode.getID()) {
						data = tree.findBetween(node, min, max);
						nextNodeID = -1;
					} else {
						data = tree.findMoreThan(node, min);
						nextNodeID = node.getLink();
					}
				}
				count = (data == null) ? 0 : data.length;
				pos = 0;
				if (count > 0) {
					next = data[pos];
					pos++;
					count--;
				}				
			}
		}
		
		/**
		 * Loads the linked node's slice into data. The max node is cut with findLessThan and ends
		 * the chain; any other node is cut with findMoreThan and its link becomes the next ID.
		 * Nothing happens once nextNodeID is negative, which leaves count at zero.
		 */
		private void loadValue() throws CoreException {
			BTreeNode node;
			if (nextNodeID >= 0) {
				if (nextNodeID == maxNode.getID()) {
					data = tree.findLessThan(maxNode, max);
					count = (data == null) ? 0 : data.length;
					pos = 0;
					nextNodeID = -1;
				} else {
					node = tree.loadNode(nextNodeID);
					data = tree.findMoreThan(node, min);
					count = (data == null) ? 0 : data.length;
					pos = 0;
					nextNodeID = node.getLink();
				}
			}			
		}
		
		/**
		 * A CoreException while loading ends the iteration quietly, since hasNext and next cannot
		 * throw it.
		 */
		private void findNext() {
			if (count == 0) {
				try {
					loadValue();
				} catch (CoreException e) {
					next = null;
					return;
				}
				// A count that is still zero after loading means the chain is exhausted or the
				// node gave no keys; next becomes null, so hasNext reports false.
				if (count == 0) {
					next = null;
					return;
				}
			}
			next = data[pos];
			pos++;
			count--;
		}
		
		public boolean hasNext() {
			if (next == null) {
				return false;
			}
			return true;
		}
		
		/**
		 * Returns the prefetched key and prefetches the one after it; past the end it returns
		 * null.
		 */
		public byte[] next() {
			byte[] ret = next;
			findNext();
			return ret;
		}
		
		/**
		 * Drops the held references; hasNext reports false afterwards.
		 */
		public void close() {
			if (data != null) {
				for (int i=0; i<data.length; i++) {
					data[i] = null;
				}
			}
			tree = null;
			min = null;
			max = null;
			maxNode = null;
			data = null;
			next = null;
		}
	}
	
	/**
	 * Streams the keys of one run by following its node chain from run.startID. Each entry is
	 * tagged with the run's number so the merge knows which run to refill from. Each node ID is
	 * freed through the manager once the iterator leaves that node, and the last one is freed when
	 * the chain ends.
	 */
	public class BetaMemoryBulkRunIterator {
		private BetaMemoryBulkRunManager mgr;
		private int number;
		private BTreeNode node;
		private int totalCnt;
		private int cnt;
		private BetaMemoryTreeBulkEntry next;
		
		public BetaMemoryBulkRunIterator(
				BetaMemoryBulkRunManager mgr, 
				BulkRunMerger.Run run, int number) throws CoreException {
			this.mgr = mgr;
			this.number = number;
			loadNode((int)run.startID);
			findNext();
		}
		
		/**
		 * The previous node is freed only after the new one has been read.
		 */
		private void loadNode(int id) throws CoreException {
			BTreeNode free = this.node;
			this.node = mgr.readNode(id);
			this.totalCnt = this.node.getCount();
			this.cnt = 0;
			if (free != null) {
				mgr.freeID(free.getID());
			}
		}
		
		private void findNext() throws CoreException {
			// When the current node is used up, the iterator follows its link, or ends the run
			// when the link is -1; a linked node that turns out empty also ends the run.
			if (cnt >= totalCnt) {
				int nextID = this.node.getLink();
				if (nextID == -1) {
					mgr.freeID(this.node.getID());
					mgr = null;
					node = null;
					next = null;
					return;
				}
				loadNode(nextID);
				if (cnt >= totalCnt) {
					mgr.freeID(this.node.getID());
					mgr = null;
					node = null;
					next = null;
					return;					
				}
			}
			// A fresh entry is made for each key because the sorter keeps the reference until that
			// entry is removed.
			next = new BetaMemoryTreeBulkEntry();
			next.number = number;
			next.key = node.getKey(cnt);
			cnt++;
		}
		
		public boolean hasNext() {
			if (next == null) {
				return false;
			}
			return true;
		}

		public BetaMemoryTreeBulkEntry next() throws CoreException {
			BetaMemoryTreeBulkEntry ret = next;
			findNext();
			return ret;
		}
		
		public void close() throws CoreException {
			mgr = null;
			node = null;
			next = null;
		}
	}

	
	/**
	 * Owns the bulk runs for this tree. Its node and ID helpers take the tree lock, so file and
	 * ID-allocation work from the in-merge thread and from the caller is serialized.
	 */
	public class BetaMemoryBulkRunManager extends BulkRunMerger {
		private MessageHandler mh;
		private BetaMemoryBulkRunIterator[] runIter;

		public BetaMemoryBulkRunManager(MessageHandler mh) throws CoreException {
			super(BetaMemoryTree.this.bulkMergeCount);
			this.mh = mh;			
		}

		private BTreeNode readNode(int id) throws CoreException {
			lock.lock();
			try {
				byte data[] = null;
				data = BetaMemoryTree.this.file.read(id);
				BTreeNode node = (BTreeNode)BetaMemoryTree.this.factory.create(id, data);
				return node;
			} finally {
				lock.unlock();
			}
		}
		
		private void writeNode(BTreeNode node) throws CoreException {
			lock.lock();
			try {
				BetaMemoryTree.this.file.write(node);
			} finally {
				lock.unlock();
			}
		}
		
		private void freeID(int nodeID) throws CoreException {
			lock.lock();
			try {
				BetaMemoryTree.this.free(nodeID);
			} finally {
				lock.unlock();
			}
		}
		
		private int createID() throws CoreException {
			lock.lock();
			try {
				return BetaMemoryTree.this.createNodeID();
			} finally {
				lock.unlock();
			}
		}
				
		/**
		 * Pulls the next entry of run number, or null when that run has no iterator or is
		 * exhausted.
		 */
		private BetaMemoryTreeBulkEntry readKey(int number) throws CoreException {
			BetaMemoryBulkRunIterator iter = runIter[number];
			if (iter == null) {
				return null;
			}
			if (iter.hasNext()) {
				return iter.next();
			} else {
				return null;
			}
		}

		/**
		 * Drains the sorter in ascending key order into a new chain of nodes and registers it as a
		 * run. When append refuses a key because the node is full, a new node is allocated and
		 * linked from the full one, the full node is written, and the key goes into the new node.
		 * The last node gets link -1 so run iterators know where to stop.
		 */
		public void makeRun(BetaMemoryTreeBulkSorter sorter) throws CoreException {
			BTreeNode n;
			BTreeNode node = BetaMemoryTree.this.factory.create(createID(), true);
			
			int startID = node.getID();
			// The count is read before draining because removeTop lowers it.
			int count = sorter.getCount();
			for (int wcnt=0; wcnt<count; wcnt++) {
				BetaMemoryTreeBulkEntry e = sorter.removeTop();
				if (!node.append(e.key, 0, e.key.length, new byte[0], 0, 0)) {
					n = BetaMemoryTree.this.factory.create(createID(), true);
					node.setLink(n.getID());
					
					writeNode(node);
					node = n;
					node.append(e.key, 0, e.key.length, new byte[0], 0, 0);
				}
			}
			
			node.setLink(-1);
			writeNode(node);
			addRun(startID, count);
		}
		
		/**
		 * Waits for any background in-merge before collecting runs; an interrupt is logged and
		 * the wait is resumed until the in-merge has finished.
		 */
		public void merge() throws CoreException {
			joinInMergeAndPrepare(mh);
			// One iterator is opened per run, and the heap is seeded with each run's first key;
			// run idx maps to runIter[idx] and to entry.number.
			int count = runList.size();
			
			BetaMemoryTreeBulkSorter sorter = new BetaMemoryTreeBulkSorter(count);
			runIter = new BetaMemoryBulkRunIterator[count];
			int idx = -1;
			for (Run run : runList) {
				idx++;
				runIter[idx] = new BetaMemoryBulkRunIterator(this, run, idx);
				BetaMemoryTreeBulkEntry key = readKey(idx);
				if (key != null) {
					sorter.insert(key);
				}
			}

			BetaMemoryTreeBulkEntry e = null;
			BetaMemoryTreeBulkEntry prev = null;
			// Each removed entry is the smallest pending key. Its run is refilled at once, so the
			// heap holds at most one key per run.
			while((e=sorter.removeTop()) != null) {
				BetaMemoryTreeBulkEntry next = readKey(e.number);
				if (next != null) {
					sorter.insert(next);
				}				
				// Equal keys leave the heap one after another, so comparing with the last appended
				// key is enough to skip duplicates across runs.
				if ((prev == null) || (BetaMemoryTreeBulkSorter.compareTo(prev, e) != 0)) {
					BetaMemoryTree.this.append(e.key, 0, e.key.length, new byte[0], 0, 0);
					prev = e;
				}
			}
			// The run nodes have already been freed as the iterators consumed them.
			runIter = null;
			runList = null;
		}
		
		@Override
		protected InMergeThread createInMergeThread() {
			return new InMergeThreadImpl(this, mh);
		}

		@Override
		protected void finish() throws CoreException {
			if (runIter != null) {
				for(BetaMemoryBulkRunIterator iter : runIter) {
					if (iter != null) {
						iter.close();
					}
				}
				for(int i=0; i<runIter.length; i++) {
					runIter[i] = null;
				}
			}
			mh = null;
			runIter = null;
		}
	}

	/**
	 * Background merge step that combines runs from through to of the list into one new run. It
	 * uses the same heap merge as merge but keeps duplicate keys.
	 */
	public class InMergeThreadImpl extends BulkRunMerger.InMergeThread {
		private BetaMemoryBulkRunManager mgr;

		public InMergeThreadImpl(BetaMemoryBulkRunManager mgr,
				MessageHandler mh) {
			// InMergeThread is an inner class of BulkRunMerger, so its superclass constructor is
			// called with mgr as the enclosing instance.
			mgr.super(mh);
			this.mgr = mgr;
		}

		@Override
		protected BulkRunMerger.Run inMerge(List<BulkRunMerger.Run> runList, int from, int to)
				throws CoreException {
			// from and to are inclusive: from = 3 and to = 7 merge five runs.
			int count = to-from+1;
			BetaMemoryTreeBulkSorter sorter = new BetaMemoryTreeBulkSorter(count);
			
			BTreeNode n;
			BTreeNode node = BetaMemoryTree.this.factory.create(mgr.createID(), true);
			BulkRunMerger.Run r = mgr.new Run();
			r.startID = node.getID();
			
			// The merge uses the manager's runIter field because readKey reads from it; the field
			// is reset to null once the merged run is written.
			mgr.runIter = new BetaMemoryBulkRunIterator[count];
			int idx = -1;
			for (int i=from; i<=to; i++) {
				BulkRunMerger.Run run = runList.get(i);
				idx++;
				mgr.runIter[idx] = new BetaMemoryBulkRunIterator(mgr, run, idx);
				BetaMemoryTreeBulkEntry key = mgr.readKey(idx);
				if (key != null) {
					sorter.insert(key);
				}
			}
			
			BetaMemoryTreeBulkEntry e = null;
			while((e=sorter.removeTop()) != null) {
				BetaMemoryTreeBulkEntry next = mgr.readKey(e.number);
				if (next != null) {
					sorter.insert(next);
				}				
				// A full node is handled as in makeRun: allocate a node, link it, write the full
				// node, then append the key to the new node.
				if (!node.append(e.key, 0, e.key.length, new byte[0], 0, 0)) {
					n = BetaMemoryTree.this.factory.create(mgr.createID(), true);
					node.setLink(n.getID());
					mgr.writeNode(node);
					node = n;
					node.append(e.key, 0, e.key.length, new byte[0], 0, 0);
				}
			}
			node.setLink(-1);
			mgr.writeNode(node);
			mgr.runIter = null;
			return r;
		}

		@Override
		protected void finish() throws CoreException {
			this.mgr = null;
		}		
	}
}
