/*
 * A Rete join node that combines bindings from its parent beta node with facts matched by one
 * alpha memory. It keeps one persistent beta memory per variable that a child join node probes it
 * on. Left activations come from the parent and probe the alpha memory with the incoming binding.
 * Right activations come from a fact reaching the alpha memory: the fact becomes a binding and the
 * parent is probed on the join variable. Both paths push the joined bindings into every beta
 * memory, and on to the children only when all memories accept (or when there are none).
 * setAlphaMemory or unmarshallXMLObject must run before any activation, since alpha and join are
 * null until then.
 */
package com.list.ontobase.core.inference.rete;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.core.Var;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.common.SharedBlockCache;
import com.list.ontobase.core.common.btree.SharedCacheBTreeManager;
import com.list.ontobase.core.inference.Node_Index;
import com.list.ontobase.core.inference.rete.iter.ReteNodeIDIterator;
import com.list.ontobase.core.inference.rete.pattern.Pattern;
import com.list.ontobase.core.inference.rete.xml.bean.BetaType;
import com.list.ontobase.core.inference.rete.xml.bean.JoinType;
import com.list.ontobase.core.inference.rete.xml.bean.ObjectFactory;
import com.list.ontobase.core.inference.rete.xml.bean.TripleType;
import com.list.ontobase.core.repository.NodeID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 节点设计：<br>
 * 每个join节点可带有多个beta记忆。（即可针对每个join变量维护一个单独的beta记忆）。<br>
 * beta记忆的插入/删除将变的困难。（由于beta记忆是用key值有序的，key值设计为\<length，...\>的形式，<br>
 * 故单纯的替换id不但不成功的可能性大，而且代价也大，可采用的办法是找到被更新的beta记忆，<br>
 * 替换内部的id，标记为新的记录，等待下次的提交。（注意，线程问题不是本文讨论的范畴）<br>
 */
public class BetaJoinNode extends BetaNode {

	/**
	 * Alpha memory whose triple pattern this node joins against; it is reset to null by the close
	 * methods, after which the node cannot be activated.
	 */
	private AlphaMemoryActuality alpha;

	/**
	 * Variable used to probe the parent, both for single right activations and for bulk joins; it
	 * comes from the pattern's sort variable in addNetwork.
	 */
	private Var join;

	/** 所有变量 */
	private Set<Var> vars = new HashSet<Var>();

	/** 对于每个join变量，对应一个beta记忆（持久的。）（MAP的一个假设，不同join变量对应的join值各不相同。） */
	private Map<Var, BetaMemory> betaMap;

	/**
	 * vars starts as the parent's variables and later gains the alpha triple's variables, so it
	 * ends up as their union; this same set object is handed to each BetaMemory built here.
	 */
	public BetaJoinNode(BetaNetwork network, BetaNode parent) {
		super(network, parent);
		vars.addAll(parent.getAllVariables());

		betaMap = new HashMap<Var, BetaMemory>();
	}

	/**
	 * 将迭代器装载进beta记忆
	 * 
	 * @throws CoreException
	 */
	private void addBetaMemory(ReteQueryIterator iter) throws CoreException {
		// Each joined binding is inserted into the memories in map order, and the loop stops at
		// the first memory whose insertEntry returns false. With memories for ?x and ?y, a binding
		// reaches the children only if both inserts return true. With no memories (only terminal
		// children) the binding passes straight through.
		while (iter.hasNext()) {
			ReteBinding next = iter.next();

			boolean added = false;
			if (betaMap.size() != 0) {
				Iterator<Var> keyIter = betaMap.keySet().iterator();
				while (keyIter.hasNext()) {
					Var v = keyIter.next();
					BetaMemory beta = betaMap.get(v);
					added = beta.insertEntry(next);
					if (!added) {
						break;
					}
				}
			} else {
				added = true;
			}

			if (added) {
				for (BetaNode bn : children) {
					bn.activateAddLeft(next);
				}
			}
		}

		// Closed only after the iterator is exhausted, so an exception part way leaves it open.
		iter.close();
	}

