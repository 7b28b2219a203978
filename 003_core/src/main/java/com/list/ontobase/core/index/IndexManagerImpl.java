/*
 * Stores every triple in one tree under two three-int keys, (pid, oid, sid) and (-pid, sid, oid),
 * each mapped to a value whose first int is the triple id. It answers triple patterns with exact
 * lookups or key-range scans over those keys. makeIterator and getSearchCost both branch on which
 * of subject, predicate and object are fixed, with 0 meaning variable. When the predicate is open,
 * the builders loop over pList, the predicate ids recorded by notifyInsert, and join the
 * per-predicate iterators by concatenating or merging them. Requested orders pick the key layout,
 * the loop direction and any IndexSecondSortIterator wrapping.
 */
package com.list.ontobase.core.index;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.index.iter.IndexEmptyIterator;
import com.list.ontobase.core.index.iter.IndexMergeIterator;
import com.list.ontobase.core.index.iter.IndexNodeIDIterator;
import com.list.ontobase.core.index.iter.IndexSecondSortIterator;
import com.list.ontobase.core.index.iter.IndexSequenceIterator;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.util.array.ByteArrayUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class IndexManagerImpl extends IndexManager {
	private RepositoryService rs;

	/**
	 * keyMakerSO bounds all second-layout keys of one predicate, and keyMakerOS all first-layout
	 * keys of one predicate. keyMakerS bounds first-layout keys for one predicate and object, and
	 * keyMakerO second-layout keys for one predicate and subject.
	 */
	private IndexKeyMaker keyMakerSO = new IndexKeyMakerSO();//s-o: -pid, sid, oid
	private IndexKeyMaker keyMakerOS = new IndexKeyMakerOS();//o-s: pid, oid, sid
	private IndexKeyMaker keyMakerS = new IndexKeyMakerS();//s: pid, oid, sid
	private IndexKeyMaker keyMakerO = new IndexKeyMakerO();//o: -pid, sid, oid

	/**
	 * Predicate ids seen on insert. Its iteration order sets the order in which per-predicate
	 * iterators are concatenated, and its size multiplies the work of every open-predicate query
	 * and cost.
	 */
	private TreeSet<Integer> pList;

	//index_sp:index(pid, oid, sid)
	//index_op:index(-pid, sid, oid)
	public IndexManagerImpl(RepositoryService rs, boolean create, String name, int divSize, int cacheSize, int nodeLength, TreeSet<Integer> pList) throws CoreException {
		// pList is stored by reference, so the caller's set and this index share every later
		// addition.
		super(rs, create, name, divSize, cacheSize, nodeLength);		
		this.pList = pList;
		this.rs = rs;
	}

	/**
	 * Makes the predicate visible to open-predicate scans; TreeSet ignores a pid it already holds.
	 * notifyDelete leaves the set as it is, so a predicate stays listed after deletes.
	 */
	public void notifyInsert(NodeID n) throws CoreException {
		this.pList.add(n.pid);
	}

	public void notifyDelete(NodeID n) throws CoreException {
	}

	/**
	 * Builds the two keys a triple is stored under. Example: s=5, p=2, o=9 gives [2, 9, 5] and
	 * [-2, 5, 9]. The first groups a predicate's entries by object and then subject, the second by
	 * subject and then object. The second-layout convert methods negate the leading int again to
	 * recover pid.
	 */
	public byte[][] makeKey(NodeID info) {
		byte[] data1 = new byte[KEY_LEN];
		ByteArrayUtil.writeInt(data1, 0, info.pid);
		ByteArrayUtil.writeInt(data1, 4, info.oid);
		ByteArrayUtil.writeInt(data1, 8, info.sid);

		byte[] data2 = new byte[KEY_LEN];
		ByteArrayUtil.writeInt(data2, 0, -info.pid);
		ByteArrayUtil.writeInt(data2, 4, info.sid);
		ByteArrayUtil.writeInt(data2, 8, info.oid);
		
		return new byte[][] {data1, data2};
	}

	/**
	 * Exact lookup on the first layout. Returns 0 when the triple is absent, otherwise the first
	 * int of the stored value.
	 */
	public int getTripleID(int sid, int pid, int oid) throws CoreException {
		byte[] k = new byte[KEY_LEN];
		ByteArrayUtil.writeInt(k, 0, pid);
		ByteArrayUtil.writeInt(k, 4, oid);
		ByteArrayUtil.writeInt(k, 8, sid);

		byte[] v = tree.find(k, 0, k.length);
		if (v == null)
			return 0;
		return ByteArrayUtil.readInt(v, 0);
	}

	//index_sp:index(pid, oid, sid)
	//index_op:index(-pid, sid, oid)
	//fp,fo,fs
	private IndexIterator makeFsFpFo(int fs, int fp, int fo, IndexOrder order1, IndexOrder order2) throws CoreException {
		// Fully bound pattern: one exact lookup on the first layout. It yields nothing, or a
		// single NodeID whose tid comes from the stored value, so no ordering work is needed.
		byte[] k = new byte[KEY_LEN];
		ByteArrayUtil.writeInt(k, 0, fp);
		ByteArrayUtil.writeInt(k, 4, fo);
		ByteArrayUtil.writeInt(k, 8, fs);

		byte[] v = tree.find(k, 0, k.length);
		if (v == null)
			return new IndexEmptyIterator();
		NodeID e = new NodeID();
		e.pid = fp;
		e.oid = fo;
		e.sid = fs;
		e.tid = ByteArrayUtil.readInt(v, 0);
		return new IndexNodeIDIterator(e);
	}

	//vs,fp,fo
	private IndexIterator makeVsFpFo(int vs, int fp, int fo, IndexOrder order1, IndexOrder order2) throws CoreException {
		// Open subject: scans first-layout keys from the (pid, oid) prefix up to the prefix built
		// from the next object id, so results come ordered by sid. order1 only supplies the
		// direction, which is ascending when order1 is absent.
		int direction = IndexOrder.DIRECTION_ASC;
		if (order1 != null)
			direction = order1.getDirection();

		byte[] min = keyMakerS.makeMinKey(vs, fp, fo);
		byte[] max = keyMakerS.makeMaxKey(vs, fp, fo);
		return tree.findRange(keyMakerS, min, max, direction);
	}
	
	//fs,vp,fo
	private IndexIterator makeFsVpFo(int fs, int vp, int fo, IndexOrder order1, IndexOrder order2) throws CoreException {		
		// Subject and object fixed, predicate open: one exact lookup per predicate in pList. The
		// lookups are concatenated in pList order, or in reverse when order1's direction is
		// descending, whatever its sort field says.
		int direction = IndexOrder.DIRECTION_ASC;
		if (order1 != null)
			direction = order1.getDirection();

		if (direction == IndexOrder.DIRECTION_DESC) {
			List<IndexIterator> itList = new ArrayList<IndexIterator>();
			Iterator<Integer> iter = pList.descendingIterator();
			while (iter.hasNext()) {
				int fp = iter.next();
				itList.add(makeFsFpFo(fs, fp, fo, order1, order2));
			} 
			return new IndexSequenceIterator(itList);
		} else {
			List<IndexIterator> itList = new ArrayList<IndexIterator>();
			Iterator<Integer> iter = pList.iterator();
			while (iter.hasNext()) {
				int fp = iter.next();
				itList.add(makeFsFpFo(fs, fp, fo, order1, order2));
			} 
			return new IndexSequenceIterator(itList);
		}
	}

	//fs,fp,vo
	private IndexIterator makeFsFpVo(int fs, int fp, int vo, IndexOrder order1, IndexOrder order2) throws CoreException {
		// Open object: scans second-layout keys from (-pid, sid) up to the prefix built from the
		// next subject id, so results come ordered by oid. The direction comes from order1, or is
		// ascending.
		int direction = IndexOrder.DIRECTION_ASC;
		if (order1 != null)
			direction = order1.getDirection();

		byte[] min = keyMakerO.makeMinKey(fs, fp, vo);
		byte[] max = keyMakerO.makeMaxKey(fs, fp, vo);
		return tree.findRange(keyMakerO, min, max, direction);
	}

	//vs,vp,fo
	private IndexIterator makeVsVpFo(int vs, int vp, int fo, IndexOrder order1, IndexOrder order2) throws CoreException {
		// Only the object is fixed, so each predicate contributes its makeVsFpFo range, and order1
		// decides how the ranges join. For S, each range is already sorted by sid in direction1
		// and IndexMergeIterator combines them. For P, the ranges are concatenated in pList order
		// or its reverse. An O sort, or no order, falls through to the ascending concatenation at
		// the end.
		IndexIterator iter = null;
		if (order1 != null) {
			int sort1 = order1.getSort();
			int direction1 = order1.getDirection();

			if (sort1 == IndexOrder.SORT_S) {
				List<IndexIterator> itList = new ArrayList<IndexIterator>();
				Iterator<Integer> it = pList.iterator();
				while (it.hasNext()) {
					int fp = it.next();
					itList.add(makeVsFpFo(vs, fp, fo, order1, null));
				}
				iter = new IndexMergeIterator(rs, itList, sort1, direction1);
			} else if (sort1 == IndexOrder.SORT_P) {
				if (direction1 == IndexOrder.DIRECTION_ASC) {
					List<IndexIterator> itList = new ArrayList<IndexIterator>();
					Iterator<Integer> it = pList.iterator();
					while (it.hasNext()) {
						int fp = it.next();
						itList.add(makeVsFpFo(vs, fp, fo, null, null));
					}
					iter = new IndexSequenceIterator(itList);
				} else {
					List<IndexIterator> itList = new ArrayList<IndexIterator>();
					Iterator<Integer> it = pList.descendingIterator();
					while (it.hasNext()) {
						int fp = it.next();
						itList.add(makeVsFpFo(vs, fp, fo, null, null));
					}
					iter = new IndexSequenceIterator(itList);
				}
			} 

			// The secondary sort is applied only when order2 names the other of S and P; any other
			// order2 is ignored.
			if (iter != null && order2 != null) {
				int sort2 = order2.getSort();
				if ((sort1 == IndexOrder.SORT_S && sort2 == IndexOrder.SORT_P) ||
					(sort1 == IndexOrder.SORT_P && sort2 == IndexOrder.SORT_S)
				    ) {
					iter = new IndexSecondSortIterator(rs, order1, order2, iter);
				}
			}
		}
		
		if (iter == null) {
			List<IndexIterator> itList = new ArrayList<IndexIterator>();
			Iterator<Integer> it = pList.iterator();
			while (it.hasNext()) {
				int fp = it.next();
				itList.add(makeVsFpFo(vs, fp, fo, null, null));
			}
			return new IndexSequenceIterator(itList);
		}

		return iter;
	}
	
	//vs,fp,vo
	private IndexIterator makeVsFpVo(int vs, int fp, int vo, IndexOrder order1, IndexOrder order2) throws CoreException {
		// Predicate fixed, subject and object open: one range over all keys of pid. An S sort
		// scans the second layout (sid, then oid), and an O sort scans the first layout (oid, then
		// sid), each in direction1. A P sort or no order reads the first layout ascending.
		IndexIterator iter = null;

		if (order1 != null) {
			int sort1 = order1.getSort();
			int direction1 = order1.getDirection();

			if (sort1 == IndexOrder.SORT_S) {
				byte[] min = keyMakerSO.makeMinKey(vs, fp, vo);
				byte[] max = keyMakerSO.makeMaxKey(vs, fp, vo);
				iter = tree.findRange(keyMakerSO, min, max, direction1);
			} else if (sort1 == IndexOrder.SORT_O) {
				byte[] min = keyMakerOS.makeMinKey(vs, fp, vo);
				byte[] max = keyMakerOS.makeMaxKey(vs, fp, vo);
				iter = tree.findRange(keyMakerOS, min, max, direction1);
			}

			// Wraps only when order2 is the other of S and O, the one field the chosen layout
			// leaves as its tie-breaker.
			if (iter != null && order2 != null) { 
				int sort2 = order2.getSort(); 
				if ((sort1 == IndexOrder.SORT_S && sort2 == IndexOrder.SORT_O) ||
					(sort1 == IndexOrder.SORT_O && sort2 == IndexOrder.SORT_S)
				    ) {
					iter = new IndexSecondSortIterator(rs, order1, order2, iter);
				}
			}
		}

		if (iter == null) {
			byte[] min = keyMakerOS.makeMinKey(vs, fp, vo);
			byte[] max = keyMakerOS.makeMaxKey(vs, fp, vo);
			iter = tree.findRange(keyMakerOS, min, max, IndexOrder.DIRECTION_ASC);
		}

		return iter;
	}

	//fs,vp,vo
	private IndexIterator makeFsVpVo(int fs, int vp, int vo, IndexOrder order1, IndexOrder order2) throws CoreException {
		// Subject fixed: each predicate's makeFsFpVo range, already sorted by oid. P concatenates
		// them in pList order or in reverse. O passes order1 so that each range runs in
		// direction1, then merges them. An S sort or no order gives the ascending concatenation.
		IndexIterator iter = null;

		if (order1 != null) {
			int sort1 = order1.getSort();
			int direction1 = order1.getDirection();

			if (sort1 == IndexOrder.SORT_P) {
				if (direction1 == IndexOrder.DIRECTION_ASC) {
					List<IndexIterator> itList = new ArrayList<IndexIterator>();
					Iterator<Integer> it = pList.iterator();
					while (it.hasNext()) {
						int fp = it.next();
						itList.add(makeFsFpVo(fs, fp, vo, null, null));
					}
					iter = new IndexSequenceIterator(itList);
				} else {
					List<IndexIterator> itList = new ArrayList<IndexIterator>();
					Iterator<Integer> it = pList.descendingIterator();
					while (it.hasNext()) {
						int fp = it.next();
						itList.add(makeFsFpVo(fs, fp, vo, null, null));
					}
					iter = new IndexSequenceIterator(itList);
				}
			} else if (sort1 == IndexOrder.SORT_O) {
				List<IndexIterator> itList = new ArrayList<IndexIterator>();
				Iterator<Integer> it = pList.iterator();
				while (it.hasNext()) {
					int fp = it.next();
					itList.add(makeFsFpVo(fs, fp, vo, order1, null));
				}
				iter = new IndexMergeIterator(rs, itList, sort1, direction1);
			} 

			if (iter != null && order2 != null) {
				int sort2 = order2.getSort();
				if ((sort1 == IndexOrder.SORT_P && sort2 == IndexOrder.SORT_O) ||
					(sort1 == IndexOrder.SORT_O && sort2 == IndexOrder.SORT_P)
				    ) {
					iter = new IndexSecondSortIterator(rs, order1, order2, iter);
				}
			}
		}

		if (iter == null) {
			List<IndexIterator> itList = new ArrayList<IndexIterator>();
			Iterator<Integer> it = pList.iterator();
			while (it.hasNext()) {
				int fp = it.next();
				itList.add(makeFsFpVo(fs, fp, vo, null, null));
			}
			iter = new IndexSequenceIterator(itList);
		}

		return iter;
	}

	/**
	 * Nothing fixed: the result is built from every predicate's makeVsFpVo scan. For a P sort,
	 * order2 and order3 are handed down to each per-predicate scan, which picks the layout and the
	 * secondary wrap, and the result is returned before the checks below. For S or O, each scan is
	 * sorted by sort1 and the scans are merged. order2 then adds a second sort when it differs
	 * from sort1, and order3 adds a third when it names the one field left, as in S, O, P.
	 */
	private IndexIterator makeVsVpVo(int vs, int vp, int vo, IndexOrder order1, IndexOrder order2, IndexOrder order3) throws CoreException {
		IndexIterator iter = null;

		if (order1 != null) {
			int sort1 = order1.getSort();
			int direction1 = order1.getDirection();

			if (sort1 == IndexOrder.SORT_P) {
				if (direction1 == IndexOrder.DIRECTION_ASC) {
					List<IndexIterator> itList = new ArrayList<IndexIterator>();
					Iterator<Integer> it = pList.iterator();
					while (it.hasNext()) {
						int fp = it.next();
						itList.add(makeVsFpVo(vs, fp, vo, order2, order3));
					}
					return new IndexSequenceIterator(itList);
				} else {
					List<IndexIterator> itList = new ArrayList<IndexIterator>();
					Iterator<Integer> it = pList.descendingIterator();
					while (it.hasNext()) {
						int fp = it.next();
						itList.add(makeVsFpVo(vs, fp, vo, order2, order3));
					}
					return new IndexSequenceIterator(itList);
				}
			} else if (sort1 == IndexOrder.SORT_S) {
				List<IndexIterator> itList = new ArrayList<IndexIterator>();
				Iterator<Integer> it = pList.iterator();
				while (it.hasNext()) {
					int fp = it.next();
					itList.add(makeVsFpVo(vs, fp, vo, order1, null));
				}
				iter = new IndexMergeIterator(rs, itList, sort1, direction1);
			} else if (sort1 == IndexOrder.SORT_O) {
				List<IndexIterator> itList = new ArrayList<IndexIterator>();
				Iterator<Integer> it = pList.iterator();
				while (it.hasNext()) {
					int fp = it.next();
					itList.add(makeVsFpVo(vs, fp, vo, order1, null));
				}
				iter = new IndexMergeIterator(rs, itList, sort1, direction1);
			} 

			if (iter != null && order2 != null) {
				int sort2 = order2.getSort();
				if ((sort1 == IndexOrder.SORT_S && sort2 == IndexOrder.SORT_P) ||
					(sort1 == IndexOrder.SORT_S && sort2 == IndexOrder.SORT_O) ||
					(sort1 == IndexOrder.SORT_O && sort2 == IndexOrder.SORT_P) ||
					(sort1 == IndexOrder.SORT_O && sort2 == IndexOrder.SORT_S)
				    ) {
					iter = new IndexSecondSortIterator(rs, order1, order2, iter);
					if (iter != null && order3 != null) {
						int sort3 = order3.getSort();
						if ((sort1 == IndexOrder.SORT_S && sort2 == IndexOrder.SORT_P && sort3 == IndexOrder.SORT_O) ||
							(sort1 == IndexOrder.SORT_S && sort2 == IndexOrder.SORT_O && sort3 == IndexOrder.SORT_P) ||
							(sort1 == IndexOrder.SORT_O && sort2 == IndexOrder.SORT_P && sort3 == IndexOrder.SORT_S) ||
							(sort1 == IndexOrder.SORT_O && sort2 == IndexOrder.SORT_S && sort3 == IndexOrder.SORT_P)
						    ) {
							// The third wrap pairs order2 with order3 around the already wrapped
							// iterator.
							iter = new IndexSecondSortIterator(rs, order2, order3, iter);
						}
					}
				}
			}
		}
		
		// No usable order: predicates in pList order, each read from the first layout by object
		// and then subject, ascending.
		if (iter == null) {
			List<IndexIterator> itList = new ArrayList<IndexIterator>();
			Iterator<Integer> it = pList.iterator();
			while (it.hasNext()) {
				int fp = it.next();
				itList.add(makeVsFpVo(vs, fp, vo, null, null));
			}
			return new IndexSequenceIterator(itList);
		}

		return iter;
	}

	// a node id of 0 marks a variable position
	protected IndexIterator makeIterator(int sid, int pid, int oid, IndexOrder order1, IndexOrder order2, IndexOrder order3) throws CoreException {
		// Example: (5, 0, 9) has subject and object fixed and goes to makeFsVpFo. Only the fully
		// open case receives order3, and the fully bound case ignores all orders.
		if (sid == 0) {
			if (pid == 0) {
				if (oid == 0)
					return makeVsVpVo(sid, pid, oid, order1, order2, order3);
				else 
					return makeVsVpFo(sid, pid, oid, order1, order2);
			} else {
				if (oid == 0)
					return makeVsFpVo(sid, pid, oid, order1, order2);
				else 
					return makeVsFpFo(sid, pid, oid, order1, order2);
			}
		} else {
			if (pid == 0) {
				if (oid == 0)
					return makeFsVpVo(sid, pid, oid, order1, order2);
				else 
					return makeFsVpFo(sid, pid, oid, order1, order2);
			} else {
				if (oid == 0)
					return makeFsFpVo(sid, pid, oid, order1, order2);
				else 
					return makeFsFpFo(sid, pid, oid, order1, order2);
			}
		}
	}
	
	/**
	 * One exact lookup, priced as a small fixed constant.
	 */
	private double costFsFpFo(int fs, int fp, int fo) throws CoreException {
		return 0.01;
	}

	/**
	 * Tree estimate for the same range that makeVsFpFo scans.
	 */
	private double costVsFpFo(int vs, int fp, int fo) throws CoreException {
		byte[] min = keyMakerS.makeMinKey(vs, fp, fo);
		byte[] max = keyMakerS.makeMaxKey(vs, fp, fo);
		return tree.getCost(min, max);
	}
	
	/**
	 * One fixed-cost lookup per listed predicate, so with three predicates in pList the cost is
	 * 0.03.
	 */
	private double costFsVpFo(int fs, int vp, int fo) throws CoreException {
		double cost = 0;
		Iterator<Integer> iter = pList.iterator();
		while (iter.hasNext()) {
			int fp = iter.next();
			cost += costFsFpFo(fs, fp, fo);
		}
		return cost;
	}
	
	/**
	 * Tree estimate for the same range that makeFsFpVo scans.
	 */
	private double costFsFpVo(int fs, int fp, int vo) throws CoreException {
		byte[] min = keyMakerO.makeMinKey(fs, fp, vo);
		byte[] max = keyMakerO.makeMaxKey(fs, fp, vo);
		return tree.getCost(min, max);
	}

	/**
	 * Sums the makeVsFpFo range estimate over every predicate in pList.
	 */
	private double costVsVpFo(int vs, int vp, int fo) throws CoreException {
		double cost = 0;
		Iterator<Integer> iter = pList.iterator();
		while (iter.hasNext()) {
			int fp = iter.next();
			cost += costVsFpFo(vs, fp, fo);
		}
		return cost;
	}

	/**
	 * Priced on the second-layout range of all keys for pid, which is the range makeVsFpVo scans
	 * for an S sort.
	 */
	private double costVsFpVo(int vs, int fp, int vo) throws CoreException {
		byte[] min = keyMakerSO.makeMinKey(vs, fp, vo);
		byte[] max = keyMakerSO.makeMaxKey(vs, fp, vo);
		return tree.getCost(min, max);
	}

	private double costFsVpVo(int fs, int vp, int vo) throws CoreException {
		double cost = 0;
		Iterator<Integer> iter = pList.iterator();
		while (iter.hasNext()) {
			int fp = iter.next();
			cost += costFsFpVo(fs, fp, vo);
		}
		return cost;
	}

	/**
	 * A fully open pattern is priced at the largest double value.
	 */
	private double costVsVpVo(int vs, int vp, int vo) throws CoreException {
		return Double.MAX_VALUE;
	}

	/**
	 * Same 0-means-variable dispatch as makeIterator, without orders, returning the matching
	 * estimate.
	 */
	protected double getSearchCost(int sid, int pid, int oid) throws CoreException {
		if (sid == 0) {
			if (pid == 0) {
				if (oid == 0)
					return costVsVpVo(sid, pid, oid);
				else 
					return costVsVpFo(sid, pid, oid);
			} else {
				if (oid == 0)
					return costVsFpVo(sid, pid, oid);
				else 
					return costVsFpFo(sid, pid, oid);
			}
		} else {
			if (pid == 0) {
				if (oid == 0)
					return costFsVpVo(sid, pid, oid);
				else 
					return costFsVpFo(sid, pid, oid);
			} else {
				if (oid == 0)
					return costFsFpVo(sid, pid, oid);
				else 
					return costFsFpFo(sid, pid, oid);
			}
		}
	}

	/**
	 * Whole-predicate bounds on the second layout. convert negates the leading int back to pid and
	 * takes tid from the first int of the value. The bounds are 4-byte prefixes: -pid, and the
	 * negated next node id.
	 */
	class IndexKeyMakerSO implements IndexKeyMaker {
		@Override
		public NodeID convert(byte[] key, byte[] value) {
			NodeID nodeID = new NodeID();
			nodeID.pid = -ByteArrayUtil.readInt(key, 0);
			nodeID.sid = ByteArrayUtil.readInt(key, 4);
			nodeID.oid = ByteArrayUtil.readInt(key, 8);
			nodeID.tid = ByteArrayUtil.readInt(value, 0);
			return nodeID;
		}

		@Override
		public byte[] makeMinKey(int sid, int pid, int oid) throws CoreException {
			byte[] min = new byte[4];
			ByteArrayUtil.writeInt(min, 0, -pid);
			return min;
		}

		@Override
		public byte[] makeMaxKey(int sid, int pid, int oid) throws CoreException {
			byte[] max = new byte[4];
			int next = rs.nextNodeID(pid);
			if (next == -1) {
				// No greater node: -pid then -1, which sorts after every node id, bounds its keys.
				max = new byte[8];
				ByteArrayUtil.writeInt(max, 4, -1);
				next = pid;
			}
			ByteArrayUtil.writeInt(max, 0, -next);
			return max;
		}
	}

	/**
	 * Whole-predicate bounds on the first layout, from the pid prefix to the prefix of the next
	 * node id. Results run by oid and then by sid.
	 */
	class IndexKeyMakerOS implements IndexKeyMaker {
		@Override
		public NodeID convert(byte[] key, byte[] value) {
			NodeID nodeID = new NodeID();
			nodeID.pid = ByteArrayUtil.readInt(key, 0);
			nodeID.oid = ByteArrayUtil.readInt(key, 4);
			nodeID.sid = ByteArrayUtil.readInt(key, 8);
			nodeID.tid = ByteArrayUtil.readInt(value, 0);
			return nodeID;
		}

		@Override
		public byte[] makeMinKey(int sid, int pid, int oid) throws CoreException {
			byte[] min = new byte[4];
			ByteArrayUtil.writeInt(min, 0, pid);
			return min;
		}

		@Override
		public byte[] makeMaxKey(int sid, int pid, int oid) throws CoreException {
			byte[] max = new byte[4];
			int next = rs.nextNodeID(pid);
			if (next == -1) {
				// No greater node: pid then -1, which sorts after every node id, bounds its keys.
				max = new byte[8];
				ByteArrayUtil.writeInt(max, 4, -1);
				next = pid;
			}
			ByteArrayUtil.writeInt(max, 0, next);
			return max;
		}
	}

	/**
	 * First-layout bounds for one predicate and object, from [pid, oid] to [pid, next id after
	 * oid], so entries run by sid. Example: with p=2 and o=9, if rs reports 10 as the next node,
	 * the range is [2, 9] to [2, 10].
	 */
	class IndexKeyMakerS implements IndexKeyMaker {
		@Override
		public NodeID convert(byte[] key, byte[] value) {
			NodeID nodeID = new NodeID();
			nodeID.pid = ByteArrayUtil.readInt(key, 0);
			nodeID.oid = ByteArrayUtil.readInt(key, 4);
			nodeID.sid = ByteArrayUtil.readInt(key, 8);
			nodeID.tid = ByteArrayUtil.readInt(value, 0);
			return nodeID;
		}

		@Override
		public byte[] makeMinKey(int sid, int pid, int oid) throws CoreException {
			byte[] min = new byte[8];
			ByteArrayUtil.writeInt(min, 0, pid);
			ByteArrayUtil.writeInt(min, 4, oid);
			return min;
		}

		@Override
		public byte[] makeMaxKey(int sid, int pid, int oid) throws CoreException {
			byte[] max = new byte[8];
			int next = rs.nextNodeID(oid);
			ByteArrayUtil.writeInt(max, 0, pid);
			ByteArrayUtil.writeInt(max, 4, next);
			return max;
		}
	}

	/**
	 * Second-layout bounds for one predicate and subject, from [-pid, sid] to [-pid, next id after
	 * sid], so entries run by oid. convert negates the pid back.
	 */
	class IndexKeyMakerO implements IndexKeyMaker {
		@Override
		public NodeID convert(byte[] key, byte[] value) {
			NodeID nodeID = new NodeID();
			nodeID.pid = -ByteArrayUtil.readInt(key, 0);
			nodeID.sid = ByteArrayUtil.readInt(key, 4);
			nodeID.oid = ByteArrayUtil.readInt(key, 8);
			nodeID.tid = ByteArrayUtil.readInt(value, 0);
			return nodeID;
		}

		@Override
		public byte[] makeMinKey(int sid, int pid, int oid) throws CoreException {
			byte[] min = new byte[8];
			ByteArrayUtil.writeInt(min, 0, -pid);
			ByteArrayUtil.writeInt(min, 4, sid);
			return min;
		}

		@Override
		public byte[] makeMaxKey(int sid, int pid, int oid) throws CoreException {
			byte[] max = new byte[8];
			int next = rs.nextNodeID(sid);
			ByteArrayUtil.writeInt(max, 0, -pid);
			ByteArrayUtil.writeInt(max, 4, next);
			return max;
		}
	}
}
