/*
 * B-tree extended with an external merge sort for bulk loading. makeRun drains a sorter into a
 * chain of new nodes linked by setLink and ending in -1, then registers that chain as a run.
 * InMergeThreadImpl merges a range of runs into one new chain. merge performs the final pass and
 * appends every entry, in key order, into this tree. Both merges keep one current entry per run in
 * a TempIDTreeBulkSorter, each tagged with its run number. Each run is read through a
 * TempIDBulkRunIterator, which frees node IDs as it moves past them.
 */
package com.list.ontobase.core.repository.bulk;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.common.btree.BTree;
import com.list.ontobase.core.common.btree.BTreeNode;
import com.list.ontobase.core.common.btree.BTreeNodeFactory;
import com.list.ontobase.core.common.merge.BulkRunMerger;

import java.util.List;

public class TempIDTree extends BTree {

	private int bulkMergeCount;

	public TempIDTree(boolean create, String name, int divSize, int cacheSize, BTreeNodeFactory factory)
			throws CoreException {
		super(create, name, divSize, cacheSize, factory);

		// cacheSize divided by the node size, capped at 10,000,000; e.g. a 64 MB cache with
		// 4096-byte nodes gives 16,384. It is passed to BulkRunMerger's constructor.
		int cnt = cacheSize / factory.getSize();
		if (cnt > 10000000) {
			cnt = 10000000;
		}
		this.bulkMergeCount = cnt;
	}

	public int getBulkMergeCount() {
		return bulkMergeCount;
	}

	public TempIDBulkRunManager getBulkManager(MessageHandler mh) throws CoreException {
		return new TempIDBulkRunManager(mh);
	}

	public class TempIDBulkRunManager extends BulkRunMerger {

		private MessageHandler mh;
		/**
		 * Indexed by run number; each entry carries its number, so the merge knows which run to
		 * read from next.
		 */
		private TempIDBulkRunIterator runIter[];

		public TempIDBulkRunManager(MessageHandler mh) throws CoreException {
			super(TempIDTree.this.bulkMergeCount);

			this.mh = mh;
		}

		/**
		 * Node reads, writes, ID allocation and freeing all take lock, since merge threads and the
		 * loader share the file.
		 */
		private BTreeNode readNode(int id) throws CoreException {
			lock.lock();
			try {
				byte[] data = (byte[]) null;
				data = TempIDTree.this.file.read(id);

				return (BTreeNode) TempIDTree.this.factory.create(id, data);
			} finally {
				lock.unlock();
			}
		}

		private void writeNode(BTreeNode node) throws CoreException {
			lock.lock();
			try {
				TempIDTree.this.file.write(node);
			} finally {
				lock.unlock();
			}
		}

		private void freeID(int nodeID) throws CoreException {
			lock.lock();
			try {
				TempIDTree.this.free(nodeID);
			} finally {
				lock.unlock();
			}
		}

		private int createID() throws CoreException {
			lock.lock();
			try {
				return TempIDTree.this.createNodeID();
			} finally {
				lock.unlock();
			}
		}

		/**
		 * Returns null when the run's iterator is missing or exhausted.
		 */
		private TempIDTreeBulkEntry readKey(int number) throws CoreException {
			TempIDBulkRunIterator iter;
			iter = this.runIter[number];
			if (iter == null) {
				return null;
			}
			if (iter.hasNext()) {
				return iter.next();
			}
			return null;
		}

		/**
		 * The sorter yields entries smallest first. When append reports the node full, a new node
		 * is allocated and linked, the full node is written, and the entry goes into the new node.
		 * The loop removes exactly the count read before it started.
		 */
		public void makeRun(TempIDTreeBulkSorter sorter) throws CoreException {
			BTreeNode node = TempIDTree.this.factory.create(createID(), true);
			int startID = node.getID();
			int count = sorter.getCount();

			int wcnt = 0;

			while (wcnt < count) {
				TempIDTreeBulkEntry e = sorter.removeTop();

				if (!node.append(e.key, 0, e.key.length, e.value, 0, e.value.length)) {
					BTreeNode n = TempIDTree.this.factory.create(createID(), true);
					node.setLink(n.getID());
					writeNode(node);

					node = n;
					node.append(e.key, 0, e.key.length, e.value, 0, e.value.length);
				}

				wcnt++;
			}

			node.setLink(-1);
			writeNode(node);

			// Registers the chain by its first node ID and entry count.
			addRun(startID, count);
		}

		public void merge(MessageHandler mh) throws CoreException {

			// Called before runList is read; its count sizes both the heap and the iterator array.
			joinInMergeAndPrepare(mh);

			int count = runList.size();
			TempIDTreeBulkSorter sorter = new TempIDTreeBulkSorter(count);

			runIter = new TempIDBulkRunIterator[count];
			int idx = -1;
			for (int i = 0; i < runList.size(); i++) {
				BulkRunMerger.Run run = (BulkRunMerger.Run) runList.get(i);

				idx++;

				runIter[idx] = new TempIDBulkRunIterator(this, run, idx);
				TempIDTreeBulkEntry key = readKey(idx);
				if (key != null)
					sorter.insert(key);
			}

			TempIDTreeBulkEntry e = null;
			// After popping the smallest entry, the next entry from the same run is inserted
			// before appending. The heap therefore holds at most one entry per run, and the output
			// stays in ascending key order as long as each run is sorted.
			while ((e = sorter.removeTop()) != null) {
				TempIDTreeBulkEntry next = readKey(e.number);

				if (next != null)
					sorter.insert(next);

				// Appends into this tree itself, in ascending key order.
				TempIDTree.this.append(e.key, 0, e.key.length, e.value, 0, e.value.length);
			}

			runIter = null;
			runList = null;
		}

