/*
 * Keeps derived keys in a B-tree with empty values, which is filled in bulk and read back by key
 * range. In a bulk load, makeRun writes each sorted batch as a chain of linked nodes.
 * InMergeThreadImpl merges groups of those chains into longer ones, and merge streams the
 * remaining chains through a DerivationTreeBulkSorter heap into the tree, dropping repeated keys.
 * TreeInferenceIterator follows node links from the node holding min to the node holding max, and
 * getCost estimates the size of such a range from the tree's levels. Node reads, writes and ID
 * allocation share the tree's lock.
 */
package com.list.ontobase.core.inference.rete;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.common.btree.BTree;
import com.list.ontobase.core.common.btree.BTreeNode;
import com.list.ontobase.core.common.btree.BTreeNodeFactory;
import com.list.ontobase.core.common.merge.BulkRunMerger;

import java.util.List;

public class DerivationTree extends BTree {
	/**
	 * Number of entries per in-memory run, handed to BulkRunMerger.
	 */
	private int bulkMergeCount;

	public DerivationTree(boolean create, String name, int divSize,
			int cacheSize, BTreeNodeFactory factory) throws CoreException {
		super(create, name, divSize, cacheSize, factory);
		// This is how many entries fit in the cache. For example, 67108864 bytes with 32-byte
		// entries gives 2097152, which is below the cap.
		int cnt = cacheSize / factory.getSize();

		// Cap the number of entries sorted in memory per run
		if (cnt > 3000000) {
			cnt = 3000000;
		}

		bulkMergeCount = cnt;
	}

	/**
	 * Reads one run's node chain in order and tags each key with the run's index, so the merge
	 * knows which run to refill from. next always holds one entry ahead, and null means the run is
	 * exhausted.
	 */
	public class DerivationBulkRunIterator {
		private DerivationBulkRunManager mgr;
		private int number;
		private BTreeNode node;
		private int totalCnt;
		private int cnt;
		private DerivationTreeBulkEntry next;

		public DerivationBulkRunIterator(DerivationBulkRunManager mgr,
				BulkRunMerger.Run run, int number) throws CoreException {
			this.mgr = mgr;
			this.number = number;

			loadNode((int) run.startID);
			findNext();
		}

		/**
		 * The node just left is no longer needed once its link has been followed, so its ID is
		 * freed after the new node is read. On the first call there is no previous node.
		 */
		private void loadNode(int id) throws CoreException {
			BTreeNode free = node;

			node = mgr.readNode(id);
			totalCnt = node.getCount();
			cnt = 0;

			if (free != null) {
				mgr.freeID(free.getID());
			}
		}

		/**
		 * When the current node is used up, this follows the link. Reaching link -1, or a linked
		 * node with no keys, frees the last node and clears next, which is how hasNext reports the
		 * end.
		 */
		private void findNext() throws CoreException {
			if (cnt >= totalCnt) {
				int nextID = node.getLink();

				if (nextID == -1) {
					mgr.freeID(node.getID());
					mgr = null;
					node = null;
					next = null;
					return;
				}

				loadNode(nextID);

				if (cnt >= totalCnt) {
					mgr.freeID(node.getID());
					mgr = null;
					node = null;
					next = null;
					return;
				}
			}

			next = new DerivationTreeBulkEntry();
			next.number = number;
			next.key = node.getKey(cnt);
			cnt++;
		}

		public boolean hasNext() {
			if (next == null) {
				return false;
			} else {
				return true;
			}
		}

		/**
		 * Returns the prefetched entry and reads the following one. Callers check hasNext first,
		 * as readKey does, because advancing past the end uses the cleared node.
		 */
		public DerivationTreeBulkEntry next() throws CoreException {
			DerivationTreeBulkEntry ret = next;

			findNext();

			return ret;
		}

		/**
		 * Drops references without freeing the current node's ID.
		 */
		public void close() throws CoreException {
			mgr = null;
			node = null;
			next = null;
		}
	}

	/**
	 * Turns sorted batches into on-disk runs, and merge writes their union into this tree. The
	 * private storage helpers take the tree's lock, so calls from in-merge threads and from this
	 * manager are serialized.
	 */
	public class DerivationBulkRunManager extends BulkRunMerger {
		private MessageHandler mh;
		private DerivationBulkRunIterator[] runIter;

