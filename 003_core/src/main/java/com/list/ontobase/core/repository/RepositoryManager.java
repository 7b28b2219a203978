/*
 * Keeps an RDF store's nodes and triples in separate disk repositories and ties them together by
 * integer ids. A node is turned into bytes by the convert manager and stored in the node
 * repository, and its id is recorded in a B-tree keyed by those bytes, so a later add of the same
 * node finds the existing id. A triple is stored as a 13-byte record holding a deleted flag and
 * three node ids. Fact triples go to the fact repository and take positive ids; axiom and inferred
 * triples go to the inferred repository and take the other ids. Every method given a triple id
 * chooses the repository by the sign of that id. One reentrant lock guards the repositories, and
 * the inner iterators walk the id ranges while skipping deleted records.
 */
package com.list.ontobase.core.repository;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.TripleIterator;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.util.iterator.Filter;
import com.hp.hpl.jena.util.iterator.Map1;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.build.NodeType;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.btree.BTreeNodeVariableKeyFactory;
import com.list.ontobase.core.util.array.ByteArrayUtil;
import com.list.ontobase.core.util.vector.ByteVector;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class RepositoryManager {

	/**
	 * Size of a triple record: a one-byte deleted flag at offset 0, then the subject, predicate
	 * and object ids as ints at offsets 1, 5 and 9.
	 */
	private final int tdataLength = 13;
	
	private TripleRepository tr;

	private InferredTripleRepository itr;

	private NodeRepository nr;

	/**
	 * B-tree from a node's byte key to its id. A key longer than MAX_KEY_LEN is stored as its
	 * first 256 bytes followed by the 4-byte node id.
	 */
	private RepositoryTree idMapper;

	private DatatypeManager dm;

	private ConvertManager convert;

	private String[] subFileNames;

	public static final int MAX_KEY_LEN = 256;

	/**
	 * Reentrant because locked methods call other locking methods: addNode calls findID, which
	 * calls getNode, and addTriple with a Triple and a NodeID calls addNode.
	 */
	private ReentrantLock lock;

	private int cacheSize;

	public RepositoryManager(boolean create, String name, int divSize,
			int countPerSegment, long cacheSize, int treeNodeSize,
			PrefixMappingManager prefix, DatatypeManager dm) throws CoreException {
		this.dm = dm;
		String nname = name + ".node";
		String tname = name + ".triple.fact";
		String iname = name + ".triple.infer";
		String uname = name + ".idm";
		// Each repository gets a fifth of the given cache, capped to fit an int. For example,
		// 10,000,000,000 gives 2,000,000,000, while 20,000,000,000 would give 4,000,000,000 and is
		// capped at Integer.MAX_VALUE.
		long div = cacheSize / 5L;
		long max = Integer.MAX_VALUE;
		if (div > max) { this.cacheSize = Integer.MAX_VALUE; }
		else { this.cacheSize = (int) div; }
		nr = new NodeRepository(create, nname, divSize, countPerSegment,
				this.cacheSize);
		tr = new TripleRepository(create, tname, divSize, this.cacheSize, tdataLength);
		itr = new InferredTripleRepository(create, iname, divSize, this.cacheSize, tdataLength);

		// A new store first gets a one-byte dummy node and, in each triple repository, a deleted
		// triple over it. These are written before any real node or triple.
		if (create) {
			int dummyid = nr.add(new byte[1], 0, 1);
			byte[] data = dummyTriple(dummyid);
			tr.add(data, 0, data.length);
			data = dummyTriple(dummyid);
			itr.add(data, 0, data.length);
		}
		convert = new ConvertManager(prefix, dm);
		idMapper = new RepositoryTree(create, uname, divSize, this.cacheSize,
				new BTreeNodeVariableKeyFactory(treeNodeSize, 4));

		// The sub-file list is the node repository's names, then the fact triple file, then the
		// id-map file, each reduced to its bare file name.
		String[] nodeRepNames = nr.getSubFileNames();
		int len = nodeRepNames.length;
		this.subFileNames = new String[len + 2];
		System.arraycopy(nodeRepNames, 0, subFileNames, 0, len);
		this.subFileNames[len] = new File(tname).getName();
		this.subFileNames[len + 1] = new File(uname).getName();

		this.lock = new ReentrantLock();
	}

	/**
	 * Compares two byte slices for equality; slices of unequal length never match.
	 */
	private boolean equalKey(byte[] key1, int off1, int len1, byte[] key2,
			int off2, int len2) {
		if (len1 != len2) {
			return false;
		}
		for (int i = 0; i < len1; i++) {
			int diff = (key1[off1 + i] & 0xFF) - (key2[off2 + i] & 0xFF);
			if (diff != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the id recorded for an encoded node key, or 0 when the key is not in the id map. A
	 * key of up to 256 bytes is looked up directly.
	 */
	private int findID(byte[] key, int off, int len) throws CoreException {
		if (len <= MAX_KEY_LEN) {
			byte[] value = idMapper.find(key, off, len);
			if (value == null) {
				return 0;
			}
			return ByteArrayUtil.readInt(value, 0);
		}
		// over than MAX_KEY_LEN
		int keylen = MAX_KEY_LEN + Integer.SIZE / Byte.SIZE;
		byte[] min = new byte[keylen];
		System.arraycopy(key, off, min, 0, MAX_KEY_LEN);
		ByteArrayUtil.writeInt(min, MAX_KEY_LEN, 0);
		byte[] max = new byte[keylen];
		System.arraycopy(key, off, max, 0, MAX_KEY_LEN);
		ByteArrayUtil.writeInt(max, MAX_KEY_LEN, Integer.MIN_VALUE);
		RepositoryIterator iter = idMapper.findRange(min, max);
		while (iter.hasNext()) {
			byte next[] = iter.next();
			// An entry for a key of exactly 256 bytes has the same prefix but no id suffix, so
			// only 260-byte entries can be candidates.
			if (next.length != keylen) {
				continue;
			}
			// The candidate's id comes from its suffix. Its node is loaded and re-encoded, and the
			// bytes past 256 are compared with the searched key's tail, since the tree holds only
			// the prefix.
			int nid = ByteArrayUtil.readInt(next, MAX_KEY_LEN);
			Node node = getNode(nid);
			byte type = NodeType.getNodeType(dm, node);
			byte findKey[] = convert.nodeToByte(type, node);
			if (equalKey(key, off + MAX_KEY_LEN, len - MAX_KEY_LEN, findKey,
					MAX_KEY_LEN, findKey.length - MAX_KEY_LEN)) {
				return nid;
			}
		}
		iter.close();
		return 0;
	}

	/**
	 * A null node gives 0, the same value as a node that is not stored.
	 */
	private int getID(Node node) throws CoreException {
		if (node == null) {
			return 0;
		}
		byte type = NodeType.getNodeType(dm, node);
		byte[] key = convert.nodeToByte(type, node);
		return findID(key, 0, key.length);
	}
	
	public int getCacheSize() {
		return this.cacheSize;
	}
	
	/**
	 * Passes the given size unchanged to all four repositories, without the divide by five the
	 * constructor applies. The value getCacheSize returns is not updated.
	 */
	public void resetCacheSize(int cacheSize) throws CoreException {
		nr.resetCacheSize(cacheSize);
		tr.resetCacheSize(cacheSize);
		itr.resetCacheSize(cacheSize);
		idMapper.resetCacheSize(cacheSize);
	}

	public ConvertManager getConvertManager() {
		return convert;
	}

	public DatatypeManager getDatatypeManager() {
		return dm;
	}

	public RepositoryTree getRepositoryTree() {
		return idMapper;
	}

	/**
	 * Returns the node's id, adding the node to the node repository and the id map when needed.
	 * With checked true no lookup is made and a new id is always created, so passing true for a
	 * node already stored gives it a second id.
	 */
	public int addNode(Node node, boolean checked) throws CoreException {
		lock.lock();
		try {
			byte type = NodeType.getNodeType(dm, node);
			byte[] key = convert.nodeToByte(type, node);
			if (checked) { // no need to check
				int nid = nr.add(key, 0, key.length);
				byte[] value = ByteArrayUtil.intToByte(nid);
				if (key.length <= MAX_KEY_LEN) {
					idMapper.insert(key, 0, key.length, value, 0, value.length);
				}
				else {
					// A long key is inserted as the 256-byte prefix plus the new id, so two long
					// nodes with the same prefix get distinct tree keys; findID depends on this
					// layout.
					byte[] newKey = new byte[MAX_KEY_LEN + Integer.SIZE / Byte.SIZE];
					System.arraycopy(key, 0, newKey, 0, MAX_KEY_LEN);
					System.arraycopy(value, 0, newKey, MAX_KEY_LEN, value.length);
					idMapper.insert(newKey, 0, newKey.length, value, 0, value.length);
				}
				return nid;
			}
			// With checked false, an id already in the id map is returned and nothing is written.
			int findID = findID(key, 0, key.length);
			if (findID != 0) {
				return findID;
			}
			int nid = nr.add(key, 0, key.length);
			byte[] value = ByteArrayUtil.intToByte(nid);
			if (key.length <= MAX_KEY_LEN) {
				idMapper.insert(key, 0, key.length, value, 0, value.length);
			}
			else {
				byte[] newKey = new byte[MAX_KEY_LEN + Integer.SIZE / Byte.SIZE];
				System.arraycopy(key, 0, newKey, 0, MAX_KEY_LEN);
				System.arraycopy(value, 0, newKey, MAX_KEY_LEN, value.length);
				idMapper.insert(newKey, 0, newKey.length, value, 0, value.length);
			}
			return nid;
		} finally {
			lock.unlock();
		}
	}

	public NodeRepository getNodeRepository() {
		return nr;
	}

	public TripleRepository getTripleRepository() {
		return tr;
	}

	public InferredTripleRepository getInferredTripleRepository() {
		return itr;
	}

	public String[] getSubFileNames() {
		return this.subFileNames;
	}

	/**
	 * Reads the stored bytes for the node id and decodes them back into a Node through the convert
	 * manager.
	 */
	public Node getNode(int nid) throws CoreException {
		lock.lock();
		try {
			ByteVector sv = nr.get(nid);
			return convert.byteToNode(sv.array, sv.off, sv.len);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Returns the node ids of a live triple. It returns null when the repository gives no record
	 * or the record is marked deleted.
	 */
	public NodeID getNodeIDInfo(int tid) throws CoreException {
		lock.lock();
		try {
			ByteVector v = tid > 0 ? tr.get(tid) : itr.get(tid);
			if (v == null) {
				return null;
			}
			boolean del = ByteArrayUtil.readBoolean(v.array, v.off);
			if (del) {
				return null;
			}
			NodeID info = new NodeID();
			info.tid = tid;
			info.sid = ByteArrayUtil.readInt(v.array, v.off + 1);
			info.pid = ByteArrayUtil.readInt(v.array, v.off + 5);
			info.oid = ByteArrayUtil.readInt(v.array, v.off + 9);
			return info;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Decodes a record the same way as getNodeIDInfo but returns it only when it is marked
	 * deleted; a live record gives null.
	 */
	public NodeID getDeleteNodeIDInfo(int tid) throws CoreException {
		lock.lock();
		try {
			ByteVector v = tid > 0 ? tr.get(tid) : itr.get(tid);
			if (v == null) {
				return null;
			}
			boolean del = ByteArrayUtil.readBoolean(v.array, v.off);
			if (!del) {
				return null;
			}
			NodeID info = new NodeID();
			info.tid = tid;
			info.sid = ByteArrayUtil.readInt(v.array, v.off + 1);
			info.pid = ByteArrayUtil.readInt(v.array, v.off + 5);
			info.oid = ByteArrayUtil.readInt(v.array, v.off + 9);
			return info;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Looks up a node without adding it; 0 means the node is null or not stored.
	 */
	public int findIndexID(Node node) throws CoreException {
		lock.lock();
		try {
			return getID(node);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Each node id is resolved or created by addNode, which takes and releases the lock on its
	 * own. Only after that is the lock taken to write the new, live record.
	 */
	public NodeID addTriple(boolean infer, Triple t) throws CoreException {
		NodeID info = new NodeID();
		info.sid = addNode(t.getSubject(), false);
		info.pid = addNode(t.getPredicate(), false);
		info.oid = addNode(t.getObject(), false);
		lock.lock();
		try {
			byte[] data = new byte[tdataLength];
			ByteArrayUtil.writeBoolean(data, 0, false);
			ByteArrayUtil.writeInt(data, 1, info.sid);
			ByteArrayUtil.writeInt(data, 5, info.pid);
			ByteArrayUtil.writeInt(data, 9, info.oid);
			if (infer) {
				info.tid = itr.add(data, 0, data.length);
			} else {
				info.tid = tr.add(data, 0, data.length);
			}
			return info;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Writes a record from ids the caller already holds and stores the new triple id in info.tid.
	 * The ids are not checked against the node repository.
	 */
	public NodeID addTriple(boolean infer, NodeID info) throws CoreException {
		lock.lock();
		try {
			byte[] data = new byte[tdataLength];
			ByteArrayUtil.writeBoolean(data, 0, false);
			ByteArrayUtil.writeInt(data, 1, info.sid);
			ByteArrayUtil.writeInt(data, 5, info.pid);
			ByteArrayUtil.writeInt(data, 9, info.oid);
			if (infer) {
				info.tid = itr.add(data, 0, data.length);
			} else {
				info.tid = tr.add(data, 0, data.length);
			}
			return info;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Fills only the ids that are still 0 in info and keeps the others. A missing node is added
	 * with checked true, so no lookup is made. A predicate or object equal to a node already
	 * resolved for this triple reuses that id; for (a, b, a) with all ids 0, the object takes the
	 * subject's id.
	 */
	public NodeID addTriple(boolean infer, Triple t, NodeID info)
			throws CoreException {
		lock.lock();
		try {
			if (info.sid == 0) {
				info.sid = addNode(t.getSubject(), true);
			}
			if (info.pid == 0) {
				if (t.getPredicate().equals(t.getSubject())) {
					info.pid = info.sid;
				} else {
					info.pid = addNode(t.getPredicate(), true);
				}
			}
			if (info.oid == 0) {
				if (t.getObject().equals(t.getSubject())) {
					info.oid = info.sid;
				} else if (t.getObject().equals(t.getPredicate())) {
					info.oid = info.pid;
				} else {
					info.oid = addNode(t.getObject(), true);
				}
			}
			byte[] data = new byte[tdataLength];
			ByteArrayUtil.writeBoolean(data, 0, false);
			ByteArrayUtil.writeInt(data, 1, info.sid);
			ByteArrayUtil.writeInt(data, 5, info.pid);
			ByteArrayUtil.writeInt(data, 9, info.oid);
			if (infer) {
				info.tid = itr.add(data, 0, data.length);
			} else {
				info.tid = tr.add(data, 0, data.length);
			}
			return info;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Overwrites the record at tid with the given ids and a cleared deleted flag, so updating a
	 * deleted triple also makes it live again.
	 */
	public void updateTriple(int tid, NodeID info) throws CoreException {
		lock.lock();
		try {
			byte[] data = new byte[tdataLength];
			ByteArrayUtil.writeBoolean(data, 0, false);
			ByteArrayUtil.writeInt(data, 1, info.sid);
			ByteArrayUtil.writeInt(data, 5, info.pid);
			ByteArrayUtil.writeInt(data, 9, info.oid);
			if (tid > 0) {
				tr.update(tid, data, 0, data.length);
			} else {
				itr.update(tid, data, 0, data.length);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Returns null for a deleted record; otherwise it decodes all three nodes from the node
	 * repository.
	 */
	public Triple getTriple(int tid) throws CoreException {
		lock.lock();
		try {
			ByteVector v = tid > 0 ? tr.get(tid) : itr.get(tid);
			boolean del = ByteArrayUtil.readBoolean(v.array, v.off);
			if (del) {
				return null;
			}
			int sid = ByteArrayUtil.readInt(v.array, v.off + 1);
			int pid = ByteArrayUtil.readInt(v.array, v.off + 5);
			int oid = ByteArrayUtil.readInt(v.array, v.off + 9);
			ByteVector sv = nr.get(sid);
			ByteVector pv = nr.get(pid);
			ByteVector ov = nr.get(oid);
			Node s = convert.byteToNode(sv.array, sv.off, sv.len);
			Node p = convert.byteToNode(pv.array, pv.off, pv.len);
			Node o = convert.byteToNode(ov.array, ov.off, ov.len);
			return new Triple(s, p, o);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Builds the node's tree key the same way addNode does, including the id suffix for long keys,
	 * and asks the id map for the entry after it. Only the getNode call here takes the lock.
	 */
	public int nextNodeID(int nid) throws CoreException {
		Node n = getNode(nid);
		byte type = NodeType.getNodeType(dm, n);
		byte[] key = convert.nodeToByte(type, n);
		if (key.length <= MAX_KEY_LEN) {
			return idMapper.next(key);
		}
		byte[] value = ByteArrayUtil.intToByte(nid);
		byte[] newKey = new byte[MAX_KEY_LEN + Integer.SIZE / Byte.SIZE];
		System.arraycopy(key, 0, newKey, 0, MAX_KEY_LEN);
		System.arraycopy(value, 0, newKey, MAX_KEY_LEN, value.length);
		return idMapper.next(newKey);
	}

	/**
	 * Orders two stored nodes by unsigned byte comparison, with the shorter key first when one is
	 * a prefix of the other. Bytes 0x80 and 0x7F give 0x80 - 0x7F = 1, so the first is greater,
	 * the reverse of a signed comparison. Comparing {1, 2} with {1, 2, 3} returns -1.
	 */
	public int compareNode(int one, int two) throws CoreException {
		lock.lock();
		try {
			ByteVector oneVec = nr.get(one);
			ByteVector twoVec = nr.get(two);
			int oneLen = oneVec.len;
			int twoLen = twoVec.len;
			int length = (oneLen < twoLen) ? oneLen : twoLen;
			for (int i = 0; i < length; i++) {
				int diff = (oneVec.array[oneVec.off + i] & 0xFF)
						- (twoVec.array[twoVec.off + i] & 0xFF);
				if (diff != 0) {
					return diff;
				}
			}
			if (oneLen == twoLen) {
				return 0;
			}
			return (oneLen > twoLen) ? 1 : -1;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Chooses the repository by the sign of tid and returns that repository's result.
	 */
	public boolean delete(int tid) throws CoreException {
		lock.lock();
		try {
			if (tid > 0)
				return tr.delete(tid);
			return itr.delete(tid);
		} finally {
			lock.unlock();
		}
	}

	public boolean unDelete(int tid) throws CoreException {
		lock.lock();
		try {
			if (tid > 0)
				return tr.restore(tid);
			return itr.restore(tid);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Chooses the repository by the sign of tid and passes it the truncate call.
	 */
	public void truncate(int tid) throws CoreException {
		lock.lock();
		try {
			if (tid > 0)
				tr.truncate(tid);
			else
				itr.truncate(tid);
		} finally {
			lock.unlock();
		}
	}

	public int getTripleID() {
		return tr.getTripleID();
	}

	public int getDeleteCount() {
		return tr.getDeleteCount();
	}

	// triple size i.e. max - del count
	public int size() {
		// For example, a triple id of 10 with 3 deletions gives 10 - 3 - 1 = 6.
		return getTripleID() - getDeleteCount() - 1;
	}

	public int getAxiomTripleID() {
		return itr.getAxiomID();
	}

	public int axiomSize() {
		// For example, an axiom id of -11 with 2 deleted axioms gives 11 - 1 - 2 = 8. A negative
		// result is reported as 0.
		int cnt = -getAxiomTripleID() - 1 - itr.getAxiomDelCount();
		if (cnt < 0) {
			return 0;
		}
		return cnt;
	}

	public int getInferredTripleID() {
		return itr.getTripleID();
	}

	public int inferredSize() {
		// Inferred ids lie beyond the axiom range, so the axiom count is subtracted. For example,
		// a triple id of -20 with 1 deletion and 8 axioms gives 20 - 1 - 8 - 1 = 10.
		return -getInferredTripleID() - itr.getDeleteCount() - axiomSize() - 1;
	}

	public boolean isFinishAxiomSetting() throws CoreException {
		return itr.isSetAxiom();
	}

	/**
	 * Fixes the boundary between axiom ids and inferred ids in the inferred repository; the axiom
	 * and inferred iterators read it through getAxiomID.
	 */
	public void finishAxiomSetting() throws CoreException {
		itr.setAxiomID();
	}

	public TripleIterator getFactTripleIterator() throws CoreException {
		return new FactTripleIterator();
	}

	public TripleIterator getAxiomTripleIterator() throws CoreException {
		return new AxiomTripleIterator();
	}

	public TripleIterator getInferredTripleIterator() throws CoreException {
		return new InferredTripleIterator();
	}
	
	public TripleNodeIDIterator getFactTripleNodeIDIterator() throws CoreException {
		return new FactTripleNodeIDIterator();
	}
	
	public TripleNodeIDIterator getAxiomTripleNodeIDIterator() throws CoreException {
		return new AxiomTripleNodeIDIterator();
	}
	
	public TripleNodeIDIterator getInferredTripleNodeIDIterator() throws CoreException {
		return new InferredTripleNodeIDIterator();
	}

	public void flush() throws CoreException {
		lock.lock();
		try {
			nr.flush();
			tr.flush();
			itr.flush();
			idMapper.flush();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * A deleted triple whose three nodes are the dummy node, as a new store writes first to each
	 * triple repository.
	 */
	private byte[] dummyTriple(int dummyid) {
		byte[] data = new byte[tdataLength];
		ByteArrayUtil.writeBoolean(data, 0, true);
		ByteArrayUtil.writeInt(data, 1, dummyid);
		ByteArrayUtil.writeInt(data, 5, dummyid);
		ByteArrayUtil.writeInt(data, 9, dummyid);
		return data;
	}

	/**
	 * The dummy node is written straight to the node repository and never to the id map, so the id
	 * map is simply emptied.
	 */
	public void clear() throws CoreException {
		lock.lock();
		try {
			nr.clear();
			// Re-adds the one-byte dummy node and the deleted dummy triples so ids after a clear
			// line up with a freshly created store.
			int dummyid = nr.add(new byte[1], 0, 1);
			tr.clear();
			itr.clear();
			byte[] data = dummyTriple(dummyid);
			tr.add(data, 0, data.length);
			data = dummyTriple(dummyid);
			itr.add(data, 0, data.length);
			idMapper.clear();
		} finally {
			lock.unlock();
		}
	}

	public void clearInfer() throws CoreException {
		lock.lock();
		try {
			itr.clear();
			// Re-adds the deleted dummy inferred triple over the dummy node, as a new store has.
			byte[] data = dummyTriple(1);
			itr.add(data, 0, data.length);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * After close every field, the lock included, is null, so the manager cannot be used again.
	 */
	public void close() throws CoreException {
		lock.lock();
		try {
			nr.close();
			tr.close();
			itr.close();
			idMapper.close();
		} finally {
			lock.unlock();
		}
		tr = null;
		itr = null;
		nr = null;
		idMapper = null;
		convert = null;
		subFileNames = null;
		lock = null;
	}

	/**
	 * Walks fact ids upward from 2 to the fact repository's triple id inclusive and skips deleted
	 * records. The bound is read again on every step. The next triple is fetched ahead into slot,
	 * first in the constructor, so hasNext only checks slot.
	 */
	public class FactTripleIterator implements TripleIterator {

		private int currID = 2;

		private Triple slot;

		public FactTripleIterator() throws CoreException {
			findNext();
		}

		private void findNext() throws CoreException {
			while (true) {
				if (currID > tr.getTripleID()) {
					slot = null;
					return;
				}
				Triple triple = getTriple(currID);
				currID++;
				if (triple != null) {
					slot = triple;
					return;
				}
			}
		}

		@Override
		public boolean hasNext() {
			if (slot == null) {
				return false;
			}
			return true;
		}

		@Override
		public Triple next() {
			Triple value = slot;
			try {
				findNext();
			} catch (CoreException e) {
				e.printStackTrace();
			}
			return value;
		}

		@Override
		public void remove() {

		}

		/**
		 * Dropping the fetched-ahead triple makes hasNext return false from then on.
		 */
		@Override
		public void close() {
			this.slot = null;
		}

		@Override
		public Triple nextTriple() {
			return null;
		}

		@Override
		public Triple removeNext() {
			return null;
		}

		@Override
		public <X extends Triple> ExtendedIterator<Triple> andThen(
				Iterator<X> other) {
			return null;
		}

		@Override
		public ExtendedIterator<Triple> filterKeep(Filter<Triple> f) {
			return null;
		}

		@Override
		public ExtendedIterator<Triple> filterDrop(Filter<Triple> f) {
			return null;
		}

		@Override
		public <U> ExtendedIterator<U> mapWith(Map1<Triple, U> map1) {
			return null;
		}

		@Override
		public List<Triple> toList() {
			return null;
		}

		@Override
		public Set<Triple> toSet() {
			return null;
		}

	}

	/**
	 * Walks ids downward from -2 to getAxiomID inclusive, fetching ahead and skipping deleted
	 * records as FactTripleIterator does.
	 */
	public class AxiomTripleIterator implements TripleIterator {

		private int currID = -2;

		private Triple slot;

		public AxiomTripleIterator() throws CoreException {
			findNext();
		}

		private void findNext() throws CoreException {
			while (true) {
				if (currID < itr.getAxiomID()) {
					slot = null;
					return;
				}
				Triple triple = getTriple(currID);
				currID--;
				if (triple != null) {
					slot = triple;
					return;
				}
			}
		}

		@Override
		public boolean hasNext() {
			if (slot == null) {
				return false;
			}
			return true;
		}

		@Override
		public Triple next() {
			Triple value = slot;
			try {
				findNext();
			} catch (CoreException e) {
				e.printStackTrace();
			}
			return value;
		}

		@Override
		public void remove() {

		}

		@Override
		public void close() {
			this.slot = null;
		}

		@Override
		public Triple nextTriple() {
			return null;
		}

		@Override
		public Triple removeNext() {
			return null;
		}

		@Override
		public <X extends Triple> ExtendedIterator<Triple> andThen(
				Iterator<X> other) {
			return null;
		}

		@Override
		public ExtendedIterator<Triple> filterKeep(Filter<Triple> f) {
			return null;
		}

		@Override
		public ExtendedIterator<Triple> filterDrop(Filter<Triple> f) {
			return null;
		}

		@Override
		public <U> ExtendedIterator<U> mapWith(Map1<Triple, U> map1) {
			return null;
		}

		@Override
		public List<Triple> toList() {
			return null;
		}

		@Override
		public Set<Triple> toSet() {
			return null;
		}

	}

	public class InferredTripleIterator implements TripleIterator {

		private int currID;

		private Triple slot;

		public InferredTripleIterator() throws CoreException {
			// Starts one id past the axiom range and walks down to the inferred repository's
			// triple id. For example, with an axiom id of -11 it starts at -12.
			this.currID = itr.getAxiomID() - 1;
			findNext();
		}

		private void findNext() throws CoreException {
			while (true) {
				if (currID < itr.getTripleID()) {
					slot = null;
					return;
				}
				Triple triple = getTriple(currID);
				currID--;
				if (triple != null) {
					slot = triple;
					return;
				}
			}
		}

		@Override
		public boolean hasNext() {
			if (slot == null) {
				return false;
			}
			return true;
		}

		@Override
		public Triple next() {
			Triple value = slot;
			try {
				findNext();
			} catch (CoreException e) {
				e.printStackTrace();
			}
			return value;
		}

		@Override
		public void remove() {

		}

		@Override
		public void close() {
			this.slot = null;
		}

		@Override
		public Triple nextTriple() {
			return null;
		}

		@Override
		public Triple removeNext() {
			return null;
		}

		@Override
		public <X extends Triple> ExtendedIterator<Triple> andThen(
				Iterator<X> other) {
			return null;
		}

		@Override
		public ExtendedIterator<Triple> filterKeep(Filter<Triple> f) {
			return null;
		}

		@Override
		public ExtendedIterator<Triple> filterDrop(Filter<Triple> f) {
			return null;
		}

		@Override
		public <U> ExtendedIterator<U> mapWith(Map1<Triple, U> map1) {
			return null;
		}

		@Override
		public List<Triple> toList() {
			return null;
		}

		@Override
		public Set<Triple> toSet() {
			return null;
		}

	}
	
	
	/**
	 * Walks the same ids as FactTripleIterator but yields raw NodeID records from getNodeIDInfo
	 * without decoding any nodes. A CoreException reaches the caller instead of being printed.
	 */
	public class FactTripleNodeIDIterator implements TripleNodeIDIterator {

		private int currID = 2;

		private NodeID slot;

		public FactTripleNodeIDIterator() throws CoreException {
			findNext();
		}

		private void findNext() throws CoreException {
			while (true) {
				if (currID > tr.getTripleID()) {
					slot = null;
					return;
				}
				NodeID triple = getNodeIDInfo(currID);
				currID++;
				if (triple != null) {
					slot = triple;
					return;
				}
			}
		}

		@Override
		public boolean hasNext() throws CoreException {
			if (slot == null) {
				return false;
			}
			return true;
		}

		@Override
		public NodeID next() throws CoreException {
			NodeID value = slot;
			findNext();
			return value;
		}

		@Override
		public void close() {
			this.slot = null;
		}
	}

	/**
	 * Walks the same downward axiom range as AxiomTripleIterator and yields NodeID records instead
	 * of decoded triples.
	 */
	public class AxiomTripleNodeIDIterator implements TripleNodeIDIterator {

		private int currID = -2;

		private NodeID slot;

		public AxiomTripleNodeIDIterator() throws CoreException {
			findNext();
		}

		private void findNext() throws CoreException {
			while (true) {
				if (currID < itr.getAxiomID()) {
					slot = null;
					return;
				}
				NodeID triple = getNodeIDInfo(currID);
				currID--;
				if (triple != null) {
					slot = triple;
					return;
				}
			}
		}

		@Override
		public boolean hasNext() throws CoreException {
			if (slot == null) {
				return false;
			}
			return true;
		}

		@Override
		public NodeID next() throws CoreException {
			NodeID value = slot;
			findNext();
			return value;
		}

		@Override
		public void close() {
			this.slot = null;
		}
	}

	public class InferredTripleNodeIDIterator implements TripleNodeIDIterator {

		private int currID;

		private NodeID slot;

		public InferredTripleNodeIDIterator() throws CoreException {
			// Begins one id past the axiom range and walks down to the inferred repository's
			// triple id, like InferredTripleIterator.
			this.currID = itr.getAxiomID() - 1;
			findNext();
		}

		private void findNext() throws CoreException {
			while (true) {
				if (currID < itr.getTripleID()) {
					slot = null;
					return;
				}
				NodeID triple = getNodeIDInfo(currID);
				currID--;
				if (triple != null) {
					slot = triple;
					return;
				}
			}
		}

		@Override
		public boolean hasNext() throws CoreException {
			if (slot == null) {
				return false;
			}
			return true;
		}

		@Override
		public NodeID next() throws CoreException {
			NodeID value = slot;
			findNext();
			return value;
		}

		@Override
		public void close() {
			this.slot = null;
		}
	}
	
}
