/*
 * Keeps a B-tree whose keys map to 4-byte int values, and offers range iteration, successor lookup
 * and a bulk loader over its linked leaf nodes. Range reads start at the node findNode gives for
 * min and follow each node's link until the node found for max. Matching keys are copied out under
 * the tree's lock. Bulk loading goes through RepositoryBulkRunManager: makeRun writes sorted
 * batches as linked chains of variable-length nodes, and InMergeThreadImpl merges groups of these
 * runs. merge then performs the last k-way merge, which drops duplicate keys, fills this tree and
 * passes old-to-new ID pairs on to TempIDTree and the triple repository.
 */
package com.list.ontobase.core.repository;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.common.btree.BTree;
import com.list.ontobase.core.common.btree.BTreeNode;
import com.list.ontobase.core.common.btree.BTreeNodeFactory;
import com.list.ontobase.core.common.btree.BTreeNodeVariableFactory;
import com.list.ontobase.core.common.merge.BulkRunMerger;
import com.list.ontobase.core.repository.bulk.RepositoryBulkService;
import com.list.ontobase.core.repository.bulk.TempIDTree;
import com.list.ontobase.core.repository.bulk.TempIDTreeBulkEntry;
import com.list.ontobase.core.repository.bulk.TempIDTreeBulkSorter;
import com.list.ontobase.core.util.array.ByteArrayUtil;
import com.list.ontobase.core.util.vector.ByteVector;

import java.util.List;

/**
 * 以一个 B-Tree 为基础实现实例描述的存储管理
 */
public class RepositoryTree extends BTree {
	private int bulkMergeCount; // 每次归并时的块数

	public RepositoryTree(boolean create, String name, int divSize, int cacheSize, BTreeNodeFactory factory)
			throws CoreException
	{
		super(create, name, divSize, cacheSize, factory);
		// The fan-in for bulk merges is how many nodes fit in the cache, capped at 3,000,000. For
		// example, a cacheSize of 67108864 with 8192-byte nodes gives 8192 runs per merge.
		int cnt = cacheSize / factory.getSize();
		if (cnt > 3000000) {
			cnt = 3000000;
		}
		bulkMergeCount = cnt;
	}