		public DerivationBulkRunManager(MessageHandler mh) throws CoreException {
			super(DerivationTree.this.bulkMergeCount);
			this.mh = mh;
		}

		private BTreeNode readNode(int id) throws CoreException {
			lock.lock();

			try {
				byte[] data = null;
				data = DerivationTree.this.file.read(id);

				return (BTreeNode) DerivationTree.this.factory.create(id, data);
			} finally {
				lock.unlock();
			}
		}

		private void writeNode(BTreeNode node) throws CoreException {
			lock.lock();

			try {
				DerivationTree.this.file.write(node);
			} finally {
				lock.unlock();
			}
		}

		private void freeID(int nodeID) throws CoreException {
			lock.lock();

			try {
				DerivationTree.this.free(nodeID);
			} finally {
				lock.unlock();
			}
		}

		private int createID() throws CoreException {
			lock.lock();

			try {
				return DerivationTree.this.createNodeID();
			} finally {
				lock.unlock();
			}
		}

		/**
		 * Returns the next entry of run number, or null when that run has no iterator or is
		 * exhausted. It reads whichever runIter array is currently set.
		 */
		private DerivationTreeBulkEntry readKey(int number)
				throws CoreException {
			DerivationBulkRunIterator iter = runIter[number];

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
		 * Drains the sorter smallest key first, so the run is stored in ascending order. When
		 * append refuses a key because the node is full, a new node is allocated, linked from the
		 * full one, and the full node is written before the key goes into the new node. Link -1
		 * marks the end of the chain.
		 */
		public void makeRun(DerivationTreeBulkSorter sorter)
				throws CoreException {
			BTreeNode node = DerivationTree.this.factory.create(createID(), true);
			int startID = node.getID();
			int count = sorter.getCount();

			for (int wcnt = 0; wcnt < count; wcnt++) {
				DerivationTreeBulkEntry e = sorter.removeTop();

				if (!node.append(e.key, 0, e.key.length, new byte[0], 0, 0)) {
					BTreeNode n = DerivationTree.this.factory.create(createID(), true);

					node.setLink(n.getID());
					writeNode(node);
					node = n;
					node
							.append(e.key, 0, e.key.length, new byte[0], 0,
									0);
				}
			}

			node.setLink(-1);
			writeNode(node);
			addRun(startID, count);
		}

		/**
		 * Final k-way merge straight into the tree. The heap holds one entry per unfinished run,
		 * and each popped entry is replaced by the next key from the same run.
		 */
		public void merge() throws CoreException {
			joinInMergeAndPrepare(mh);

			int count = runList.size();
			DerivationTreeBulkSorter sorter = new DerivationTreeBulkSorter(
					count);
			runIter = new DerivationBulkRunIterator[count];

			int idx = -1;
			for (Run run : runList) {
				idx++;
				runIter[idx] = new DerivationBulkRunIterator(this, run, idx);

				DerivationTreeBulkEntry key = readKey(idx);

				if (key != null) {
					sorter.insert(key);
				}
			}

			DerivationTreeBulkEntry e = null;
			DerivationTreeBulkEntry prev = null;

			// Output is ascending, so equal keys arrive back to back and comparing with the last
			// written key is enough to drop duplicates. For example, runs A,C and A,B yield
			// A,A,B,C and the tree receives A,B,C.
			while ((e = sorter.removeTop()) != null) {
				DerivationTreeBulkEntry next = readKey(e.number);

				if (next != null) {
					sorter.insert(next);
				}

				if (prev != null
						&& DerivationTreeBulkSorter.compareTo(prev, e) == 0) {
					continue;
				} else {
					DerivationTree.this.append(e.key, 0, e.key.length, new byte[0], 0, 0);
					prev = e;
				}
			}

			// With runIter cleared, finish skips the iterator cleanup after a completed merge.
			runIter = null;
			runList = null;
		}

		@Override
		protected InMergeThread createInMergeThread() {
			return new InMergeThreadImpl(this, mh);
		}

		/**
		 * Closes any iterators still held, such as those left when merge throws part way through.
		 */
		@Override
		protected void finish() throws CoreException {
			if (runIter != null) {
				for (DerivationBulkRunIterator iter : runIter) {
					if (iter != null) {
						iter.close();
					}
				}

				for (int i = 0; i < runIter.length; i++) {
					runIter[i] = null;
				}
			}

			mh = null;
			runIter = null;
		}
	}