	/**
	 * Mirror of addBetaMemory for deletions: children are told only when every memory removed the
	 * entry, and the DerivationInfo lists they return are gathered, skipping null results, with
	 * tid passed through unchanged.
	 */
	private List<DerivationInfo> removeBetaMemory(ReteQueryIterator iter, int tid) throws CoreException {
		List<DerivationInfo> infers = new ArrayList<DerivationInfo>();

		while (iter.hasNext()) {
			ReteBinding next = iter.next();

			boolean removed = false;
			if (betaMap.size() != 0) {
				Iterator<Var> keyIter = betaMap.keySet().iterator();

				while (keyIter.hasNext()) {
					Var v = keyIter.next();
					BetaMemory beta = betaMap.get(v);
					removed = beta.removeEntry(next);
					if (!removed) {
						break;
					}
				}
			} else {
				removed = true;
			}

			if (removed) {
				for (BetaNode bn : children) {
					List<DerivationInfo> re = bn.activateRemoveLeft(next, tid);
					if (re != null) {
						infers.addAll(re);
					}
				}

			}
		}

		iter.close();
		return infers;
	}

	/**
	 * Creates at most one memory per child join variable, so a repeated call for the same variable
	 * does nothing. The memory is named after the network plus ".ret." plus a fresh number, e.g.
	 * network "n" and number 3 give "n.ret.3".
	 */
	public void setChildJoin(Var childJoin, boolean update, MessageHandler mh) throws CoreException {

		if (!betaMap.containsKey(childJoin)) {
			SharedBlockCache cache = network.getSharedBlockCache();
			SharedCacheBTreeManager scm = network.getSharedCacheManager();

			int betaID = network.createBetaMemoryNumber();
			String betaName = network.getName() + ".ret." + betaID;

			BetaMemory value = new BetaMemory(true, network, childJoin, vars, level, cache, scm, betaID, betaName);
			betaMap.put(childJoin, value);

			// When update is set, the new memory is filled at once from the full join of the
			// parent's bulk contents and the alpha memory, written through a bulk manager that is
			// merged before it is closed.
			if (update) {
				ReteQueryIterator iter = null;
				ReteQueryIterator it1 = parent.joinBulkIterator(join, true);
				iter = alpha.getReplaceJoinIterator(it1, true);

				BetaMemoryBulkManager bulk = new BetaMemoryBulkManager(value, mh, network.getTempCacheSize(), value
						.getKeySize());

				while (iter.hasNext()) {
					ReteBinding next = iter.next();
					bulk.insert(next);

				}

				iter.close();

				bulk.merge();
				bulk.close();
			}
		}

	}

	public Node getJoinNode() {
		return join;
	}

	/**
	 * Null entries in the alpha memory's variable array are skipped, so only real variables join
	 * vars.
	 */
	public void setAlphaMemory(Var join, AlphaMemoryActuality alpha) {
		this.join = join;
		this.alpha = alpha;

		Var[] varArray = alpha.getVariables();
		for (Var v : varArray) {
			if (v != null) {
				vars.add(v);
			}
		}
	}

	public AlphaMemoryActuality getAlphaMemory() {
		return alpha;
	}

	@Override
	protected Set<Var> getAllVariables() {
		return vars;
	}

	@Override
	protected ReteQueryIterator joinIterator(ReteBinding bind, Var betaJoin) throws CoreException {

		BetaMemory bm = betaMap.get(betaJoin);
		return bm.joinIterator(bind);
	}