	/**
	 * Copies keys, not values, from the position moreThan reports through the end of the node.
	 * Returns null when moreThan reports no such key (a negative index).
	 */
	private byte[][] findMoreThan(BTreeNode node, byte[] min) throws CoreException {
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
	 * Mirror of findMoreThan: copies keys from index 0 up to and including the index lessThan
	 * reports, or returns null when that index is negative. For example, less = 4 yields 5 keys.
	 */
	private byte[][] findLessThan(BTreeNode node, byte[] max) throws CoreException {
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
	 * Takes the keys between the two bounds inside one node as the index range more..less
	 * inclusive; for example, more = 3 and less = 6 give 4 keys. Returns null when either bound
	 * has no match or the range is empty (more > less).
	 */
	private byte[][] findBetween(BTreeNode node, byte[] min, byte[] max) throws CoreException {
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

	public RepositoryIterator findRange(byte[] min, byte[] max) throws CoreException {
		return new TreeRepositoryIterator(this, min, max);
	}

	/**
	 * Returns the int stored in the first 4 bytes of the value of the key that moreThan picks
	 * after the given key. If the key's own node has no such key, only the single next linked node
	 * is searched. No match there yields Integer.MAX_VALUE, and no linked node yields -1.
	 */
	public int next(byte[] key) throws CoreException {
		lock.lock();
		try {
			BTreeNode node = findNode(key, 0, key.length);
			int nextValue = node.moreThan(key, 0, key.length);
			if (nextValue < 0) {
				int link = node.getLink();
				if (link != -1) {
					node = loadNode(link);
					nextValue = node.moreThan(key, 0, key.length);
					if (nextValue == -1) {
						// 取到了最大的数值
						return Integer.MAX_VALUE;
					}

					byte[] v = node.getValue(nextValue);
					return ByteArrayUtil.readInt(v, 0);
				} else {
					// 指定的数值已经未曾存在
					return -1;
				}
			}

			byte[] v = node.getValue(nextValue);
			return ByteArrayUtil.readInt(v, 0);
		} finally {
			lock.unlock();
		}
	}

	public RepositoryBulkRunManager getBulkManager(RepositoryBulkService service, MessageHandler mh)
			throws CoreException
	{
		return new RepositoryBulkRunManager(service, mh);
	}

	/**
	 * Walks the keys between min and max one node at a time, holding the current node's matching
	 * keys in data, with pos as the read index and count as how many remain. The entry to return
	 * is fetched one step ahead into next, so hasNext only tests it for null.
	 */
	public class TreeRepositoryIterator implements RepositoryIterator {

		private RepositoryTree tree;
		private byte[] min;
		private byte[] max;
		private BTreeNode maxNode;
		private int nextNodeID;
		private byte[][] data;
		private int count;
		private int pos;
		private byte[] next;

		public TreeRepositoryIterator(RepositoryTree tree, byte[] min, byte[] max) throws CoreException {
			this.tree = tree;
			this.min = min;
			this.max = max;
			init();
		}

		private void init() throws CoreException {
			BTreeNode minNode = tree.findNode(min, 0, min.length);
			maxNode = tree.findNode(max, 0, max.length);
			// When both bounds land in the same node, one findBetween covers the whole range and
			// no further node is visited (nextNodeID = -1).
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
				// If nothing in min's node follows min, the first match lies in the next linked
				// node. That node may itself be max's node, in which case both bounds apply to it.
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
		 * Fills data from the node at nextNodeID. Max's node gets only the keys up to max and ends
		 * the walk, while nodes in between go through findMoreThan and then advance along their
		 * link. Leaves count unchanged when there is no further node.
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
		 * Advances next. When the current node's keys are used up it loads the following node, and
		 * it sets next to null once that also yields nothing, which ends iteration.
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

	/**
	 * Builds the tree from unsorted entries in two phases: sorted runs are written to disk as
	 * linked node chains, and then the runs are merged. Keys longer than MAX_KEY_LEN leave the
	 * runs and are kept in the service's temp store, referenced from the value.
	 */
	public class RepositoryBulkRunManager extends BulkRunMerger {
		private final static int MAX_KEY_LEN = 256; // key在一个run里头的最大长度

		private MessageHandler mh;
		private RepositoryBulkService service;
		protected BTreeNodeFactory fty;
		private RepositoryBulkRunIterator[] runIter;

		public RepositoryBulkRunManager(RepositoryBulkService service, MessageHandler mh) throws CoreException {
			super(RepositoryTree.this.bulkMergeCount);
			this.service = service;
			this.mh = mh;
			// Run nodes hold keys of varying length, including the empty key of spilled entries,
			// so a variable-length node factory is used with the tree's node size.
			fty = new BTreeNodeVariableFactory(RepositoryTree.this.factory.getSize()); // 必须是可变长的Node
		}

		/**
		 * These four helpers reach the tree's node file and ID allocator under the tree's lock,
		 * because makeRun, merge and InMergeThreadImpl all allocate, write and free nodes in that
		 * same file.
		 */
		private BTreeNode readNode(BTreeNodeFactory factory, int id) throws CoreException {
			lock.lock();
			try {
				byte[] data = null;
				data = RepositoryTree.this.file.read(id);
				return (BTreeNode) factory.create(id, data);
			} finally {
				lock.unlock();
			}
		}

		private void writeNode(BTreeNode node) throws CoreException {
			lock.lock();
			try {
				RepositoryTree.this.file.write(node);
			} finally {
				lock.unlock();
			}
		}

		private void freeID(int nodeID) throws CoreException {
			lock.lock();
			try {
				RepositoryTree.this.free(nodeID);
			} finally {
				lock.unlock();
			}
		}

		private int createID() throws CoreException {
			lock.lock();
			try {
				return RepositoryTree.this.createNodeID();
			} finally {
				lock.unlock();
			}
		}

		/**
		 * Takes the next entry of run number from runIter, or returns null when that run is used
		 * up. An 8-byte value marks a spilled key: bytes 4..7 hold the temp ID, and the full key
		 * is copied back from the temp store so that comparisons see the real key.
		 */
		private RepositoryTreeBulkEntry readKey(int number) throws CoreException {
			RepositoryBulkRunIterator iter = runIter[number];
			if (iter == null) {
				return null;
			}
			if (iter.hasNext()) {
				RepositoryTreeBulkEntry e = iter.next();
				if (e.value.length == 8) {
					// 从 temp 文件里读取key
					int tempID = ByteArrayUtil.readInt(e.value, 4);
					ByteVector v = service.getTempNR(tempID);
					byte[] k = new byte[v.len];
					System.arraycopy(v.array, v.off, k, 0, v.len);
					e.key = k;
				}
				return e;
			}
			return null;
		}

		/**
		 * Drains the sorter smallest-first into a new chain of nodes, starting a fresh node
		 * whenever append reports the current one full. It then registers the chain's first node
		 * ID and entry count as a run. The last node's link is set to -1 so that run iterators
		 * know where the chain ends.
		 */
		public void makeRun(RepositoryTreeBulkSorter sorter) throws CoreException {
			BTreeNode node = fty.create(createID(), true);
			int startID = node.getID();
			int count = sorter.getCount();
			for (int wcnt = 0; wcnt < count; wcnt++) {
				RepositoryTreeBulkEntry e = sorter.removeTop();
				// A key over 256 bytes is moved to the temp store: the value becomes 8 bytes, the
				// original 4-byte value followed by the temp ID, and the stored key becomes empty.
				// For example, a 300-byte key with value 17 is stored as an empty key with value
				// 17 plus its temp ID. readKey and inMerge recognise this case only by the 8-byte
				// value length.
				if (e.key.length > MAX_KEY_LEN) {
					// key比较大，写到temp文件里
					int tempID = service.addTempNR(e.key, 0, e.key.length);
					byte[] v = new byte[8];
					System.arraycopy(e.value, 0, v, 0, 4);
					ByteArrayUtil.writeInt(v, 4, tempID);
					e.value = v;
					e.key = new byte[0];
				}
				if (!node.append(e.key, 0, e.key.length, e.value, 0, e.value.length)) {
					BTreeNode n = fty.create(createID(), true);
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
		 * Finishes pending in-merges, then k-way merges all remaining runs with a heap holding one
		 * head entry per run. Each entry taken out is replaced by the next one from the same run
		 * (e.number), so entries come out in ascending key order.
		 */
		public void merge(TripleRepository tr, NodeRepository nr, TempIDTree tree) throws CoreException {
			// 先将尚剩的 run 归并
			mh.info("merge1..");
			joinInMergeAndPrepare(mh);

			int count = runList.size();
			RepositoryTreeBulkSorter sorter = new RepositoryTreeBulkSorter(count);
			runIter = new RepositoryBulkRunIterator[count];
			int idx = -1;
			for (int i = 0; i < runList.size(); i++) {
				Run run = runList.get(i);
				idx++;
				runIter[idx] = new RepositoryBulkRunIterator(this, run, idx);
				RepositoryTreeBulkEntry key = readKey(idx);
				if (key != null) {
					sorter.insert(key);
				}
			}

			TempIDTreeBulkSorter st = new TempIDTreeBulkSorter(tree.getBulkMergeCount());
			TempIDTree.TempIDBulkRunManager treeMerger = tree.getBulkManager(mh);

			int prevID = 0;
			RepositoryTreeBulkEntry e = null;
			RepositoryTreeBulkEntry prev = null;
			while ((e = sorter.removeTop()) != null) {
				RepositoryTreeBulkEntry next = readKey(e.number);
				if (next != null) {
					sorter.insert(next);
				}
				// Equal keys arrive next to each other, so a key equal to the previous one is a
				// duplicate. Its old ID is mapped to prevID, the new ID already given to the first
				// copy, and nothing is added to the node repository or to this tree.
				if ((prev != null) && (RepositoryTreeBulkSorter.compareTo(prev, e) == 0)) {
					// 遇到了相同的，不必写入repository
					int nid = ByteArrayUtil.readInt(e.value, 0);
					TempIDTreeBulkEntry ent = new TempIDTreeBulkEntry();
					ent.key = ByteArrayUtil.intToByte(nid);
					ent.value = ByteArrayUtil.intToByte(prevID);
					if (!st.insert(ent)) {
						treeMerger.makeRun(st);
						st.insert(ent);
					}
					continue;
				}
				int nid = ByteArrayUtil.readInt(e.value, 0);

				// Each distinct key is added to the node repository once. The new ID becomes the
				// tree value, and the old-to-new pair goes into the TempID sorter.
				int newNID = nr.add(e.key, 0, e.key.length);

				// 重新索引
				byte[] value = ByteArrayUtil.intToByte(newNID);
				byte[] key = null;
				// Keys longer than 256 bytes are indexed by their first 256 bytes followed by the
				// 4-byte new ID. For example, a 300-byte key with new ID 42 becomes a 260-byte
				// key.
				if (e.key.length <= MAX_KEY_LEN) {
					key = e.key;
				} else {
					byte[] newKey = new byte[MAX_KEY_LEN + 4];
					System.arraycopy(e.key, 0, newKey, 0, MAX_KEY_LEN);
					System.arraycopy(value, 0, newKey, MAX_KEY_LEN, value.length);
					key = newKey;
				}
				RepositoryTree.this.append(key, 0, key.length, value, 0, value.length);
				TempIDTreeBulkEntry ent = new TempIDTreeBulkEntry();
				ent.key = ByteArrayUtil.intToByte(nid);
				ent.value = ByteArrayUtil.intToByte(newNID);
				// When the TempID heap is full, it is written out as a run and emptied, and then
				// the entry is inserted again.
				if (!st.insert(ent)) {
					treeMerger.makeRun(st);
					st.insert(ent);
				}

				prev = e;
				prevID = newNID;
			}

			// The temp store is removed only after the loop, because readKey still restores
			// spilled keys from it while runs are being read.
			runIter = null;
			runList = null;

			// 把tempNR 删掉
			service.closeAndRemoveTempNR();

			mh.info("merge2..");
			// 归并TempID
			treeMerger.makeRun(st);
			treeMerger.merge(mh);
			treeMerger.close();

			// 归并三元组
			mh.info("merge3..");
			TripleRepository.TripleBulkManager m = tr.getBulkManager(mh);
			m.merge(mh, tree);
			tree.closeAndRemove();
			m.close();
		}

		@Override
		protected InMergeThread createInMergeThread() {
			return new InMergeThreadImpl(this, mh);
		}

		@Override
		protected void finish() throws CoreException {
			if (runIter != null) {
				for (RepositoryBulkRunIterator iter : runIter) {
					if (iter != null) {
						iter.close();
					}
				}
				for (int i = 0; i < runIter.length; i++) {
					runIter[i] = null;
				}
			}
			mh = null;
			service = null;
			fty = null;
			runIter = null;
		}
	}

	/**
	 * Reads one run's entries in order by following its node chain from run.startID. Each node is
	 * released through freeID once the iterator moves past it, so a run's nodes are freed as it is
	 * consumed. When the chain ends, the iterator drops its manager and next becomes null.
	 */
	public class RepositoryBulkRunIterator {
		private RepositoryBulkRunManager mgr;
		private int number;
		private BTreeNode node;
		private int totalCnt;
		private int cnt;
		private RepositoryTreeBulkEntry next;

		public RepositoryBulkRunIterator(RepositoryBulkRunManager mgr, BulkRunMerger.Run run, int number)
				throws CoreException {
			this.mgr = mgr;
			this.number = number;
			loadNode((int) run.startID);
			findNext();
		}

		private void loadNode(int id) throws CoreException {
			// The previous node is freed only after the next one has been read, since the previous
			// node's link is what supplied the next ID.
			BTreeNode free = node;
			node = mgr.readNode(mgr.fty, id);
			totalCnt = node.getCount();
			cnt = 0;
			if (free != null) {
				mgr.freeID(free.getID());
			}
		}

		private void findNext() throws CoreException {
			if (cnt >= totalCnt) {
				int nextID = node.getLink();
				if (nextID == -1) {
					mgr.freeID(node.getID());
					mgr = null;
					node = null;
					totalCnt = 0;
					cnt = 0;
					next = null;
					return;
				}
				loadNode(nextID);
				// An empty node reached through a link also ends the run.
				if (cnt >= totalCnt) {
					mgr.freeID(node.getID());
					mgr = null;
					node = null;
					totalCnt = 0;
					cnt = 0;
					next = null;
					return;
				}
			}
			next = new RepositoryTreeBulkEntry();
			next.number = number;
			next.key = node.getKey(cnt);
			next.value = node.getValue(cnt);
			cnt++;
		}

		public boolean hasNext() {
			if (next == null) {
				return false;
			} else {
				return true;
			}
		}

		public RepositoryTreeBulkEntry next() throws CoreException {
			RepositoryTreeBulkEntry ret = next;
			findNext();
			return ret;
		}

		public void close() throws CoreException {
			mgr = null;
			node = null;
			next = null;
		}
	}

	public class InMergeThreadImpl extends BulkRunMerger.InMergeThread {
		private RepositoryBulkRunManager mgr;

		public InMergeThreadImpl(RepositoryBulkRunManager mgr, MessageHandler mh) {
			// InMergeThread is an inner class of BulkRunMerger, so its superclass constructor is
			// called with the manager as the enclosing instance.
			mgr.super(mh);
			this.mgr = mgr;
		}

		@Override
		protected BulkRunMerger.Run inMerge(List<BulkRunMerger.Run> runList, int from, int to) throws CoreException {
			int count = to - from + 1;
			RepositoryTreeBulkSorter sorter = new RepositoryTreeBulkSorter(count);
			BTreeNode node = mgr.fty.create(mgr.createID(), true);
			BulkRunMerger.Run r = mgr.new Run();
			r.startID = node.getID();
			r.count = 0;
			// readKey reads run heads from mgr.runIter, so that field is replaced with this
			// merge's iterators and cleared once the merge ends.
			mgr.runIter = new RepositoryBulkRunIterator[count];
			int idx = -1;
			for (int i = from; i <= to; i++) {
				BulkRunMerger.Run run = runList.get(i);
				r.count += run.count;
				idx++;
				mgr.runIter[idx] = new RepositoryBulkRunIterator(mgr, run, idx);
				RepositoryTreeBulkEntry key = mgr.readKey(idx);
				if (key != null) {
					sorter.insert(key);
				}
			}
			RepositoryTreeBulkEntry e = null;
			while ((e = sorter.removeTop()) != null) {
				RepositoryTreeBulkEntry next = mgr.readKey(e.number);
				if (next != null) {
					sorter.insert(next);
				}

				// 若key具有temp记录，则无需写回key
				byte[] k = null;
				// readKey has already restored a spilled key for sorting, but the value still
				// carries the temp ID. The key is therefore written back empty, and the long key
				// stays only in the temp store.
				if (e.value.length == 8) {
					k = new byte[0];
				} else {
					k = e.key;
				}

				if (!node.append(k, 0, k.length, e.value, 0, e.value.length)) {
					BTreeNode n = mgr.fty.create(mgr.createID(), true);
					node.setLink(n.getID());
					mgr.writeNode(node);
					node = n;
					node.append(k, 0, k.length, e.value, 0, e.value.length);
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
}
