/*
 * Bulk-builds a B-tree by external merge sort. makeRun drains a sorter into a chain of leaf nodes
 * in the scratch tree bulktree and records that chain as a run, and inMerge combines a range of
 * runs into one new run. doMerge merges all runs through a min-heap holding one pending entry per
 * run. It folds entries with equal keys into one through getFinalKey and getFinalValue, fills the
 * target tree's leaves, and builds its index levels bottom-up in levelNodes. Run iterators free
 * scratch nodes as they are consumed, and close removes the scratch tree.
 */
package com.list.ontobase.core.common.btree.bulk;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.common.btree.BTree;
import com.list.ontobase.core.common.btree.BTreeNode;
import com.list.ontobase.core.common.btree.BTreeNodeFactory;
import com.list.ontobase.core.common.merge.BulkRunMerger;
import com.list.ontobase.core.util.array.ByteArrayUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class TreeBulkManager extends BulkRunMerger implements BulkManager{
	private MessageHandler mh;
	
	/**
	 * Scratch tree whose block file stores the run nodes.
	 */
	private BTree bulktree;
	private BTreeNodeFactory bulkfactory;
	
	/**
	 * One iterator per run being merged, indexed by the entry number used to refill the heap;
	 * doMerge and inMerge both set this field.
	 */
	private BulkRunIterator[] runIter;
	/**
	 * One open index node per level of the target tree, with level 0 just above the leaves; the
	 * last element is the current root.
	 */
	private ArrayList<BTreeNode> levelNodes;
	
	private BulkComparator comparator;

	/**
	 * The default comparator compares keys as unsigned bytes.
	 */
	public TreeBulkManager(int mergeCount,MessageHandler mh,BTree bulktree) throws CoreException {
		this(mergeCount, mh, bulktree, new BulkKeyComparator());
	}
	
	public TreeBulkManager(int mergeCount, MessageHandler mh,BTree bulktree, BulkComparator comparator) throws CoreException {
		super(mergeCount);
		this.mh = mh;
		this.bulktree = bulktree;
		this.bulkfactory = bulktree.getFactory();
		this.comparator = comparator;
	}
	
	/**
	 * Block I/O and ID allocation on the scratch tree go through the inherited lock, so these
	 * calls are serialized.
	 */
	private BTreeNode readNode(int id) throws CoreException{
		lock.lock();
		try {
			byte[] data = null;
			data = bulktree.getBlockFile().read(id);
			return (BTreeNode)this.bulkfactory.create(id, data);
		}finally {
			lock.unlock();
		}
	}
	
	private void writeNode(BTreeNode node) throws CoreException {
		lock.lock();
		try {
			bulktree.getBlockFile().write(node);
		}finally {
			lock.unlock();
		}
	}
	
	private void freeID(int nodeID) throws CoreException{
		lock.lock();
		try {
			bulktree.free(nodeID);
		}finally {
			lock.unlock();
		}
	}
	
	private int createID() throws CoreException{
		lock.lock();
		try {
			return bulktree.createNodeID();
		}finally {
			lock.unlock();
		}
	}
	
	/**
	 * Returns the next entry of the given run, or null once that run is exhausted or its iterator
	 * has been dropped.
	 */
	private BulkEntry readKey(int number) throws CoreException{
		BulkRunIterator iter = runIter[number];
		if (iter==null) return null;
		
		if (iter.hasNext()) {
			return iter.next();
		}else {
			return null;
		}
	}
	
	/**
	 * Level i of levelNodes is full: writes it, starts a sibling at that level, and pushes its first key
	 * into the level above, growing a new root when level i was the root.
	 */
	private void mergeMakeIndexNode(BTree tree, int i,byte[] k, byte[] v) throws CoreException {
		BTreeNode node = levelNodes.get(i);
		BTreeNodeFactory factory = tree.getFactory();
		BTreeNode newNode = factory.create(tree.createNodeID(), false);
		// The child id in v, which did not fit, becomes the leftmost link of the new sibling,
		// while k moves up as the separator.
		newNode.setLink(ByteArrayUtil.readInt(v, 0));
		
		byte[] nv = ByteArrayUtil.intToByte(newNode.getID());
		
		this.mergeWriteNode(tree, node);
		
		levelNodes.set(i, newNode);
		// Splitting the root adds a new root whose leftmost link is the old node and whose only
		// entry is (k, new sibling), and the level goes up by one.
		if (node.getID()==tree.getRoot().getID()) {
			BTreeNode newRoot = factory.create(tree.createNodeID(), false);
			newRoot.setLink(node.getID());
			newRoot.append(k, 0, k.length, nv, 0, nv.length);
			tree.setRoot(newRoot);
			tree.setLevel(tree.getLevel()+1);
			levelNodes.add(tree.getRoot());
			return;
		}
		
		BTreeNode parent = levelNodes.get(i+1);
		// A full parent splits in turn, pushing k upward with the new sibling's id.
		if (!parent.append(k, 0, k.length, nv, 0, nv.length)) {
			mergeMakeIndexNode(tree,i+1,k, nv);
		}
	}
	
	private void mergeWriteNode(BTree tree, BTreeNode node) throws CoreException {
		tree.getBlockFile().write(node);
	}
	
	
	@Override
	public void makeRun(BulkSorter sorter) throws CoreException{
		// Run leaves are created in the scratch tree, and the run starts at the first one.
		BTreeNode node = bulkfactory.create(this.createID(), true);
		int startID = node.getID();
		
		int count = sorter.getCount();
		
		for(int wcnt = 0;wcnt<count;wcnt++) {
			BulkEntry e = sorter.removeTop();
			// A full leaf is linked to a fresh leaf and written, and the entry then goes into the
			// fresh leaf.
			if(!node.append(e.key,0,e.key.length,e.value,0,e.value.length)) {
				BTreeNode n = bulkfactory.create(this.createID(), true);
				node.setLink(n.getID());
				
				writeNode(node);
				
				node = n;
				node.append(e.key,0,e.key.length,e.value,0,e.value.length);
			}
		}
		// -1 marks the end of the chain, which BulkRunIterator checks for.
		node.setLink(-1);
		writeNode(node);
		
		this.addRun(startID, count);	
	}
	
	@Override
	public void doMerge(BTree tree) throws CoreException{
		this.joinInMergeAndPrepare(mh);
		
		int count = runList.size(); 

		mh.info("Run Count: "+count);
		
		// The heap capacity equals the run count because it never holds more than one pending
		// entry per run.
		BulkSorter sorter = new BulkSorter(count);
		
		runIter = new BulkRunIterator[count];

		int idx = -1;
		for (Run run : runList) {
			idx++; 
			runIter[idx] = new BulkRunIterator(this,run,idx);
			BulkEntry key = this.readKey(idx);
			if (key != null) {
				sorter.insert(key);
			}
		}	

		// The tree's current root is filled as the first leaf, and a new index root is placed
		// above it.
		BTreeNode node = tree.getRoot(); // LEAF

		BTreeNodeFactory factory = tree.getFactory();

		BTreeNode root = factory.create(tree.createNodeID(), false);

		tree.setRoot(root);
		tree.setLevel(tree.getLevel() + 1);
		// first stays true until the first leaf fills; that leaf becomes the root's leftmost link
		// rather than a keyed entry.
		boolean first = true;

		levelNodes = new ArrayList<BTreeNode>();
		levelNodes.add(root);
		
		int mcount = 0;

		BulkEntry e = null;
		
		// prev and sameKeyList collect a group of equal keys, and a group is written only when a
		// different key arrives: (a,1),(a,2),(b,3) writes key a with getFinalValue([1,2]) when b
		// is seen.
		BulkEntry prev = null;
		List<byte[]> sameKeyList = new ArrayList<byte[]>();
		
		while ((e = sorter.removeTop())!=null){
			// Refilling from the same run before handling e keeps exactly one pending entry per
			// unfinished run in the heap.
			BulkEntry next = readKey(e.number);
			if (next != null) {
				sorter.insert(next);
			}
			
			if (prev == null) {
				prev = e;
				sameKeyList.add(e.value);
				continue;
			}
			
			// Grouping uses the configured comparator, while the heap orders by the sorter's
			// default unsigned-byte key comparison.
			if (comparator.compareTo(prev,e)!=0) {
				byte[] nk = this.getFinalKey(prev.key);
				
				byte[] nv = this.getFinalValue(sameKeyList);

				// A full leaf is registered in level 0 by its first key, linked both ways to a new
				// leaf, written and counted, and the pending entry goes into the new leaf.
				if (!node.append(nk, 0, nk.length, nv, 0, nv.length)) {
					// Make Parent Index Node
					if (first) {
						root.setLink(node.getID());
						first = false;
					} else {
						byte[] k = node.getKey(0);
						byte[] v = ByteArrayUtil.intToByte(node.getID());
						BTreeNode parent = levelNodes.get(0);
						if (!parent.append(k, 0, k.length, v, 0, v.length)) {
							this.mergeMakeIndexNode(tree, 0, k, v);
						}
					}

					BTreeNode n = factory.create(tree.createNodeID(), true);
					node.setLink(n.getID());
					n.setPLink(node.getID());
					this.mergeWriteNode(tree,node);
					tree.setLeafCount(tree.getLeafCount() + 1);
					node = n;
					node.append(nk, 0, nk.length, nv, 0, nv.length);
				}
				
				prev = e;
				sameKeyList = new ArrayList<byte[]>();
				sameKeyList.add(e.value);
				
				
				mcount++;
				if (mcount % 1000000 == 0) {
					mh.info("Merge Count: "+mcount);
				}
				
				continue;
			}else {
				sameKeyList.add(e.value);
			}
		}
		
		// The last group is still pending after the loop and is written here.
		if (prev != null) {
			byte[] nk = this.getFinalKey(prev.key);
			byte[] nv = this.getFinalValue(sameKeyList);

			if (!node.append(nk, 0, nk.length, nv, 0, nv.length)) {
				// Make Parent Index Node
				if (first) {
					root.setLink(node.getID());
					first = false;
				} else {
					byte[] k = node.getKey(0);
					byte[] v = ByteArrayUtil.intToByte(node.getID());
					BTreeNode parent = levelNodes.get(0);
					if (!parent.append(k, 0, k.length, v, 0, v.length)) {
						this.mergeMakeIndexNode(tree, 0, k, v);
					}
				}

				BTreeNode n = factory.create(tree.createNodeID(), true);
				node.setLink(n.getID());
				n.setPLink(node.getID());
				this.mergeWriteNode(tree,node);
				tree.setLeafCount(tree.getLeafCount() + 1);
				node = n;
				node.append(nk, 0, nk.length, nv, 0, nv.length);
			}
			
			mcount++;
			mh.info("Merge Count: "+mcount);
		}

		// The final leaf is registered here: as the root's leftmost link if no leaf ever filled,
		// otherwise by its first key.
		if (first) {
			root.setLink(node.getID());			
		} else {
			byte[] k = node.getKey(0);
			byte[] v = ByteArrayUtil.intToByte(node.getID());
			BTreeNode parent = levelNodes.get(0);
			if (!parent.append(k, 0, k.length, v, 0, v.length)) {
				this.mergeMakeIndexNode(tree, 0, k, v);
			}
		}

		mergeWriteNode(tree, node);
		
		tree.setLeafCount(tree.getLeafCount() + 1);

		// The index nodes still open at every level, root included, are written last.
		for (BTreeNode n : levelNodes) {
			mergeWriteNode(tree, n);
		}
		
		levelNodes = null;
		runIter = null;
		runList = null;
		
	}

	@Override
	public void close() throws CoreException{
		// Releases iterators and level nodes as finish does, then closes and removes the scratch
		// tree.
		if (this.runIter != null) {
			for(BulkRunIterator iter : runIter) {
				if (iter!=null) {
					iter.close();
				}
			}
			for(int i=0;i<this.runIter.length;i++) {
				this.runIter[i] = null;
			}
		}
		if (this.levelNodes != null) {
			this.levelNodes.clear();
		}
		
		mh = null;
		this.runIter = null;
		this.levelNodes = null;
		
		bulktree.closeAndRemove();
	}
	
	@Override
	protected InMergeThread createInMergeThread() {
		return new InMergeThreadImpl(this, mh);
	}
	
	@Override
	protected void finish() throws CoreException{
		// Releases iterators and level nodes but leaves the scratch tree in place.
		if (this.runIter != null) {
			for(BulkRunIterator iter : runIter) {
				if (iter!=null) {
					iter.close();
				}
			}
			for(int i=0;i<this.runIter.length;i++) {
				this.runIter[i] = null;
			}
		}
		if (this.levelNodes != null) {
			this.levelNodes.clear();
		}
		
		mh = null;
		this.runIter = null;
		this.levelNodes = null;
	}
	
	/**
	 * Walks one run's leaf chain in the scratch tree, keeping one entry read ahead and freeing
	 * nodes once they are used up.
	 */
	public class BulkRunIterator {
		private TreeBulkManager mgr;
		private int number;

		private BTreeNode node;
		private int totalCnt;
		private int cnt;

		private BulkEntry next;

		public BulkRunIterator(TreeBulkManager mgr, Run run, int number) throws CoreException {
			this.mgr = mgr;
			this.number = number;
			this.loadNode((int) run.startID);
			this.findNext();
		}

		private void loadNode(int id) throws CoreException {
			// The previous node's ID is freed only after the next node has been read.
			BTreeNode free = node;
			node = mgr.readNode(id);
			totalCnt = node.getCount();
			cnt = 0;
			
			if (free!=null) {
				mgr.freeID(free.getID());
			}
		}

		private void findNext() throws CoreException {
			// When the current node is used up, the iterator follows the link; it frees the last
			// node and ends the run when the link is -1 or the next node is empty.
			if (cnt >= totalCnt) {
				int nextID = node.getLink();
				if (nextID == -1) {
					// no more elements in the run
					mgr.freeID(node.getID());
					mgr = null;
					node = null;
					next = null;
					return;
				}

				this.loadNode(nextID);

				if (cnt >= totalCnt) {
					// no more elements in the run
					mgr.freeID(node.getID());
					mgr = null;
					node = null;
					next = null;
					return;
				}
			}
			// number tells the merger which run to refill when this entry leaves the heap.
			next = new BulkEntry();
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

		/**
		 * Returns the prefetched entry and reads the following one ahead.
		 */
		public BulkEntry next() throws CoreException{
			BulkEntry ret = next;
			this.findNext();
			return ret;
		}
		
		public void close() throws CoreException{
			mgr = null;
			node = null;
			next = null;
		}
	}
	
	public class InMergeThreadImpl extends InMergeThread {
		private TreeBulkManager mgr;

		public InMergeThreadImpl(TreeBulkManager mgr, MessageHandler mh) {
			mgr.super(mh);
			this.mgr = mgr;
		}

		@Override
		protected Run inMerge(List<Run> runList, int from, int to) throws CoreException{
			// from and to are inclusive, so from=2, to=5 merges 4 runs.
			int count = to-from+1;
			BulkSorter sorter = new BulkSorter(count);

			BTreeNode node = bulkfactory.create(mgr.createID(), true);

			Run r = mgr.new Run();
			r.startID = node.getID();
			
			// Reuses the shared runIter field for these runs and clears it at the end.
			mgr.runIter = new BulkRunIterator[count];
			int idx = -1;
			for (int i = from; i <= to; i++) {
				Run run = runList.get(i);
				idx++; 
				mgr.runIter[idx] = new BulkRunIterator(mgr,run,idx);
				BulkEntry key = mgr.readKey(idx);
				if (key != null) {
					sorter.insert(key);
				}
			}
			
			BulkEntry e = null;
			// Same heap merge as in doMerge, but without grouping: every entry, duplicates
			// included, is copied into a new leaf chain that ends in -1.
			while ((e = sorter.removeTop())!=null){
				BulkEntry next = mgr.readKey(e.number);
				if (next != null) {
					sorter.insert(next);
				}
				if(!node.append(e.key, 0, e.key.length, e.value, 0, e.value.length)) {
					BTreeNode n = bulkfactory.create(mgr.createID(), true);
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

		@Override
		protected void finish() throws CoreException{
			this.mgr = null;
		}
	}
	
	/**
	 * Subclasses turn a merged key, and the values of all entries sharing it, into the stored key
	 * and value.
	 */
	protected abstract byte[] getFinalKey(byte[] key)throws CoreException;
	protected abstract byte[] getFinalValue(List<byte[]> l)throws CoreException;
}