	@Override
	protected ReteQueryIterator joinBulkIterator(Var betaJoin, boolean includeInf) throws CoreException {

		// A null betaJoin asks for the full join, recomputed from the parent's bulk iterator and
		// the alpha memory rather than read from a stored memory; a non-null one returns that
		// memory's stored contents.
		if (betaJoin == null) {
			ReteQueryIterator iter = null;
			ReteQueryIterator it1 = parent.joinBulkIterator(join, includeInf);
			iter = alpha.getReplaceJoinIterator(it1, includeInf);

			return iter;
		}

		BetaMemory bm = betaMap.get(betaJoin);
		return bm.getIterator();
	}

	/**
	 * 向左激活
	 */
	@Override
	protected void activateAddLeft(ReteBinding pBind) throws CoreException {

		ReteQueryIterator iter = alpha.joinIterator(pBind);
		addBetaMemory(iter);
	}

	@Override
	protected List<DerivationInfo> activateRemoveLeft(ReteBinding bind, int tid) throws CoreException {
		ReteQueryIterator iter = alpha.joinIterator(bind);
		return removeBetaMemory(iter, tid);

	}

	/**
	 * Left-side id update: a parent entry's transaction id changed, so the same change is applied
	 * to each memory entry it joins here and passed on only when all memories accepted it.
	 */
	@Override
	protected void activateUpdateBetaMemoryLeft(ReteBinding bind, int oldID, int newID) throws CoreException {
		// Same accept-all rule as addBetaMemory: the id change travels to the children only for
		// bindings that every memory updated.
		ReteQueryIterator iter = alpha.joinIterator(bind);
		while (iter.hasNext()) {
			ReteBinding next = iter.next();

			boolean updated = false;
			if (betaMap.size() != 0) {
				Iterator<Var> keyIter = betaMap.keySet().iterator();

				while (keyIter.hasNext()) {
					Var v = keyIter.next();
					BetaMemory beta = betaMap.get(v);
					updated = beta.updateEntry(next, oldID, newID);
					if (!updated) {
						break;
					}

				}

			} else {
				updated = true;
			}

			if (updated) {
				for (BetaNode bn : children) {
					bn.activateUpdateBetaMemoryLeft(next, oldID, newID);
				}

			}
		}
		iter.close();
	}

	@Override
	public boolean isTerminal() throws CoreException {
		return false;
	}

	/**
	 * 添加一个规则树
	 * 
	 *@throws CoreException
	 */
	@Override
	public boolean addNetwork(BetaNetwork.TempRule rule, boolean update, MessageHandler mh) throws CoreException {
		// 获得该节点处的alpha记忆
		// 看是否共用，不共用则单独建立，或者在duck节点处
		// 共用进入下个level的处理
		List<Pattern> patterns = rule.group.getPatterns();
		// Only the first remaining pattern is tested against this node's alpha memory; false tells
		// the caller this branch cannot host the rule, so it tries the next sibling.
		Triple t = network.convertReteTriple(patterns.get(0).getTriple());

		if (this.alpha.sharable(t)) {
			// 缩减条件patterns
			patterns.remove(0);
			// Patterns remain: existing children are offered the rule first, and the first one
			// that accepts ends the walk.
			if (patterns.size() > 0) {
				for (BetaNode bn : children) {
					if (bn.addNetwork(rule, update, mh)) {
						return true;
					}
				}

				// No child accepted, so a new join node is built for the next pattern, joined on
				// that pattern's sort variable.
				BetaJoinNode n = new BetaJoinNode(network, this);

				Pattern pat = patterns.get(0);
				AlphaMemoryActuality alpha = new AlphaMemoryActuality(network.getIndexService(), network
						.convertReteTriple(pat.getTriple()));
				alpha.setBetaNode(n);
				Var join = Var.alloc(pat.getSortVar());

				n.setAlphaMemory(join, alpha);
				network.addAlphaNetwork(alpha);

				// This node gets a memory sorted on the new join variable before the child is
				// attached, so the child's right activations find a memory to probe; the recursive
				// call then continues the walk from the new node.
				this.setChildJoin(join, update, mh);
				this.addChild(n);

				n.addNetwork(rule, update, mh);
				return true;
			} else {
				// No patterns left: the rule is attached to every terminal child that reports it
				// as shared, and a new terminal node is made only when none does.
				boolean shared = false;
				for (BetaNode bn : children) {
					if (bn.isTerminal()) {
						BetaTerminalNode tn = (BetaTerminalNode) bn;
						if (tn.isShared(rule)) {
							shared = true;
							tn.addRule(rule.ruleID, rule.name);
						}
					}
				}

				if (!shared) {
					BetaTerminalNode n = new BetaTerminalNode(network, this);
					n.setData(rule.ruleID, rule.name, rule.bBody, rule.head);
					this.addChild(n);
					// The new terminal is updated with the network's own message handler, not the
					// mh passed in.
					if (update) {
						n.update(network.getMessageHandler());
					}
				}

				return true;
			}

		}

		return false;
	}