		@Override
		protected BulkRunMerger.InMergeThread createInMergeThread() {
			return new TempIDTree.InMergeThreadImpl(this, mh);
		}

		@Override
		protected void finish() throws CoreException {

			// Closes and clears any iterators still open.
			if (this.runIter != null) {

				TempIDBulkRunIterator[] iters;
				int length = (iters = this.runIter).length;
				for (int i = 0; i < length; i++) {

					TempIDBulkRunIterator iter = iters[i];
					if (iter != null) {
						iter.close();
					}
				}

				for (int i = 0; i < this.runIter.length; i++) {
					this.runIter[i] = null;
				}
			}

			mh = null;
			runIter = null;
		}

	}

	public class TempIDBulkRunIterator {

		private TempIDTree.TempIDBulkRunManager mgr;
		private int number;
		private BTreeNode node;
		private int totalCnt;
		private int cnt;
		private TempIDTreeBulkEntry next;

		public TempIDBulkRunIterator(TempIDTree.TempIDBulkRunManager mgr, BulkRunMerger.Run run, int number) throws CoreException {
			this.mgr = mgr;
			this.number = number;
			loadNode((int) run.startID);
			findNext();
		}

		/**
		 * Reads the next node before freeing the previous one's ID; each run node is read once and
		 * then returned.
		 */
		private void loadNode(int id) throws CoreException {
			BTreeNode free = this.node;
			this.node = this.mgr.readNode(id);
			this.totalCnt = this.node.getCount();
			this.cnt = 0;
			if (free != null) {
				this.mgr.freeID(free.getID());
			}
		}

		/**
		 * When the current node is used up, findNext follows the link. A link of -1, or an empty
		 * linked node, ends the run: the last node is freed and next is set to null, so hasNext
		 * becomes false.
		 */
		private void findNext() throws CoreException {
			if (this.cnt >= this.totalCnt) {
				int nextID = this.node.getLink();
				if (nextID == -1) {
					this.mgr.freeID(this.node.getID());
					this.mgr = null;
					this.node = null;
					this.next = null;
					return;
				}
				loadNode(nextID);
				if (this.cnt >= this.totalCnt) {
					this.mgr.freeID(this.node.getID());
					this.mgr = null;
					this.node = null;
					this.next = null;
					return;
				}
			}
			this.next = new TempIDTreeBulkEntry();
			this.next.number = this.number;
			this.next.key = this.node.getKey(this.cnt);
			this.next.value = this.node.getValue(this.cnt);
			this.cnt += 1;
		}

		public boolean hasNext() {
			if (this.next == null) {
				return false;
			}
			return true;
		}

		public TempIDTreeBulkEntry next() throws CoreException {
			TempIDTreeBulkEntry ret = this.next;
			findNext();
			return ret;
		}

		public void close() throws CoreException {
			this.mgr = null;
			this.node = null;
			this.next = null;
		}
	}

	public class InMergeThreadImpl extends BulkRunMerger.InMergeThread {

		private TempIDBulkRunManager mgr;

		public InMergeThreadImpl(TempIDBulkRunManager mgr, MessageHandler mh) {
			mgr.super(mh);
			this.mgr = mgr;
		}

		@Override
		protected BulkRunMerger.Run inMerge(List<BulkRunMerger.Run> runList, int from, int to) throws CoreException {

			// from and to are inclusive, so from 2 to 5 merges 4 runs. The new run's count is the
			// sum of the input counts.
			int count = to - from + 1;
			TempIDTreeBulkSorter sorter = new TempIDTreeBulkSorter(count);
			BTreeNode node = TempIDTree.this.factory.create(mgr.createID(), true);
			BulkRunMerger.Run r = mgr.new Run();
			r.startID = node.getID();
			r.count = 0L;

			// Replaces the manager's shared runIter, which readKey reads, with iterators for this
			// range only.
			mgr.runIter = new TempIDBulkRunIterator[count];
			int idx = -1;
			for (int i = from; i <= to; i++) {
				BulkRunMerger.Run run = (BulkRunMerger.Run) runList.get(i);
				r.count += run.count;

				idx++;

				mgr.runIter[idx] = new TempIDBulkRunIterator(mgr, run, idx);
				TempIDTreeBulkEntry key = mgr.readKey(idx);
				if (key != null)
					sorter.insert(key);
			}

			TempIDTreeBulkEntry e = null;
			while ((e = sorter.removeTop()) != null) {
				TempIDTreeBulkEntry next = mgr.readKey(e.number);
				if (next != null)
					sorter.insert(next);

				if (!node.append(e.key, 0, e.key.length, e.value, 0, e.value.length)) {
					BTreeNode n = TempIDTree.this.factory.create(mgr.createID(), true);
					node.setLink(n.getID());
					mgr.writeNode(node);

					node = n;
					node.append(e.key, 0, e.key.length, e.value, 0, e.value.length);
				}

			}
			// Ends the merged chain with -1, the marker TempIDBulkRunIterator stops at.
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
}
