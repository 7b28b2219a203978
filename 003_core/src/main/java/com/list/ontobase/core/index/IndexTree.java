/*
 * Keeps a B+tree of index entries on top of BTree and serves range reads, full scans and bulk
 * loading. A range query finds the leaves holding min and max, then walks the leaf chain forward
 * by link or backward by plink, turning each stored key/value pair into a NodeID through an
 * IndexKeyMaker. A full scan starts at the first leaf and decodes entries itself. Bulk loading
 * writes sorted batches as runs of linked nodes, combines ranges of runs through
 * InMergeThreadImpl, then heap-merges the remaining runs and appends every entry to the tree in
 * comparator order. Node reads, writes and ID changes go through the tree's shared lock.
 */
package com.list.ontobase.core.index;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.common.btree.BTree;
import com.list.ontobase.core.common.btree.BTreeNode;
import com.list.ontobase.core.common.btree.BTreeNodeFactory;
import com.list.ontobase.core.common.merge.BulkRunMerger;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.util.array.ByteArrayUtil;

import java.util.List;

public class IndexTree extends BTree {
	/**
	 * Passed to BulkRunMerger by each bulk manager; derived from how many nodes fit in the cache.
	 */
	private int bulkMergeCount;
	private RepositoryService rs;
	public IndexTree(boolean create, String name, int divSize, int cacheSize, BTreeNodeFactory factory, RepositoryService rs) throws CoreException {
		super(create, name, divSize, cacheSize, factory);
		
		// Nodes that fit in the cache, capped at ten million; e.g. a 67108864-byte cache with
		// 8192-byte nodes gives 8192.
		int cnt = cacheSize / factory.getSize();
		if( cnt > 10000000 ) cnt = 10000000;
		bulkMergeCount = cnt;
		this.rs = rs;
	}
	/**
	 * Converts every entry of node from the position moreThan reports for min through the last
	 * entry, under the tree lock; returns null when moreThan is negative, meaning no entry
	 * qualifies.
	 */
	private NodeID[] findMoreThan(IndexKeyMaker maker, BTreeNode node, byte[] min) throws CoreException {
		
		lock.lock();
		try {
			int more = node.moreThan(min, 0, min.length);
			if( more < 0 ) {
				return null;
			}
			// e.g. 10 entries with more = 3 gives indices 3..9, seven NodeIDs.
			NodeID[] data = new NodeID[node.getCount()-more];
			int pos = 0;
			for( int i = more ; i < node.getCount() ; i++ ) {
				byte[] key = node.getKey(i);
				byte[] value = node.getValue(i);
				
				data[pos] = maker.convert(key, value);
				pos++;
			}
			return data;
		} finally {
			lock.unlock();
		}
	}
	/**
	 * Converts entries 0 through the index lessThan reports for max, inclusive, hence less+1
	 * slots; returns null when lessThan is negative.
	 */
	private NodeID[] findLessThan(IndexKeyMaker maker, BTreeNode node, byte[] max) throws CoreException {
		lock.lock();
		try {
			int less = node.lessThan(max, 0, max.length);
			if( less < 0 ) {
				return null;
			}
			NodeID[] data = new NodeID[less+1];
			int pos = 0;
			for( int i = 0 ; i <= less ; i++ ) {
				byte[] key = node.getKey(i);
				byte[] value = node.getValue(i);
				
				data[pos] = maker.convert(key, value);
				pos++;
			}
			return data;
		} finally {
			lock.unlock();
		}
	}
	/**
	 * Converts the inclusive slice from moreThan(min) to lessThan(max) of one node; returns null
	 * if either bound is negative or the bounds cross.
	 */
	private NodeID[] findBetween(IndexKeyMaker maker, BTreeNode node, byte[] min, byte[] max) throws CoreException {
		lock.lock();
		try {
			int more = node.moreThan(min, 0, min.length);
			if( more < 0 ) {
				return null;
			}
			int less = node.lessThan(max, 0, max.length);
			if( less < 0 ) {
				return null;
			}
			
			if( more > less ) {
				return null;
			}
			// e.g. more = 2, less = 5 gives four NodeIDs.
			NodeID[] data = new NodeID[less-more+1];
			int pos = 0;
			for( int i = more ; i <= less ; i++ ) {
				byte[] key = node.getKey(i);
				byte[] value = node.getValue(i);
				
				data[pos] = maker.convert(key, value);
				pos++;
			}
			return data;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Any direction other than DIRECTION_ASC yields the descending iterator; both iterators begin
	 * reading leaves in their constructors.
	 */
	public IndexIterator findRange(IndexKeyMaker maker, byte[] min, byte[] max, int direction) throws CoreException {
		if( direction == IndexOrder.DIRECTION_ASC ) {
			return new IndexTreeIteratorAsc(this, maker, min, max);
		} else {
			return new IndexTreeIteratorDesc(this, maker, min, max);
		}
	}
	public IndexIterator getIteratorAll() throws CoreException {
		return new IndexTreeIteratorAll(this);
	}
	/**
	 * Estimates the entries between min and max by descending two root-to-leaf paths, one led by
	 * min and one by max. While both paths share a node, the estimate is the index gap there. Once
	 * they split, it adds the entries right of min in its node and left of max in its node,
	 * scaling the earlier total by entryCnt as a fan-out. The value from the last level walked is
	 * returned.
	 */
	public double getCost(byte[] min, byte[] max) throws CoreException {
		lock.lock();
		try {
			BTreeNode minNode = root;
			BTreeNode maxNode = root;
			double cost = 0;
			int entryCnt = 400;
			int prevNum = 0;
			for( int i = level ; i >= 1 ; i-- ) {
				int minCnt = minNode.getCount();
				int minIdx = minNode.moreThan(min, 0, min.length);
				int maxIdx = maxNode.lessThan(max, 0, max.length);
				// e.g. root: minIdx 2, maxIdx 5 gives prevNum 3. Next level split with minCnt 100,
				// minIdx 90, maxIdx 20: currNum 30, cost 30 + 3*400 = 1230, prevNum 33.
				if( minNode.getID() == maxNode.getID() ) {
					prevNum = maxIdx - minIdx;
					cost = prevNum;
				} else {
					int currNum = minCnt - minIdx + maxIdx;
					cost = currNum + prevNum*entryCnt;
					prevNum = currNum+prevNum;
				}
				minNode = loadNode(minNode.next(min, 0, min.length));
				maxNode = loadNode(maxNode.next(max, 0, max.length));
			}
			return cost;
		} finally {
			lock.unlock();
		}
	}
	/**
	 * Each call creates a fresh manager bound to this tree's nodes, lock and bulkMergeCount.
	 */
	public IndexBulkRunManager getBulkManager(MessageHandler mh) throws CoreException {
		return new IndexBulkRunManager(mh);
	}
	/**
	 * Ascending range iterator. next always holds the entry next() will return, so hasNext is a
	 * null check. data holds the converted entries of the current leaf, pos the next slot to read
	 * and count how many remain.
	 */
	public class IndexTreeIteratorAsc implements IndexIterator {
		private IndexTree tree;
		private IndexKeyMaker maker;
		private byte[] min;
		private byte[] max;
		/**
		 * The leaf holding max; reaching its ID stops the link walk and switches to lessThan
		 * filtering.
		 */
		private BTreeNode maxNode;
		
		/**
		 * ID of the next leaf to read, or -1 when no further leaf is queued.
		 */
		private int nextNodeID;
		private NodeID[] data;
		private int count;
		private int pos;
		
		private NodeID next;
		
		public IndexTreeIteratorAsc(IndexTree tree, IndexKeyMaker maker, byte[] min, byte[] max) throws CoreException {
			this.tree = tree;
			this.maker = maker;
			this.min = min;
			this.max = max;
			init();
		}
		private void init() throws CoreException {
			BTreeNode minNode = tree.findNode(min, 0, min.length);
			maxNode = tree.findNode(max, 0, max.length);
			// When min and max share one leaf, a single slice holds the whole result and no other
			// leaf is read.
			if( minNode.getID() == maxNode.getID() ) {
				data = tree.findBetween(maker, minNode, min, max);
				count = data == null ? 0 : data.length;
				pos = 0;
				if( count > 0 ) {
					next = data[pos];
					pos++;
					count--;
				}
				nextNodeID = -1;
			} else {
				// Otherwise reads from min to the end of its leaf and queues the next leaf by
				// link. If nothing there reaches min, the following leaf is tried once, with
				// findBetween if it is already the max leaf.
				data = tree.findMoreThan(maker, minNode, min);
				nextNodeID = minNode.getLink();
				if( data == null && nextNodeID != -1 ) {
					BTreeNode node = tree.loadNode(nextNodeID);
					if( node.getID() == maxNode.getID() ) {
						data = tree.findBetween(maker, node, min, max);
						nextNodeID = -1;
					} else {
						data = tree.findMoreThan(maker, node, min);
						nextNodeID = node.getLink();
					}
				}
				count = data == null ? 0 : data.length;
				pos = 0;
				// Primes next with the first entry so hasNext works before any next() call.
				if( count > 0 ) {
					next = data[pos];
					pos++;
					count--;
				}
			}

		}
		/**
		 * Refills data from the leaf at nextNodeID. The max leaf is cut at max and ends the walk;
		 * any other leaf is read from min onward and its link queued. Does nothing while
		 * nextNodeID is negative.
		 */
		private void loadValue() throws CoreException {
			if( nextNodeID >= 0 ) {
				if( nextNodeID == maxNode.getID() ) {
					data = tree.findLessThan(maker, maxNode, max);
					count = data == null ? 0 : data.length;
					pos = 0;
					nextNodeID = -1;
				} else {
					BTreeNode node = tree.loadNode(nextNodeID);
					data = tree.findMoreThan(maker, node, min);
					count = data == null ? 0 : data.length;
					pos = 0;
					nextNodeID = node.getLink();
				}
			}
		}
		/**
		 * An empty refill, whether the walk ended or the loaded leaf yielded nothing, sets next to
		 * null and ends iteration.
		 */
		private void findNext() throws CoreException {
			if( count == 0 ) {
				loadValue();
				if( count == 0 ) {
					next = null;
					return;
				}
			}
			next = data[pos];
			pos++;
			count--;
		}

		
		@Override
		public boolean hasNext() {
			if( next == null )
				return false;
			else
				return true;
		}
		@Override
		public NodeID next() throws CoreException {
			NodeID ret = next;
			findNext();
			return ret;
		}
		/**
		 * Clears the buffered entries and references; hasNext then reports false.
		 */
		public void close() {
			if( data != null ) {
				for( int i = 0 ; i < data.length ; i++ ) {
					data[i] = null;
				}
			}
			tree = null;
			maker = null;
			min = null;
			max = null;
			maxNode = null;
			data = null;
			next = null;
		}

	}
	/**
	 * Descending mirror of the ascending iterator: starts in the leaf holding max, walks toward
	 * min through plink, and reads each data array from its last slot down.
	 */
	public class IndexTreeIteratorDesc implements IndexIterator {
		private IndexTree tree;
		private IndexKeyMaker maker;
		private byte[] min;
		private byte[] max;
		/**
		 * The leaf holding min; reaching its ID stops the walk and switches to moreThan filtering.
		 */
		private BTreeNode minNode;
		
		private int nextNodeID;
		private NodeID[] data;
		private int count;
		private int pos;
		
		private NodeID next;
		
		public IndexTreeIteratorDesc(IndexTree tree, IndexKeyMaker maker, byte[] min, byte[] max) throws CoreException {
			this.tree = tree;
			this.maker = maker;
			this.min = min;
			this.max = max;
			init();
		}
		private void init() throws CoreException {
			BTreeNode maxNode = tree.findNode(max, 0, max.length);
			minNode = tree.findNode(min, 0, min.length);
			if( minNode.getID() == maxNode.getID() ) {
				data = tree.findBetween(maker, minNode, min, max);
				count = data == null ? 0 : data.length;
				// pos starts at the last slot so entries come out from the high end first.
				pos = count - 1;
				if( count > 0 ) {
					next = data[pos];
					pos--;
					count--;
				}
				nextNodeID = -1;
			} else {
				// Reads from the start of max's leaf up to max and queues the previous leaf; an
				// empty result tries that previous leaf once.
				data = tree.findLessThan(maker, maxNode, max);
				nextNodeID = maxNode.getPLink();
				if( data == null && nextNodeID != -1 ){
					BTreeNode node = tree.loadNode(nextNodeID);
					if( node.getID() == minNode.getID() ) {
						data = tree.findBetween(maker, node, min, max);
						nextNodeID = -1;
					} else {
						data = tree.findLessThan(maker, node, max);
						nextNodeID = node.getPLink();
					}
				}
				count = data == null ? 0 : data.length;
				pos = count - 1;
				if( count > 0 ) {
					next = data[pos];
					pos--;
					count--;
				}
			}
		}
		/**
		 * Mirror of the ascending refill: the min leaf is cut at min and ends the walk, others are
		 * cut at max and their plink queued.
		 */
		private void loadValue() throws CoreException {
			if( nextNodeID >= 0 ) {
				if( nextNodeID == minNode.getID() ) {
					data = tree.findMoreThan(maker, minNode, min);
					count = data == null ? 0 : data.length;
					pos = count - 1;
					nextNodeID = -1;
				} else {
					BTreeNode node = tree.loadNode(nextNodeID);
					data = tree.findLessThan(maker, node, max);
					count = data == null ? 0 : data.length;
					pos = count - 1;
					nextNodeID = node.getPLink();
				}
			}
		}
		private void findNext() throws CoreException {
			if( count == 0 ) {
				loadValue();
				if( count == 0 ) {
					next = null;
					return;
				}
			}
			next = data[pos];
			pos--;
			count--;
		}

		
		@Override
		public boolean hasNext() {
			if( next == null )
				return false;
			else
				return true;
		}
		@Override
		public NodeID next() throws CoreException {
			NodeID ret = next;
			findNext();
			return ret;
		}
		public void close() {
			if( data != null ) {
				for( int i = 0 ; i < data.length ; i++ ) {
					data[i] = null;
				}
			}
			tree = null;
			maker = null;
			min = null;
			max = null;
			minNode = null;
			data = null;
			next = null;
		}

	}
	/**
	 * Sorts and merges bulk-loaded entries through BulkRunMerger. makeRun stores one sorted batch
	 * as a chain of new nodes, and merge streams all runs into the tree. runIter is shared state:
	 * readKey reads it, and merge and inMerge each set it before their first readKey.
	 */
	public class IndexBulkRunManager extends BulkRunMerger {
		private MessageHandler mh;
		private IndexBulkRunIterator[] runIter;
		public IndexBulkRunManager(MessageHandler mh) throws CoreException {
			super(bulkMergeCount);
			this.mh = mh;
		}
		/**
		 * Builds a node straight from the file and factory rather than through loadNode, holding
		 * the tree lock around the shared file.
		 */
		private BTreeNode readNode(int id) throws CoreException {
			lock.lock();
			try {
				byte[] data = null;
				data = file.read(id);
				return (BTreeNode) factory.create(id, data);
			} finally {
				lock.unlock();
			}
		}
		private void writeNode(BTreeNode node) throws CoreException {
			lock.lock();
			try {
				file.write(node);
			} finally {
				lock.unlock();
			}
		}
		/**
		 * Passes nodeID to the tree's free under the lock; run iterators call it as they consume
		 * run nodes.
		 */
		private void freeID(int nodeID) throws CoreException {
			lock.lock();
			try {
				free(nodeID);
			} finally {
				lock.unlock();
			}
		}
		private int createID() throws CoreException {
			lock.lock();
			try {
				return createNodeID();
			} finally {
				lock.unlock();
			}
		}
		/**
		 * Next entry of run number, or null when that run has no iterator or is used up.
		 */
		private IndexTreeBulkEntry readKey(int number) throws CoreException {
			IndexBulkRunIterator iter = runIter[number];
			if( iter == null ) return null;
			if( iter.hasNext() ) {
				return iter.next();
			} else {
				return null;
			}
		}
		/**
		 * Drains sorter in heap order into a chain of new nodes. When append reports a full node,
		 * a new node is allocated, linked from the full one, and the full one written. The last
		 * node gets link -1, and the run is registered by its first node ID and entry count.
		 */
		public void makeRun(IndexTreeBulkSorter sorter) throws CoreException {
			BTreeNode node = factory.create(createID(), true);
			int startID = node.getID();
			
			int count = sorter.getCount();
			for( int wcnt = 0 ; wcnt < count ; wcnt++ ) {
				IndexTreeBulkEntry e = sorter.removeTop();
				if( !node.append(e.key, 0, e.key.length, e.value, 0, e.value.length) ) {
					BTreeNode n = factory.create(createID(), true);
					node.setLink(n.getID());
					writeNode(node);
					node = n;
					node.append(e.key, 0, e.key.length, e.value, 0, e.value.length);
				}
			}
			node.setLink(-1);
			writeNode(node);
			addRun(startID, count);
		}
		/**
		 * If joinInMergeAndPrepare returns true, the current thread's interrupt flag is set and
		 * the merge still proceeds.
		 */
		public void merge() throws CoreException {
			if( joinInMergeAndPrepare(mh) ) {
				Thread.currentThread().interrupt();
			}
			
			int count = runList.size();
			
			// The heap holds at most one entry per run at a time, so a capacity of the run count
			// is enough; each run is seeded with its first entry.
			IndexTreeBulkSorter sorter = new IndexTreeBulkSorter(count, rs);
			runIter = new IndexBulkRunIterator[count];
			
			int idx = -1;
			for( Run run : runList ) {
				idx++;
				runIter[idx] = new IndexBulkRunIterator(this, run, idx);
				IndexTreeBulkEntry key = readKey(idx);
				if( key != null ) {
					sorter.insert(key);
				}
			}

			IndexTreeBulkEntry e = null;
			// Pops the smallest entry, refills from the run it came from by its number, and
			// appends it to the tree; e.g. runs [1,4] and [2,3] give appends 1, 2, 3, 4.
			while( (e = sorter.removeTop()) != null ) {
				IndexTreeBulkEntry next = readKey(e.number);
				if( next != null ) sorter.insert(next);
				
				append(e.key, 0, e.key.length, e.value, 0, e.value.length);
			}
			runIter = null;
			runList = null;
		}
		protected InMergeThread createInMergeThread() {
			return new InMergeThreadImpl(this, mh);
		}
		/**
		 * Closes any run iterators still held and drops references.
		 */
		protected void finish() throws CoreException {
			if( runIter != null ) {
				for( IndexBulkRunIterator iter : runIter ) {
					if( iter != null ) iter.close();
				}
				for( int i = 0 ; i < runIter.length ; i++ ) {
					runIter[i] = null;
				}
			}
			mh = null;
			runIter = null;
		}
	}
	/**
	 * Reads a run's node chain in order, tagging each entry with number so the merger knows which
	 * run to refill. Each consumed node's ID is freed when the next node is loaded, and the last
	 * node's at the end of the chain.
	 */
	public class IndexBulkRunIterator {
		private IndexBulkRunManager mgr;
		private int number;
		private BTreeNode node;
		private int totalCnt;
		private int cnt;
		private IndexTreeBulkEntry next;
		
		public IndexBulkRunIterator(IndexBulkRunManager mgr, BulkRunMerger.Run run, int number) throws CoreException {
			this.mgr = mgr;
			this.number = number;
			loadNode((int)run.startID);
			findNext();
		}
		/**
		 * The new node is read before the previous node's ID is freed.
		 */
		private void loadNode(int id) throws CoreException {
			BTreeNode free = node;
			node = mgr.readNode(id);
			totalCnt = node.getCount();
			cnt = 0;
			if( free != null ) mgr.freeID(free.getID());
		}
		private void findNext() throws CoreException {
			// Current node used up: follows link; link -1 or an empty next node ends the run,
			// freeing the last node and dropping mgr.
			if( cnt >= totalCnt ) {
				int nextID = node.getLink();
				if( nextID == -1 ) {
					mgr.freeID(node.getID());
					mgr = null;
					node = null;
					next = null;
					return;
				} else {
					loadNode(nextID);
					if( cnt >= totalCnt ) {
						mgr.freeID(node.getID());
						mgr = null;
						node = null;
						next = null;
						return;
					}
				}
			}
			next = new IndexTreeBulkEntry();
			next.number = number;
			next.key = node.getKey(cnt);
			next.value = node.getValue(cnt);
			cnt++;
		}
		
		public boolean hasNext() {
			if( next == null )
				return false;
			else
				return true;
		}
		public IndexTreeBulkEntry next() throws CoreException {
			IndexTreeBulkEntry ret = next;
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
	 * Merges the runs at positions from..to of runList into one new run chain, using the same heap
	 * merge as merge but writing nodes the way makeRun does.
	 */
	public class InMergeThreadImpl extends BulkRunMerger.InMergeThread {
		private IndexBulkRunManager mgr;
		
		public InMergeThreadImpl(IndexBulkRunManager mgr, MessageHandler mh) {
			// mgr.super binds this inner-class subclass to mgr as its enclosing BulkRunMerger
			// instance.
			mgr.super(mh);
			this.mgr = mgr;
		}
		protected BulkRunMerger.Run inMerge(List<BulkRunMerger.Run> runList, int from, int to) throws CoreException {
			
			// from and to are both inclusive; e.g. from 4, to 7 merges four runs.
			int count = to - from + 1;
			IndexTreeBulkSorter sorter = new IndexTreeBulkSorter(count, rs);
			BTreeNode node = factory.create(mgr.createID(), true);
			BulkRunMerger.Run r = mgr.new Run();
			r.startID = node.getID();
			
			// Replaces the manager's shared runIter, which readKey reads.
			mgr.runIter = new IndexBulkRunIterator[count];

			
			int idx = -1;
			for( int i = from ; i <= to ; i++ ) {
				BulkRunMerger.Run run = runList.get(i);
				idx++;
				mgr.runIter[idx] = new IndexBulkRunIterator(mgr, run, idx);
				
				IndexTreeBulkEntry key = mgr.readKey(idx);
				if( key != null ) {
					sorter.insert(key);
				}
			}

			IndexTreeBulkEntry e = null;
			while( (e = sorter.removeTop()) != null ) {
				IndexTreeBulkEntry next = mgr.readKey(e.number);
				if( next != null ) sorter.insert(next);
				
				// Same overflow rule as makeRun: a full node is linked to a new one and written.
				if( !node.append(e.key, 0, e.key.length, e.value, 0, e.value.length) ) {
					BTreeNode n = factory.create(mgr.createID(), true);
					node.setLink(n.getID());
					mgr.writeNode(node);
					node = n;
					node.append(e.key, 0, e.key.length, e.value, 0, e.value.length);
				}
			}
			node.setLink(-1);
			mgr.writeNode(node);
			mgr.runIter = null;
			return r;
		}
		protected void finish() throws CoreException {
			this.mgr = null;
		}
	}
	/**
	 * Scans every leaf from the first by link, decoding each entry without an IndexKeyMaker. Keys
	 * are read as three ints at offsets 0, 4 and 8, and the value's first int as tid.
	 */
	public class IndexTreeIteratorAll implements IndexIterator {
		private IndexTree tree;
		private BTreeNode node;
		private int count;
		private int pos;
		private NodeID next;
		
		public IndexTreeIteratorAll(IndexTree tree) throws CoreException {
			this.tree = tree;
			init();
		}
		private void init() throws CoreException {
			node = tree.getFirstLeafNode();
			count = node.getCount();
			pos = 0;
			if( count > 0 ) {
				byte[] key = node.getKey(pos);
				byte[] value = node.getValue(pos);
				int key1 = ByteArrayUtil.readInt(key, 0);
				int key2 = ByteArrayUtil.readInt(key, 4);
				int key3 = ByteArrayUtil.readInt(key, 8);
				int tid = ByteArrayUtil.readInt(value, 0);
				
				// Field order depends on the sign of the first int: keys 5,7,9 with tid 3 give
				// NodeID(3, 9, 5, 7), while keys -5,7,9 give NodeID(3, 7, -5, 9).
				if( key1 > 0 ) {
					next = new NodeID(tid, key3, key1, key2);
				} else {
					next = new NodeID(tid, key2, key1, key3);
				}
				pos++;
				count--;
			}
		}
		private void findNext() throws CoreException {
			// Only a link above zero is followed; otherwise, or if the linked leaf is empty, next
			// becomes null and the scan ends.
			if( count <= 0 ) {
				int link = node.getLink();
				if( link > 0 ) {
					node = tree.loadNode(link);
					count = node.getCount();
					pos = 0;
				}
			}
			if( count > 0 ) {
				byte[] key = node.getKey(pos);
				byte[] value = node.getValue(pos);
				int key1 = ByteArrayUtil.readInt(key, 0);
				int key2 = ByteArrayUtil.readInt(key, 4);
				int key3 = ByteArrayUtil.readInt(key, 8);
				int tid = ByteArrayUtil.readInt(value, 0);
				
				if( key1 > 0 ) {
					next = new NodeID(tid, key3, key1, key2);
				} else {
					next = new NodeID(tid, key2, key1, key3);
				}
				pos++;
				count--;
			} else {
				next = null;
			}
		}
		@Override
		public boolean hasNext() {
			if( next == null )
				return false;
			else
				return true;
		}
		@Override
		public NodeID next() throws CoreException {
			NodeID ret = next;
			findNext();
			return ret;
		}
		public void close() {
			tree = null;
			node = null;
		}
	}
}