	@Override
	public boolean removeNetwork(BetaNetwork.TempRule rule, MessageHandler mh) throws CoreException {

		// Children that report true are detached; join children also lose their alpha registration
		// and have their memories removed. They are collected first so children is not changed
		// while it is being iterated.
		List<BetaNode> removed = new ArrayList<BetaNode>();

		for (BetaNode bn : children) {
			if (bn.removeNetwork(rule, mh)) {
				if (bn instanceof BetaJoinNode) {
					BetaJoinNode joinNode = (BetaJoinNode) bn;
					network.removeAlphaNetwork(joinNode.getAlphaMemory());
					joinNode.getAlphaMemory().setBetaNode(null);
					joinNode.closeAndRemove();
				}

				removed.add(bn);
			}
		}

		for (BetaNode bn : removed) {
			children.remove(bn);
			bn = null;
		}

		// True means this node has no children left, which lets its parent remove it in turn.
		if (children.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void update(MessageHandler mh) throws CoreException {
	}

	@Override
	public void activateAddRight(NodeID fact) throws CoreException {
		// The fact is turned into a binding against the alpha triple and only the first element is
		// read. parent.joinIterator(e, join) then picks the parent memory sorted on join, the one
		// made by the parent's setChildJoin when this node was added.
		ReteQueryIterator it = new ReteNodeIDIterator(alpha.getTriple(), fact);
		ReteBinding e = it.next();
		it.close();

		ReteQueryIterator iter = parent.joinIterator(e, join);
		addBetaMemory(iter);
	}

	@Override
	public List<DerivationInfo> activateRemoveRight(NodeID fact) throws CoreException {
		ReteQueryIterator it = new ReteNodeIDIterator(alpha.getTriple(), fact);
		ReteBinding e = it.next();
		it.close();

		ReteQueryIterator iter = parent.joinIterator(e, join);

		// The fact's tid is passed down so terminals can tag what they retract.
		return removeBetaMemory(iter, fact.tid);
	}

	@Override
	public void activateUpdateBetaMemoryRight(NodeID fact, NodeID old) throws CoreException {
		// The binding is built from the old fact, so the probe finds the entries stored under
		// old.tid, and each one is moved to fact.tid.
		ReteQueryIterator it = new ReteNodeIDIterator(alpha.getTriple(), old);
		ReteBinding e = it.next();
		it.close();

		ReteQueryIterator iter = parent.joinIterator(e, join);

		// 对余迭代器
		while (iter.hasNext()) {
			ReteBinding next = iter.next();

			boolean updated = false;
			if (betaMap.size() != 0) {
				Iterator<Var> keyIter = betaMap.keySet().iterator();

				while (keyIter.hasNext()) {
					Var v = keyIter.next();
					BetaMemory beta = betaMap.get(v);
					updated = beta.updateEntry(next, old.tid, fact.tid);
					if (!updated) {
						break;
					}

				}

			} else {
				updated = true;
			}

			if (updated) {
				for (BetaNode bn : children) {
					// Children get a left update with the same pair of ids, which spreads the
					// change down the whole subtree.
					bn.activateUpdateBetaMemoryLeft(next, old.tid, fact.tid);
				}

			}
		}

		iter.close();
	}

	/**
	 * 该操作首先清空并重新装载所有BetaMemory，然后激活所有子节点。<br>
	 * @throws CoreException
	 */
	@Override
	public void activateBulk() throws CoreException {

		// 装载当前记忆
		if (betaMap.size() > 0) {
			Iterator<Var> keyIter = betaMap.keySet().iterator();
			while (keyIter.hasNext()) {
				Var v = keyIter.next();
				BetaMemory beta = betaMap.get(v);
				beta.clear();

				BetaMemoryBulkManager bulk = new BetaMemoryBulkManager(beta, network.getMessageHandler(), network
						.getTempCacheSize(), beta.getKeySize());

				ReteQueryIterator iter = null;
				// The parent's bulk join is recomputed for every memory, so a node with k memories
				// makes k passes over the same join.
				ReteQueryIterator it1 = parent.joinBulkIterator(join, true);
				iter = alpha.getReplaceJoinIterator(it1, true);

				while (iter.hasNext()) {
					ReteBinding next = iter.next();
					bulk.insert(next);
				}

				iter.close();

				// Bulk inserts are merged into the memory before the manager is closed.
				bulk.merge();

				bulk.close();
				bulk = null;
			}

		}

		for (BetaNode bn : children) {
			bn.activateBulk();
		}
	}

	@Override
	public void activateFlush() throws CoreException {
		// Memories are flushed before the children, so flushing goes from the top of the tree
		// down.
		if (betaMap.size() > 0) {
			Iterator<Var> iter = betaMap.keySet().iterator();
			while (iter.hasNext()) {
				Var key = iter.next();
				BetaMemory value = betaMap.get(key);
				value.flush();
			}

		}

		for (BetaNode bn : children) {
			bn.activateFlush();
		}

	}

	@Override
	public void activateClose0() throws CoreException {
		// Closes the memories and cascades activateClose to the children, then drops all
		// references. The null checks let a repeated call skip the memory work.
		if (betaMap != null && betaMap.size() > 0) {
			Iterator<Var> iter = betaMap.keySet().iterator();
			while (iter.hasNext()) {
				Var key = iter.next();
				BetaMemory value = betaMap.get(key);
				value.close();
			}
		}

		for (BetaNode bn : children) {
			bn.activateClose();
		}

		if (vars != null) {
			vars.clear();
		}
		if (betaMap != null) {
			betaMap.clear();
		}

		alpha = null;
		vars = null;
		betaMap = null;

	}

	/**
	 * Like activateCloseAndRemove0 but leaves children alone; removeNetwork calls it only for a
	 * join child whose removeNetwork returned true, which for a join node means its child list is
	 * empty.
	 */
	public void closeAndRemove() throws CoreException {
		if (betaMap != null && betaMap.size() > 0) {
			Iterator<Var> iter = betaMap.keySet().iterator();
			while (iter.hasNext()) {
				Var key = iter.next();
				BetaMemory value = betaMap.get(key);
				value.closeAndRemove();
			}
		}

		if (vars != null) {
			vars.clear();
		}
		if (betaMap != null) {
			betaMap.clear();
		}

		alpha = null;
		vars = null;
		betaMap = null;
	}

	@Override
	public void activateCloseAndRemove0() throws CoreException {
		// Unlike activateClose0, the memories' storage is removed rather than just closed.
		if (betaMap != null && betaMap.size() > 0) {
			Iterator<Var> iter = betaMap.keySet().iterator();
			while (iter.hasNext()) {
				Var key = iter.next();
				BetaMemory value = betaMap.get(key);
				value.closeAndRemove();
			}
		}

		for (BetaNode bn : children) {
			bn.activateCloseAndRemove();
		}

		if (vars != null) {
			vars.clear();
		}
		if (betaMap != null) {
			betaMap.clear();
		}

		alpha = null;
		vars = null;
		betaMap = null;

	}

	@Override
	public BetaType marshallXMLObject(ObjectFactory factory) throws CoreException {

		// Writes the level, type "join", all variables, the alpha triple, the join variable, each
		// memory's sort variable, id and file name, and then the children recursively.
		BetaType betaType = factory.createBetaType();

		betaType.setLevel(level);
		betaType.setType("join");

		JoinType joinType = factory.createJoinType();

		JoinType.JoinVars joinVars = factory.createJoinTypeJoinVars();
		List<String> joinVarsList = joinVars.getJoinVar();

		Iterator<Var> iter = vars.iterator();
		while (iter.hasNext()) {
			Var v = iter.next();
			joinVarsList.add(v.getVarName());
		}

		joinType.setJoinVars(joinVars);

		Triple t = alpha.getTriple();
		Node s = t.getSubject();
		Node p = t.getPredicate();
		Node o = t.getObject();

		JoinType.JoinAlpha joinAlpha = factory.createJoinTypeJoinAlpha();
		TripleType tripleType = factory.createTripleType();
		TripleType.TripleSubject sub = factory.createTripleTypeTripleSubject();

		// Each triple position is saved either as "variable" with the variable name or as "index"
		// with the node's text. unmarshallXMLObject reads "index" back with Integer.parseInt, so
		// the two must agree.
		if (Var.isVar(s)) {
			sub.setType("variable");
			sub.setNode(Var.alloc(s).getVarName());
		} else {
			sub.setType("index");
			sub.setNode(s.toString());
		}

		tripleType.setTripleSubject(sub);

		TripleType.TriplePredicate pre = factory.createTripleTypeTriplePredicate();

		if (Var.isVar(p)) {
			pre.setType("variable");
			pre.setNode(Var.alloc(p).getVarName());
		} else {
			pre.setType("index");
			pre.setNode(p.toString());
		}

		tripleType.setTriplePredicate(pre);

		TripleType.TripleObject obj = factory.createTripleTypeTripleObject();

		if (Var.isVar(o)) {
			obj.setType("variable");
			obj.setNode(Var.alloc(o).getVarName());
		} else {
			obj.setType("index");
			obj.setNode(o.toString());
		}

		tripleType.setTripleObject(obj);

		joinAlpha.setJoinAlphaTriple(tripleType);

		joinType.setJoinAlpha(joinAlpha);
		joinType.setJoinNode(join.getVarName());

		JoinType.BetaMapNode betaMapNode = factory.createJoinTypeBetaMapNode();

		List<JoinType.BetaMapNode.BetaMemoryNode> bmNodeList = betaMapNode.getBetaMemoryNode();
		Iterator<Var> keyIter = betaMap.keySet().iterator();

		while (keyIter.hasNext()) {
			Var v = keyIter.next();
			BetaMemory beta = betaMap.get(v);

			JoinType.BetaMapNode.BetaMemoryNode bmNode = factory.createJoinTypeBetaMapNodeBetaMemoryNode();
			bmNode.setSortVar(v.getVarName());
			bmNode.setBetaMermoryID(beta.getID());
			bmNode.setBetaMermoryFile(beta.getName());

			bmNodeList.add(bmNode);

		}

		joinType.setBetaMapNode(betaMapNode);

		betaType.setJoin(joinType);

		// Both branches return the same object; the children element is only left out when the
		// list is null.
		if (children != null) {
			BetaType.Children childrenNode = factory.createBetaTypeChildren();
			List<BetaType> childrenList = childrenNode.getChlid();

			for (BetaNode bn : children) {
				BetaType child = bn.marshallXMLObject(factory);
				childrenList.add(child);
			}

			betaType.setChildren(childrenNode);

			return betaType;
		} else {
			return betaType;
		}
	}

	@Override
	public void unmarshallXMLObject(BetaType betaType) throws CoreException {

		level = betaType.getLevel();
		JoinType joinType = betaType.getJoin();

		JoinType.JoinVars joinVars = joinType.getJoinVars();

		List<String> joinVarsList = joinVars.getJoinVar();

		// The constructor has already added the parent's variables, and the set collapses the
		// duplicates read back here. vars is filled before any BetaMemory is built, because each
		// memory receives this set.
		for (String v : joinVarsList) {
			vars.add(Var.alloc(v));
		}

		JoinType.JoinAlpha joinAlpha = joinType.getJoinAlpha();

		TripleType tripleType = joinAlpha.getJoinAlphaTriple();

		TripleType.TripleSubject sub = tripleType.getTripleSubject();
		String subContent = sub.getNode();
		Node s = null;
		if (sub.getType().equals("variable")) {
			s = Var.alloc(subContent).asNode();
		} else {
			s = new Node_Index(Integer.parseInt(subContent));
		}

		TripleType.TriplePredicate pre = tripleType.getTriplePredicate();
		String preContent = pre.getNode();
		Node p = null;
		if (pre.getType().equals("variable")) {
			p = Var.alloc(preContent).asNode();
		} else {
			p = new Node_Index(Integer.parseInt(preContent));
		}

		TripleType.TripleObject obj = tripleType.getTripleObject();
		String objContent = obj.getNode();
		Node o = null;
		if (obj.getType().equals("variable")) {
			o = Var.alloc(objContent).asNode();
		} else {
			o = new Node_Index(Integer.parseInt(objContent));
		}

		Triple t = new Triple(s, p, o);
		// The rebuilt alpha memory is linked back to this node and registered with the network, as
		// addNetwork does for new nodes.
		alpha = new AlphaMemoryActuality(network.getIndexService(), t);
		alpha.setBetaNode(this);
		network.addAlphaNetwork(alpha);

		String joinNode = joinType.getJoinNode();
		join = Var.alloc(joinNode);

		JoinType.BetaMapNode betaMapNode = joinType.getBetaMapNode();
		List<JoinType.BetaMapNode.BetaMemoryNode> bmNodeList = betaMapNode.getBetaMemoryNode();

		for (JoinType.BetaMapNode.BetaMemoryNode e : bmNodeList) {
			String v = e.getSortVar();
			int betaID = e.getBetaMermoryID();
			String betaName = e.getBetaMermoryFile();
			Var childJoin = Var.alloc(v);
			SharedBlockCache cache = network.getSharedBlockCache();
			SharedCacheBTreeManager scm = network.getSharedCacheManager();
			// Memories are reopened under their stored ids and file names instead of fresh
			// numbers, and with false as the first argument, where setChildJoin passes true.
			BetaMemory value = new BetaMemory(false, network, childJoin, vars, level, cache, scm, betaID, betaName);
			betaMap.put(childJoin, value);

		}

		// The XML must carry a children element, even an empty one, since it is read without a
		// null check.
		BetaType.Children childrenNode = betaType.getChildren();
		List<BetaType> childrenList = childrenNode.getChlid();

		// Children go straight into the list rather than through addChild. Any type other than
		// "join" or "terminal" stops loading with a CoreException.
		for (BetaType child : childrenList) {
			String type = child.getType();
			if (type.equals("join")) {

				BetaJoinNode n = new BetaJoinNode(network, this);
				n.unmarshallXMLObject(child);
				this.children.add(n);

			} else if (type.equals("terminal")) {

				BetaTerminalNode n = new BetaTerminalNode(network, this);
				n.unmarshallXMLObject(child);
				this.children.add(n);

			} else {
				throw new CoreException("Fault XML...");

			}
		}

	}

}