	public class InMergeThreadImpl extends BulkRunMerger.InMergeThread {
		private DerivationBulkRunManager mgr;

		public InMergeThreadImpl(DerivationBulkRunManager mgr, MessageHandler mh) {
			// Qualified superclass constructor call, needed because InMergeThread is an inner
			// class of BulkRunMerger and requires the enclosing manager instance.
			mgr.super(mh);
			this.mgr = mgr;
		}

		@Override
		protected BulkRunMerger.Run inMerge(List<BulkRunMerger.Run> runList, int from, int to)
				throws CoreException {

			// from and to are both inclusive, so from 2 to 5 merges four runs into a four-slot
			// heap.
			int count = to - from + 1;
			DerivationTreeBulkSorter sorter = new DerivationTreeBulkSorter(
					count);
			BTreeNode node = DerivationTree.this.factory.create(mgr.createID(), true);
			BulkRunMerger.Run r = mgr.new Run();
			r.startID = node.getID();
			// The array goes into the manager's runIter because readKey reads only that field.
			// Entry numbers are positions within this group, not indexes into runList.
			mgr.runIter = new DerivationBulkRunIterator[count];

			int idx = -1;
			for (int i = from; i <= to; i++) {
				BulkRunMerger.Run run = runList.get(i);
				idx++;
				mgr.runIter[idx] = new DerivationBulkRunIterator(mgr, run, idx);

				DerivationTreeBulkEntry key = mgr.readKey(idx);

				if (key != null) {
					sorter.insert(key);
				}
			}

			DerivationTreeBulkEntry e = null;

			// Same merge as in merge(), but the keys go into a new node chain and duplicates are
			// kept.
			while ((e = sorter.removeTop()) != null) {
				DerivationTreeBulkEntry next = mgr.readKey(e.number);

				if (next != null) {
					sorter.insert(next);
				}

				if (!node.append(e.key, 0, e.key.length, new byte[0], 0, 0)) {
					BTreeNode n = DerivationTree.this.factory.create(mgr.createID(), true);
					node.setLink(n.getID());
					mgr.writeNode(node);
					node = n;
					node
							.append(e.key, 0, e.key.length, new byte[0], 0,
									0);
				}
			}

			node.setLink(-1);
			mgr.writeNode(node);
			mgr.runIter = null;

			return r;
		}

		@Override
		protected void finish() throws CoreException {
			mgr = null;
		}
	}

