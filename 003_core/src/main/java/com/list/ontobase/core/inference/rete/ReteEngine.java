/*
 * Keeps rule-derived triples up to date on top of a repository and an index. A new fact is pushed
 * through the alpha and beta networks, and each triple it yields is indexed and pushed again. A
 * deleted fact loses the derivation records it fed or came from, and each dependent triple is
 * re-checked for support that does not lean on itself. The DerivationManager stores, for each
 * produced triple, the rule and inputs behind it; deletion and verify both read it. Axioms load
 * once through setAxioms, bulkReasoning runs the whole network, and close or closeAndRemove leave
 * the engine unusable.
 */
package com.list.ontobase.core.inference.rete;

import com.hp.hpl.jena.graph.Triple;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.inference.rete.verify.VerifyingInfo;
import com.list.ontobase.core.inference.rete.verify.VerifyingStatement;
import com.list.ontobase.core.inference.swrl.model.RuleImp;
import com.list.ontobase.core.inference.swrl.model.SWRLImp;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.util.array.ByteArrayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReteEngine {

	private RepositoryService rs;
	private IndexService is;
	private MessageHandler mh;
	private boolean create;
	private String name;
	private int divSize;
	private int nodeLength;
	private long cacheSize;
	/**
	 * Part of the cache given to the derivation store; the beta network gets the rest through
	 * cacheSize.
	 */
	private int deCacheSize;
	private boolean materialize;

	private DerivationManager derivation;
	private AlphaNetwork alpha;
	private BetaNetwork beta;
	
	public ReteEngine(RepositoryService rep, IndexService index, MessageHandler mh, boolean create, String name, 
			int divSize, int nodeLength, long cacheSize, String tempDir, RuleImp imp, boolean materialize, boolean update) throws CoreException {
		this.rs = rep;
		this.is = index;
		this.mh = mh;
		this.create = create;
		this.name = name;
		this.divSize = divSize;
		this.nodeLength = nodeLength;
		this.materialize = materialize;
		// The cache is split one fifth to the derivation store and four fifths to the beta
		// network, each capped at Integer.MAX_VALUE; for example 1000 gives deCacheSize 200 and
		// cacheSize 800.
		if (cacheSize/5 > Integer.MAX_VALUE) {
			this.deCacheSize = Integer.MAX_VALUE;
		} else {
			this.deCacheSize = (int)(cacheSize/5);
		}
		if (cacheSize*4/5 > Integer.MAX_VALUE) {
			this.cacheSize = Integer.MAX_VALUE;
		} else {
			this.cacheSize = (int)(cacheSize*4/5);
		}
		// The derivation store must exist before the beta network, which records into it; the
		// alpha network is then taken from the beta network, not built on its own.
		this.derivation = createDerivationManager();
		this.beta = new BetaNetwork(rs, is, mh, derivation, create, name, divSize, nodeLength, this.cacheSize, tempDir, materialize);
		beta.initNetwork(imp.getRules(), update);
		this.alpha = beta.getAlphaNetwork();
	}
	
	private DerivationManager createDerivationManager() throws CoreException {
		return new DerivationManager(create, name+".ret.bw", divSize, nodeLength, deCacheSize);
	}
	
	private DerivationBulkManager createDerivationBulkManager() throws CoreException {
		return new DerivationBulkManager(derivation, mh, deCacheSize);
	}
	
	/**
	 * Returns the derivation records in which the fact was an input, so forwardTrace can drop them
	 * and re-check what they produced; an empty list means no alpha memory matched or none shared
	 * the fact.
	 */
	private List<DerivationInfo> deleteNetwork(NodeID fact) throws CoreException {
		List<DerivationInfo> forward = new ArrayList<DerivationInfo>();
		Set<Integer> find = alpha.find(fact.sid, fact.pid, fact.oid);
		if (find.size()<=0) {
			return forward;
		} else {
			Iterator<Integer> iter = find.iterator();
			while (iter.hasNext()) {
				AlphaMemory am = beta.getAlphaMemory(iter.next());
				if (materialize && am instanceof AlphaMemoryMaterialize) {
					AlphaMemoryMaterialize mat = (AlphaMemoryMaterialize)am;
					// In a materializing memory the fact stands for a rule, so removing it removes
					// that rule, and each triple listed in the returned temporary index is deleted
					// in turn.
					SWRLImp newRule = mat.materialize(fact);
					if (newRule != null) {
						BetaTemporaryIndex tmp = beta.removeRule(newRule);
						BetaTemporaryIndex.TempIterator tmpIter = tmp.getIterator();
						while (tmpIter.hasNext()) {
							NodeID e = tmpIter.next();
							deleteReasoning(e);
						}
						tmp.closeAndRemove();
					}
				} else {
					// Only memories attached to a beta node that accept this subject, predicate
					// and object pattern take part in the removal.
					if (am.getBetaNode() != null && am.sharable(fact.sid, fact.pid, fact.oid)) {
						List<DerivationInfo> result = beta.removeActivate(am, fact);
						forward.addAll(result);
					}
				}
			}
		}
		return forward;
	}

	/**
	 * Key layout read here: rule id at byte 4, then one input triple id every four bytes from byte
	 * 8; the first four bytes are not read. A 16-byte key yields one rule and two inputs.
	 */
	private DerivationInfo convertDerivationInfo(int to, byte[] key) {
		int ruleID = ByteArrayUtil.readInt(key, 4);
		List<Integer> froms = new ArrayList<Integer>();
		for (int i=8; i<key.length; i+=4) {
			int from = ByteArrayUtil.readInt(key, i);
			froms.add(from);
		}
		return new DerivationInfo(to, ruleID, froms);
	}

	/**
	 * Builds the tree of derivations behind to, sharing toSet across the whole walk, so an id met
	 * again anywhere marks the parent recursive instead of being expanded twice.
	 */
	private DerivationHierarchy createDerivationHierarchy(Set<Integer> toSet, int to) throws CoreException {
		DerivationHierarchy dh = new DerivationHierarchy(to);
		toSet.add(new Integer(to));
		List<DerivationInfo> relations = dh.getRelations();
		Map<Integer, DerivationHierarchy> map = dh.getMap();
		DerivationIterator iter = derivation.findInputs(to);
		while (iter.hasNext()) {
			DerivationInfo e = convertDerivationInfo(to, iter.next());
			relations.add(e);
			List<Integer> froms = e.getFroms();
			for (int from:froms) {
				// Positive ids are leaves and are not expanded; only zero and negative ids are
				// looked up.
				if (from > 0) {
					continue;
				} else if (toSet.contains(from)) {
					dh.setRecursive(true);
				} else {
					DerivationHierarchy child = createDerivationHierarchy(toSet, from);
					// Children with no derivation records of their own are left out of the map, so
					// hasBase never descends into them.
					if (!child.getRelations().isEmpty()) {
						map.put(from, child);
					}
				}
			}
		}
		return dh;
	}
	
	private DerivationHierarchy createDerivationHierarchy(int to) throws CoreException {
		return createDerivationHierarchy(new HashSet<Integer>(), to);
	}
	
	/**
	 * Depth-first search for base among the inputs of any derivation in the tree.
	 */
	private boolean hasBase(int base, DerivationHierarchy backward) throws CoreException {
		List<DerivationInfo> relations = backward.getRelations();
		Map<Integer, DerivationHierarchy> map = backward.getMap();
		for (DerivationInfo e:relations) {
			List<Integer> froms = e.getFroms();
			for (int from:froms) {
				if (from == base) {
					return true;
				} else {
					DerivationHierarchy dh = map.get(from);
					if (dh != null) {
						boolean has = hasBase(base, dh);
						if (has) return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * True when at least one derivation of to uses no input that is to itself or is derived,
	 * however indirectly, from to; support that only runs in a circle does not count.
	 */
	private boolean isReferenced(int to) throws CoreException {
		DerivationHierarchy backward = createDerivationHierarchy(to);
		List<DerivationInfo> relations = backward.getRelations();
		Map<Integer, DerivationHierarchy> map = backward.getMap();
		for (DerivationInfo e:relations) {
			List<Integer> froms = e.getFroms();
			boolean referenced = true;
			for (int from:froms) {
				if (from == to) {
					referenced = false;
					break;
				}
				DerivationHierarchy dh = map.get(from);
				if (dh != null) {
					boolean has = hasBase(to, dh);
					if (has) {
						referenced = false;
						break;
					}
				}
			}
			if (referenced) return true;
		}
		return false;
	}
	
	/**
	 * A deleted triple that still has such support is re-added under a new triple id, and the
	 * repository, index and derivation records are moved to that id; without support it is removed
	 * with everything it fed.
	 */
	private void backwardTraceA(NodeID fact) throws CoreException {
		if (isReferenced(fact.tid)) {
			NodeID newFact = new NodeID();
			newFact.sid = fact.sid;
			newFact.pid = fact.pid;
			newFact.oid = fact.oid;
			newFact = rs.addTriple(true, newFact);
			rs.deleteTriple(fact.tid);
			is.delete(fact);
			is.insert(newFact);
			updateDerivation(newFact, fact);
		} else {
			forwardTrace(fact);
		}
	}
	
	/**
	 * Order matters: the forward records are deleted before any produced triple is re-checked, so
	 * isReferenced no longer counts derivations that used t.
	 */
	private void forwardTrace(NodeID t) throws CoreException {
		List<DerivationInfo> forward = deleteNetwork(t);
		is.delete(t);
		rs.deleteTriple(t.tid);
		DerivationIterator iter = derivation.findInputs(t.tid);
		while (iter.hasNext()) {
			DerivationInfo e = convertDerivationInfo(t.tid, iter.next());
			derivation.delete(e.getTo(), e.getRuleID(), e.getFroms());
		}
		for (DerivationInfo e:forward) { 
			derivation.delete(e.getTo(), e.getRuleID(), e.getFroms());
		}
		for (DerivationInfo e:forward) { 
			NodeID to = rs.getNodeIDInfo(e.getTo());
			// A produced triple may already have been removed by an earlier step of this cascade,
			// in which case the repository gives null and it is skipped.
			if (to != null) {
				backwardTraceB(to);
			}
		}
	}
	
	/**
	 * Removes t and cascades only when no support that avoids t itself remains.
	 */
	private void backwardTraceB(NodeID t) throws CoreException {
		if (!isReferenced(t.tid)) {
			forwardTrace(t);
		}
	}

	/** The derivation store ("<name>.ret.bw"), the beta memories ("<name>.ret.<n>") and the network file. */
	public String[] getSubFileNames() {
		String prefix = new File(name).getName();
		// File.list returns null when the parent is not a readable directory.
		return new File(name).getAbsoluteFile().getParentFile().list((dir, file) -> file.startsWith(prefix + ".ret.") || file.equals(prefix + "ReteNetwork.xml"));
	}
	
	public void setAxioms(boolean infer, List<Triple> axioms) throws CoreException {
		// Runs only until the repository marks axiom setting finished, so a second call does
		// nothing.
		if (!rs.isFinishAxiomSetting()) {
			List<NodeID> list = new ArrayList<NodeID>();
			for (Triple t:axioms) {
				int sid = rs.findIndexID(t.getSubject());
				// An id of zero or below means the node is unknown, so it is added first.
				if (sid <= 0) {
					sid = rs.addNode(t.getSubject());
				}
				int pid = rs.findIndexID(t.getPredicate());
				if (pid <= 0) {
					pid = rs.addNode(t.getPredicate());
				}
				int oid = rs.findIndexID(t.getObject());
				if (oid <= 0) {
					oid = rs.addNode(t.getObject());
				}
				int tid = is.getTripleID(sid, pid, oid);
				// Triples already in the index are neither added again nor reasoned over.
				if (tid == 0) {
					NodeID e = new NodeID();
					e.sid = sid;
					e.pid = pid;
					e.oid = oid;
					e = rs.addTriple(true, e);
					is.insert(e);
					if (infer) {
						list.add(e);
					}
				}
			}
			// Every axiom is stored and indexed before reasoning starts, so the joins see the full
			// axiom set.
			rs.finishAxiomSetting();
			if (infer) {
				for (NodeID e:list) {
					addReasoning(e);
				}
			}
		}
	}
	
	/**
	 * Moves derivation records and beta memory entries from the old triple id to the new one;
	 * materializing memories hold rules rather than facts and are skipped.
	 */
	public void updateDerivation(NodeID newFact, NodeID fact) throws CoreException {
		derivation.updateInferred(fact.tid, newFact.tid);
		Set<Integer> find = alpha.find(fact.sid, fact.pid, fact.oid);
		if (find.size()<=0) {
			return;
		} else {
			Iterator<Integer> iter = find.iterator();
			while (iter.hasNext()) {
				AlphaMemory am = beta.getAlphaMemory(iter.next());
				if (materialize && am instanceof AlphaMemoryMaterialize) {
					continue;
				} else {
					if (am.sharable(fact.sid, fact.pid, fact.oid)) {
						beta.updateBetaMemoryActivate(am, newFact, fact);
					}
				}
			}
		}
	}
	
	/**
	 * Adds the consequences of one fact. A materializing memory turns the fact into a new rule for
	 * the beta network; other memories that accept the fact join it.
	 */
	public void addReasoning(NodeID fact) throws CoreException {
		Set<Integer> find = alpha.find(fact.sid, fact.pid, fact.oid);
		if (find.size()<=0) {
			return;
		} else {
			int start = rs.getInferredTripleLastID();
			Iterator<Integer> iter = find.iterator();
			while (iter.hasNext()) {
				AlphaMemory am = beta.getAlphaMemory(iter.next());
				if (materialize && am instanceof AlphaMemoryMaterialize) {
					AlphaMemoryMaterialize mat = (AlphaMemoryMaterialize)am;
					SWRLImp newRule = mat.materialize(fact);
					if (newRule != null) {
						beta.addRule(newRule, true);
					}
				} else {
					if (am.sharable(fact.sid, fact.pid, fact.oid)) {
						beta.addActivate(am, fact);
					}
				}
			}
			int end = rs.getInferredTripleLastID();
			// The new ids run downward: if start is -10 and three triples were inferred, end is
			// -13 and the loops visit -11, -12 and -13. All are indexed before any is reasoned
			// over, so each recursive step can join with every triple of this round.
			beta.clearTempIndex();
			for (int i = (start-1); i>=end; i--) {
				NodeID infer = rs.getNodeIDInfo(i);
				is.insert(infer);
			}
			for (int i = (start-1); i>=end; i--) {
				NodeID infer = rs.getNodeIDInfo(i);
				addReasoning(infer);
			}
		}
	}
	
	/**
	 * Returns true in every case; an exception from the trace is printed, not rethrown.
	 */
	public boolean deleteReasoning(NodeID fact) throws CoreException {
		try {
			backwardTraceA(fact);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * While the bulk manager is attached the beta network records derivations through it; after
	 * the full activation, each newly inferred triple is reasoned over singly and the bulk records
	 * are merged into the derivation store at the end.
	 */
	public void bulkReasoning() throws CoreException {
		mh.info("bulk reasoning.. ");
		DerivationBulkManager dbm = createDerivationBulkManager();
		beta.setDerivationBulkManager(dbm);
		int start = rs.getInferredTripleLastID();
		beta.activateBulk();
		int end = rs.getInferredTripleLastID();
		mh.info("mergeCount="+rs.getInferredTripleCount());
		mh.info("add reasoning.. ");
		int cnt = 0;
		for (int i = (start-1); i>=end; i--) {
			NodeID fact = rs.getNodeIDInfo(i);
			if (fact != null) {
				addReasoning(fact);
				cnt++;
				// Progress is logged once per million triples processed.
				if (cnt%1000000 == 0)
				mh.info("runCount : " + cnt);
			}
		}
		mh.info("runCount : " + cnt);
		mh.info("merge derivation.. ");
		dbm.merge();
		dbm.close();
		dbm = null;
		beta.setDerivationBulkManager(null);
	}
	
	/**
	 * Lists, for each stored derivation of the triple, the rule and its inputs, flagging ids below
	 * the last axiom id as inferred; an unknown triple yields an empty list.
	 */
	public List<VerifyingInfo> verify(Triple t) throws CoreException {
		List<VerifyingInfo> verifyList = new ArrayList<VerifyingInfo>();
		int sid = rs.findIndexID(t.getSubject());
		int pid = rs.findIndexID(t.getPredicate());
		int oid = rs.findIndexID(t.getObject());
		int tid = is.getTripleID(sid, pid, oid);
		if (tid == 0) {
			return verifyList;
		}
		int axiomLast = rs.getAxiomTripleLastID();
		VerifyingStatement base = new VerifyingStatement();
		if (tid < axiomLast) {
			base.setInferred(true);
		} else {
			base.setInferred(false);
		}
		DerivationIterator iter = derivation.findInputs(tid);
		while(iter.hasNext()) {
			byte[] key = iter.next();
			int ruleID = ByteArrayUtil.readInt(key, 4);
			List<VerifyingStatement> statements = new ArrayList<VerifyingStatement>();
			for (int i = 8; i < key.length; i += 4) {
				int input = ByteArrayUtil.readInt(key, i);
				VerifyingStatement stmt = new VerifyingStatement();
				// Positive ids are never flagged inferred; negative ids count as inferred only
				// below axiomLast.
				if (input < 0) {
					if (input < axiomLast) {
						stmt.setInferred(true);
					} else {
						stmt.setInferred(false);
					}
				} else {
					stmt.setInferred(false);
				}
				stmt.setTriple(rs.getTriple(input));
				statements.add(stmt);
			}
			VerifyingInfo info = new VerifyingInfo();
			// Every entry shares the same result statement object.
			base.setTriple(t);
			info.setResult(base);
			info.setRule(beta.getRule(ruleID).toString());
			info.setStatements(statements);
			verifyList.add(info);
		}
		iter.close();
		// With no derivation records the triple still gets one entry holding only its result, with
		// no rule or inputs.
		if (verifyList.size() == 0) {
			VerifyingInfo info = new VerifyingInfo();
			base.setTriple(t);
			info.setResult(base);
			verifyList.add(info);
		}
		return verifyList;
	}

	/**
	 * Only the derivation store is cleared; the networks are left as they are.
	 */
	public void clear() throws CoreException {
		derivation.clear();
	}
	
	public void flush() throws CoreException {
		derivation.flush();
		beta.flush();
	}
	
	public void close() throws CoreException {
		derivation.close();
		beta.close();
		// After close all references are null, so any further call on this engine fails.
		this.rs = null;
		this.is = null;
		this.mh = null;
		this.derivation = null;
		this.alpha = null;
		this.beta = null;
	}

	public void closeAndRemove() throws CoreException {
		derivation.closeAndRemove();
		beta.closeAndRemove();
		this.rs = null;
		this.is = null;
		this.mh = null;
		this.derivation = null;
		this.alpha = null;
		this.beta = null;
	}

}
