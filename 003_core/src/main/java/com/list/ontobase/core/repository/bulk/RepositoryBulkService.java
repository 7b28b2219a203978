/*
 * Bulk-loads triples. Each subject, predicate and object becomes a typed byte key and receives a
 * temporary negative ID the first time the buffer sees it. The triple is written straight to the
 * triple repository with those IDs. The key-to-ID pairs go to RepositoryBulkManager, which spills
 * them as sorted runs. merge flushes the triple repository and hands it, the node repository and
 * the temporary ID tree to that manager. The lock guards only the temporary node repository
 * accessors.
 */
package com.list.ontobase.core.repository.bulk;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.build.NodeType;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.common.btree.BTreeNodeFixedFactory;
import com.list.ontobase.core.repository.ConvertManager;
import com.list.ontobase.core.repository.NodeRepository;
import com.list.ontobase.core.repository.RepositoryManager;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.repository.RepositoryTree;
import com.list.ontobase.core.repository.TripleRepository;
import com.list.ontobase.core.util.array.ByteArrayUtil;
import com.list.ontobase.core.util.vector.ByteVector;

import java.util.concurrent.locks.ReentrantLock;

public class RepositoryBulkService {

	/**
	 * Record length taken from the triple repository; add writes a flag at offset 0 and IDs at
	 * offsets 1, 5 and 9.
	 */
	private final int tdataLength;
	private RepositoryService rs;
	private TripleRepository tr;
	private DatatypeManager dm;
	private ConvertManager convert;
	private RepositoryBulkManager merger;
	private NodeRepository tempNR;
	private TempIDTree tree;
	/**
	 * Last temporary ID handed out. It starts at 0 and drops by one per new key, so the IDs are
	 * -1, -2 and so on; 0 is never assigned, and the buffer uses 0 to mean absent.
	 */
	private int nid;
	protected ReentrantLock lock;
	

	public RepositoryBulkService(RepositoryService rs, MessageHandler mh) throws CoreException {
		this.rs = rs;

		RepositoryTree rtree = rs.getRepositoryManager().getRepositoryTree();

		String name = rs.getName();
		int divSize = rs.getDivSize();
		int countPerSegment = rs.getCountPerSegment();
		int treeNodeSize = rs.getTreeNodeSize();
		RepositoryManager rm = rs.getRepositoryManager();
		int cacheSize = rm.getCacheSize();

		tdataLength = rm.getTripleRepository().getDataLength();
		tr = rm.getTripleRepository();
		convert = rm.getConvertManager();
		dm = rm.getDatatypeManager();
		// The temporary node repository and the ID tree use the service name with ".node.t" and
		// ".idm.t" appended.
		tempNR = createNodeRepository(name+".node.t",divSize, countPerSegment, cacheSize);
		merger = new RepositoryBulkManager(this, cacheSize, rtree, mh);
		tree = new TempIDTree(true, name+".idm.t", divSize, cacheSize, new BTreeNodeFixedFactory(treeNodeSize, 4, 4));
		nid = 0;
		lock = new ReentrantLock();
	}

	public NodeRepository createNodeRepository(String name, int divSize, int countPerSegment, int cacheSize ) throws CoreException{
		return new NodeRepository(true, name, divSize, countPerSegment , cacheSize);
	}

	/**
	 * Returns the buffered ID when the key is already present. Otherwise it takes the next
	 * negative ID and stores it, e.g. the third new key gets -3.
	 */
	private int addNode(Node node) throws CoreException {

		byte type = NodeType.getNodeType(dm, node);
		byte[] key = convert.nodeToByte(type, node);

		int v = merger.find(key);
		if ( v==0 ) {
			// nodes not seen yet get temporary negative IDs
			nid--;
			merger.insert(key, nid);
			return nid;
		} else {
			return v;
		}
	}

	public ByteVector getTempNR(int nodeID) throws CoreException {
		lock.lock();
		try {
			return tempNR.get(nodeID);
		} finally {
			lock.unlock();
		}
	}

	public int addTempNR(byte[] key,int off, int len) throws CoreException {
		lock.lock();
		try {
			return tempNR.add(key, off, len);
		} finally {
			lock.unlock();
		}
	}

	public void closeAndRemoveTempNR() throws CoreException {
		lock.lock();
		try {
			tempNR.closeAndRemove();
		} finally {
			lock.unlock();
		}
	}

	public void add(Triple t) throws CoreException {
		int sid = addNode(t.getSubject());
		int pid = addNode(t.getPredicate());
		int oid = addNode(t.getObject());

		// The record length comes from the repository, so bytes after the three IDs stay zero.
		byte[] data = new byte[tdataLength];

		ByteArrayUtil.writeBoolean(data, 0, false);

		ByteArrayUtil.writeInt(data, 1, sid);
		ByteArrayUtil.writeInt(data, 5, pid);
		ByteArrayUtil.writeInt(data, 9, oid);

		tr.add(data, 0, data.length);
	}

	/**
	 * The triple repository is flushed and its cache cleared before the merge receives it, so
	 * buffered records are written out first.
	 */
	public void merge() throws CoreException {
		TripleRepository tr = rs.getRepositoryManager().getTripleRepository();
		tr.flush();
		tr.cacheClear();

		NodeRepository nr = rs.getRepositoryManager().getNodeRepository();
		merger.merge(tr, nr, tree);
	}

	/**
	 * Closes the merger; the other members are only dereferenced, and the object cannot be used
	 * afterwards.
	 */
	public void close() throws CoreException {
		merger.close();
		rs = null;
		tr = null;
		convert = null;
		merger = null;
		tempNR = null;
		tree = null;
		lock = null;
		
	}
}