	/**
	 * Copies the keys from moreThan's index to the end of the node, or returns null if that index
	 * is negative. For example, with 10 keys and index 7 the result holds keys 7, 8 and 9.
	 */
	private byte[][] findMoreThan(BTreeNode node, byte[] min)
			throws CoreException {
		lock.lock();

		try {
			int more = node.moreThan(min, 0, min.length);

			if (more < 0) {
				return null;
			}

			byte[][] data = new byte[node.getCount() - more][];
			int pos = 0;

			for (int i = more; i < node.getCount(); i++) {
				data[pos] = node.getKey(i);
				pos++;
			}

			return data;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Copies keys 0 through lessThan's index, inclusive, so index 4 gives five keys.
	 */
	private byte[][] findLessThan(BTreeNode node, byte[] max)
			throws CoreException {
		lock.lock();

		try {
			int less = node.lessThan(max, 0, max.length);

			if (less < 0) {
				return null;
			}

			byte[][] data = new byte[less + 1][];
			int pos = 0;

			for (int i = 0; i <= less; i++) {
				data[pos] = node.getKey(i);
				pos++;
			}

			return data;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Returns the keys between both indexes, inclusive. The result is null if either index is
	 * negative or the indexes cross, for example more 6 and less 3.
	 */
	private byte[][] findBetween(BTreeNode node, byte[] min, byte[] max)
			throws CoreException {
		lock.lock();

		try {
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

			byte[][] data = new byte[less - more + 1][];
			int pos = 0;

			for (int i = more; i <= less; i++) {
				data[pos] = node.getKey(i);
				pos++;
			}

			return data;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * data holds the current node's matching keys, pos is the next index into it and count is how
	 * many remain. next stays one key ahead.
	 */
	public class TreeInferenceIterator implements DerivationIterator {
		private DerivationTree tree;
		private byte[] min;
		private byte[] max;
		private BTreeNode maxNode;
		private int nextNodeID;
		private byte[][] data;
		private int count;
		private int pos;
		private byte[] next;

		public TreeInferenceIterator(DerivationTree tree, byte[] min, byte[] max)
				throws CoreException {
			this.tree = tree;
			this.min = min;
			this.max = max;
			next = null;

			init();
		}

		private void init() throws CoreException {
			BTreeNode minNode = tree.findNode(min, 0, min.length);
			maxNode = tree.findNode(max, 0, max.length);

			// Both bounds fall in one node, so a single findBetween covers the whole range and no
			// link is followed.
			if (minNode.getID() == maxNode.getID()) {
				data = tree.findBetween(minNode, min, max);
				count = data == null ? 0 : data.length;
				pos = 0;

				if (count > 0) {
					next = data[pos];
					pos++;
					count--;
				}

				nextNodeID = -1;
			} else {
				data = tree.findMoreThan(minNode, min);
				nextNodeID = minNode.getLink();

				// If the min node has no key past min, the range starts in the following node,
				// which may itself be the max node.
				if (data == null && nextNodeID != -1) {
					BTreeNode node = tree.loadNode(nextNodeID);

					if (node.getID() == maxNode.getID()) {
						data = tree.findBetween(node, min, max);
						nextNodeID = -1;
					} else {
						data = tree.findMoreThan(node, min);
						nextNodeID = node.getLink();
					}
				}

				count = data == null ? 0 : data.length;
				pos = 0;

				if (count > 0) {
					next = data[pos];
					pos++;
					count--;
				}
			}
		}

		/**
		 * The max node is cut with findLessThan and ends the chain. A node in between is filtered
		 * with findMoreThan against min.
		 */
		private void loadValue() throws CoreException {
			if (nextNodeID >= 0) {
				if (nextNodeID == maxNode.getID()) {
					data = tree.findLessThan(maxNode, max);
					count = data == null ? 0 : data.length;
					pos = 0;
					nextNodeID = -1;
				} else {
					BTreeNode node = tree.loadNode(nextNodeID);
					data = tree.findMoreThan(node, min);
					count = data == null ? 0 : data.length;
					pos = 0;
					nextNodeID = node.getLink();
				}
			}
		}

		/**
		 * When data is used up, this pulls in the next node. If that node yields nothing, next
		 * becomes null.
		 */
		private void findNext() throws CoreException {
			if (count == 0) {
				loadValue();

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
			} else {
				return true;
			}
		}

		public byte[] next() throws CoreException {
			byte[] ret = next;

			findNext();

			return ret;
		}

		public void close() {
			if (data != null) {
				for (int i = 0; i < data.length; i++) {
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

	public DerivationIterator findRange(byte[] min, byte[] max)
			throws CoreException {
		return new TreeInferenceIterator(this, min, max);
	}

	/**
	 * Walks down from root along the paths of both bounds. Where both paths share a node, the
	 * estimate is the index gap. Otherwise it adds the keys right of min and left of max to the
	 * span carried from upper levels times an assumed 400 entries. For example, 100 keys, min
	 * index 90, max index 5 and a span of 2 give 15 + 800 = 815. The last level's value is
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

			for (int i = level; i >= 1; i--) {
				int currNum;
				int minCnt = minNode.getCount();
				int minIdx = minNode.moreThan(min, 0, min.length);
				int maxIdx = maxNode.lessThan(max, 0, max.length);

				if (minNode.getID() == maxNode.getID()) {
					currNum = maxIdx - minIdx;
					prevNum = currNum;
					cost = currNum;
				} else {
					currNum = minCnt - minIdx + maxIdx;
					cost = currNum + prevNum * entryCnt;
					prevNum = currNum + prevNum;
				}

				minNode = loadNode(minNode.next(min, 0, min.length));
				maxNode = loadNode(maxNode.next(max, 0, max.length));
			}

			return (cost);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Empties the tree first, so the bulk load rebuilds it from nothing.
	 */
	public DerivationBulkRunManager getBulkManager(MessageHandler mh)
			throws CoreException {
		clear();
		return new DerivationBulkRunManager(mh);
	}
}
