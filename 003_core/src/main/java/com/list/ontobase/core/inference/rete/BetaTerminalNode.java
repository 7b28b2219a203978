/*
 * Acts as the end of a Rete beta network for one or more rules that share the same head triples
 * and builtin atoms. For each binding that reaches it and satisfies every builtin, it fills in
 * each head triple by replacing variables with their bound IDs. It then finds the triple's ID,
 * creating an inferred triple when none exists, and records a derivation of that triple ID for
 * every rule held in the rules map, together with the binding's join information. The same
 * substitution drives incremental adds and removes, ID rewrites, re-evaluation when a rule is
 * removed, and bulk evaluation. The node's rules, builtins and heads can be saved to and rebuilt
 * from the XML beans.
 */
package com.list.ontobase.core.inference.rete;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.core.Var;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.inference.Node_Index;
import com.list.ontobase.core.inference.rete.xml.bean.BetaType;
import com.list.ontobase.core.inference.rete.xml.bean.ObjectFactory;
import com.list.ontobase.core.inference.rete.xml.bean.TerminalType;
import com.list.ontobase.core.inference.rete.xml.bean.TripleType;
import com.list.ontobase.core.inference.swrl.SWRLParser;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.repository.RepositoryService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BetaTerminalNode extends BetaNode {
	
	private RepositoryService rs;
	private IndexService is;
	
	/**
	 * Rule ID to rule name for every rule ending at this node; setData creates it, so setData must
	 * run before addRule or removeNetwork.
	 */
	private Map<Integer, String> rules;
	private List<SWRLBuiltinAtom> builtins;
	private List<Triple> heads;
	
	public BetaTerminalNode(BetaNetwork network, BetaNode parent){
		super(network, parent);
		this.rs = network.getRepositoryService();
		this.is = network.getIndexService();
	}
	
	/**
	 * Starts the rule map with just this rule; the builtins and heads lists are kept as given
	 * rather than copied, so the close methods clearing them also empties the caller's lists.
	 */
	public void setData(int ruleID, String ruleName, List<SWRLBuiltinAtom> builtins, List<Triple> heads){
		this.rules = new HashMap<Integer, String>();
		this.rules.put(ruleID, ruleName);

		this.builtins = builtins;
		this.heads = heads;
	}

	public List<Triple> getHeads(){
		return heads;
	}
	
	/**
	 * A rule can share this node when it has the same numbers of heads and builtins and each of
	 * its heads and builtins equals one of this node's, compared with equals. Order does not
	 * matter.
	 */
	public boolean isShared(BetaNetwork.TempRule rules_){
		List<Triple> heads_ = rules_.head;
		if(heads_.size() != heads.size())
			return false;
		
		List<SWRLBuiltinAtom> builtins_ = rules_.bBody;
		if(builtins_.size() != builtins.size())
			return false;

		for(Triple t_ : heads_){
			boolean shared = false;
			for(Triple t : heads){
				if(t_.equals(t)){
					shared = true;
					break;
				}
			}
			if(!shared)
				return false;
		}
		
		for(SWRLBuiltinAtom atom_ : builtins_){
			boolean shared = false;
			for(SWRLBuiltinAtom atom : builtins){
				if(atom_.equals(atom)){
					shared = true;
					break;
				}
			}
			if(!shared)
				return false;
		}
		
		return true;
	}

	/**
	 * A rule already present is left as is, so its first name is kept.
	 */
	public void addRule(int ruleID, String ruleName){
		if(rules.containsKey(ruleID))
			return;
		rules.put(ruleID, ruleName);
	}

	@Override
	protected Set<Var> getAllVariables() {
		return null; 
	}

	@Override
	protected ReteQueryIterator joinIterator(ReteBinding bind, Var betaJoin) throws CoreException {
		return null;
	}

	@Override
	protected ReteQueryIterator joinBulkIterator(Var betaJoin, boolean includeInf) throws CoreException {
		return null;
	}

	/**
	 * A variable resolves to the ID bound to it in the binding; any other node must be a
	 * Node_Index constant, and its stored index is used directly.
	 */
	private int substitute(ReteBinding bind, Node node){
		if(Var.isVar(node)){
			return bind.getID(Var.alloc(node));
		}else{
			return ((Node_Index)node).getIndex();
		}
	}
	
	@Override
	protected void activateAddLeft(ReteBinding pBind) throws CoreException {
		boolean satisfied = true;
		for(SWRLBuiltinAtom atom : builtins){
			if(!atom.satisfied(rs, pBind)){
				satisfied = false;
				break;
			}
		}
		
		if(satisfied){
			for(Triple t : heads){
				NodeID e = new NodeID();
				
				e.sid = substitute(pBind, t.getSubject());
				e.pid = substitute(pBind, t.getPredicate());
				e.oid = substitute(pBind, t.getObject());
				
				// A tid of 0 means the index has no such triple. The network's temporary index is
				// checked next, so that a triple this pass already created gets its ID again and
				// is not added twice. Only a triple missing from both is added, flagged as
				// inferred, and then recorded there.
				int tid = is.getTripleID(e.sid, e.pid, e.oid);
				if(tid == 0){
					int id = network.findTempIndex(e);
					if(id == 0){
						e = rs.addTriple(true, e);
						network.addTempIndex(e);
					}else{
						e.tid = id;
					}
				}else{
					e.tid = tid;
				}
				// Each rule held here gets its own derivation record for the same triple and the
				// same join information.
				for(int key : rules.keySet()){
					network.addDerivation(e.tid, key, pBind.getJoinInformation());
				}
			}
		}
	}

	@Override
	protected List<DerivationInfo> activateRemoveLeft(ReteBinding bind, int tid) throws CoreException {
		// If any builtin fails, nothing is removed and the method returns null rather than an
		// empty list.
		boolean satisfied = true;
		for(SWRLBuiltinAtom atom : builtins){
			if(!atom.satisfied(rs, bind)){
				satisfied = false;
				break;
			}
		}
		
		if(satisfied){
			List<DerivationInfo> infers = new ArrayList<DerivationInfo>();
			for(Triple t : heads){
				NodeID e = new NodeID();
				e.sid = substitute(bind, t.getSubject());
				e.pid = substitute(bind, t.getPredicate());
				e.oid = substitute(bind, t.getObject());
				int id = is.getTripleID(e.sid, e.pid, e.oid);
				// A positive ID has its derivations deleted here. A negative ID is only packed
				// into DerivationInfo records and returned to the caller. An ID of 0 is skipped.
				if(id > 0){
					for(int key : rules.keySet()){
						network.deleteDerivation(id, key, bind.getJoinInformation());
					}
				}else if(id < 0){ 
					for(int key : rules.keySet()){
						infers.add(new DerivationInfo(id, key, bind.getJoinInformation()));
					}
				}
			}
			return infers;
		}
		return null;
	}

	/**
	 * The input oldID is now newID: each derivation that used it is recorded again under newID. A
	 * parent beta memory may already have rewritten the binding's list, so either ID may be in it.
	 */
	@Override
	protected void activateUpdateBetaMemoryLeft(ReteBinding bind, int oldID, int newID) throws CoreException {
		for(SWRLBuiltinAtom atom : builtins){
			if(!atom.satisfied(rs, bind)){
				return;
			}
		}
		List<Integer> olds = new ArrayList<Integer>(bind.getJoinInformation());
		List<Integer> news = new ArrayList<Integer>(olds);
		// Worked example: join [5, 9], oldID 5, newID 12. Whether the list still reads [5, 9] or
		// was already rewritten to [12, 9], olds becomes [5, 9] and news [12, 9]. So the
		// derivation stored under the old list is deleted and the one under the new list is added.
		Collections.replaceAll(olds, newID, oldID);
		Collections.replaceAll(news, oldID, newID);
		for(Triple t : heads){
			int id = is.getTripleID(substitute(bind, t.getSubject()), substitute(bind, t.getPredicate()), substitute(bind, t.getObject()));
			// Heads whose triple is not indexed (ID 0) have no derivation to move.
			if(id != 0){
				for(int key : rules.keySet()){
					network.deleteDerivation(id, key, olds);
					network.addDerivation(id, key, news);
				}
			}
		}
	}

	@Override
	public boolean isTerminal() throws CoreException {
		return true;
	}

	@Override
	public boolean addNetwork(BetaNetwork.TempRule rule, boolean update, MessageHandler mh) throws CoreException{
		return false;
	}

	@Override
	public boolean removeNetwork(BetaNetwork.TempRule rule, MessageHandler mh) throws CoreException{
		// Only a rule held here causes work. After dropping it, every parent binding, without
		// inferred facts, is rerun through the builtins. The ID of each head triple already in the
		// index is written into the network's temporary index, and unindexed ones are skipped.
		// Returning true tells the caller that no rule is left on this node.
		if(rules.containsKey(rule.ruleID)){
			rules.remove(rule.ruleID);
			ReteQueryIterator iter = parent.joinBulkIterator(null, false);
			while(iter.hasNext()){
				ReteBinding pBind = iter.next();
				
				boolean satisfied = true;
				for(SWRLBuiltinAtom atom : builtins){
					if(!atom.satisfied(rs, pBind)){
						satisfied = false;
						break;
					}
				}
				
				if(satisfied){
					for(Triple t : heads){
						NodeID e = new NodeID();
						
						e.sid = substitute(pBind, t.getSubject());
						e.pid = substitute(pBind, t.getPredicate());
						e.oid = substitute(pBind, t.getObject());
						
						int tid = is.getTripleID(e.sid, e.pid, e.oid);
						if(tid == 0){
							continue;
						}else{
							e.tid = tid;
							network.addTempIndex(e);
						}
					}
				}
			}
			iter.close();
			
			if(rules.size() == 0)
				return true;
		}
		return false;
	}

	@Override
	public void update(MessageHandler mh) throws CoreException{
		// Same per-binding steps as activateAddLeft, but over every binding the parent currently
		// yields, inferred facts included.
		ReteQueryIterator iter = parent.joinBulkIterator(null, true);
		while(iter.hasNext()){
			ReteBinding pBind = iter.next();
			
			boolean satisfied = true;
			for(SWRLBuiltinAtom atom : builtins){
				if(!atom.satisfied(rs, pBind)){
					satisfied = false;
					break;
				}
			}
			
			if(satisfied){
				for(Triple t : heads){
					NodeID e = new NodeID();
					
					e.sid = substitute(pBind, t.getSubject());
					e.pid = substitute(pBind, t.getPredicate());
					e.oid = substitute(pBind, t.getObject());
					
					int tid = is.getTripleID(e.sid, e.pid, e.oid);
					if(tid == 0){
						int id = network.findTempIndex(e);
						if(id == 0){
							e = rs.addTriple(true, e);
							network.addTempIndex(e);
						}else{
							e.tid = id;
						}
					}else{
						e.tid = tid;
					}
					
					for(int key : rules.keySet()){
						network.addDerivation(e.tid, key, pBind.getJoinInformation());
					}
				}
			}
		}
		iter.close();
	}
	
	@Override
	public void activateAddRight(NodeID fact) throws CoreException {}

	@Override
	public List<DerivationInfo> activateRemoveRight(NodeID fact) throws CoreException{
		return null;
	}

	@Override
	public void activateUpdateBetaMemoryRight(NodeID fact, NodeID old) throws CoreException {}

	@Override
	public void activateBulk() throws CoreException {
		MessageHandler mh = network.getMessageHandler();
		// Joins the rule names into one comma-separated string for the log line, e.g. "r1, r2";
		// the order is that of the HashMap's key set.
		Iterator<Integer> it = rules.keySet().iterator();
		int cnt = 0;
		String info ="";
		while(it.hasNext()){
			int ruleID = it.next();
			String ruleName = rules.get(ruleID);
			if(cnt == 0){
				info += ruleName;
			}else{
				info += ", " + ruleName;
			}
			cnt++;
		}
		mh.info("Bulk BetaTerminalNode : " + info);
		ReteQueryIterator iter = parent.joinBulkIterator(null, true);
		while(iter.hasNext()){
			ReteBinding pBind = iter.next();
			
			boolean satisfied = true;
			for(SWRLBuiltinAtom atom : builtins){
				if(!atom.satisfied(rs, pBind)){
					satisfied = false;
					break;
				}
			}
			
			if(satisfied){
				for(Triple t : heads){
					NodeID e = new NodeID();
					
					e.sid = substitute(pBind, t.getSubject());
					e.pid = substitute(pBind, t.getPredicate());
					e.oid = substitute(pBind, t.getObject());
					
					// A head in which any of the three IDs is 0 is logged and skipped; no triple
					// or derivation is made for it.
					if(e.sid == 0 || e.pid == 0 || e.oid == 0){
						mh.info("Node ID is null : " + e.sid + " , " + e.pid + ", " + e.oid);
						continue;
					}
					
					int tid = is.getTripleID(e.sid, e.pid, e.oid);
					// Unlike the incremental path, the new triple goes straight into the index
					// service. A later binding in the same pass that yields the same triple then
					// finds it through getTripleID, without the temporary index.
					if(tid == 0){
						e = rs.addTriple(true, e);
						is.insert(e);
					}else{
						e.tid = tid;
					}
					
					for(int key : rules.keySet()){
						network.addDerivation(e.tid, key, pBind.getJoinInformation());
					}
				}
			}
		}
		iter.close();
	}

	@Override
	public void activateFlush() throws CoreException {}

	@Override
	public void activateClose0() throws CoreException {
		// Guards against a second close, after which these fields are already null.
		if(this.rules != null){
			rules.clear();
		}
		if(builtins != null){
			builtins.clear();
		}
		if(heads != null){
			heads.clear();
		}
		this.rs = null;
		this.is = null;
		this.rules = null;
		this.builtins = null;
		this.heads = null;
	}

	@Override
	public void activateCloseAndRemove0() throws CoreException {
		if(this.rules != null){
			rules.clear();
		}
		if(builtins != null){
			builtins.clear();
		}
		if(heads != null){
			heads.clear();
		}
		this.rs = null;
		this.is = null;
		this.rules = null;
		this.builtins = null;
		this.heads = null;
	}

	@Override
	public BetaType marshallXMLObject(ObjectFactory factory) throws CoreException {
		BetaType betaType = factory.createBetaType();
		betaType.setLevel(level);
		betaType.setType("terminal");
		
		TerminalType terminalType = factory.createTerminalType();
		
		TerminalType.RuleInformation ruleInfo = factory.createTerminalTypeRuleInformation();
		// Each rule ID and name pair becomes one RulesNode; unmarshallXMLObject reads them back
		// into the rule map.
		List<TerminalType.RuleInformation.RulesNode> rulesNodeList = ruleInfo.getRulesNode(); 
		Iterator<Integer> iter = rules.keySet().iterator();
		while(iter.hasNext()){
			int ruleID = iter.next();
			String ruleName = rules.get(ruleID);
			TerminalType.RuleInformation.RulesNode rulesNode = factory.createTerminalTypeRuleInformationRulesNode();
			rulesNode.setRuleID(ruleID);
			rulesNode.setRuleName(ruleName);
			
			rulesNodeList.add(rulesNode);
		}
		terminalType.setRuleInformation(ruleInfo);
		
		TerminalType.BuiltinsNode builtinsNode = factory.createTerminalTypeBuiltinsNode();
		List<String> builtinsList = builtinsNode.getBuiltinNode();
		for(SWRLBuiltinAtom atom : builtins){
			// Builtins are saved as their toString text, which unmarshallXMLObject parses back
			// with SWRLParser.
			builtinsList.add(atom.toString());
		}
		terminalType.setBuiltinsNode(builtinsNode);
		
		TerminalType.HeadsNode headsNode = factory.createTerminalTypeHeadsNode();
		List<TripleType> headsList = headsNode.getHeadNode();
		for(Triple t : heads){
			Node s = t.getSubject();
			Node p = t.getPredicate();
			Node o = t.getObject();
			
			TripleType tripleType = factory.createTripleType();
			
			TripleType.TripleSubject sub = factory.createTripleTypeTripleSubject();
			// Variables are stored by name with type "variable". Any other node is stored with
			// type "index" and its toString text, which unmarshallXMLObject reads back with
			// Integer.parseInt, so that text must be the decimal index.
			if(Var.isVar(s)){
				sub.setType("variable");
				sub.setNode(Var.alloc(s).getVarName());
			}else{
				sub.setType("index");
				sub.setNode(s.toString());
			}
			tripleType.setTripleSubject(sub);
			
			TripleType.TriplePredicate pre = factory.createTripleTypeTriplePredicate();
			if(Var.isVar(p)){
				pre.setType("variable");
				pre.setNode(Var.alloc(p).getVarName());
			}else{
				pre.setType("index");
				pre.setNode(p.toString());
			}
			tripleType.setTriplePredicate(pre);

			TripleType.TripleObject obj = factory.createTripleTypeTripleObject();
			if(Var.isVar(o)){
				obj.setType("variable");
				obj.setNode(Var.alloc(o).getVarName());
			}else{
				obj.setType("index");
				obj.setNode(o.toString());
			}
			tripleType.setTripleObject(obj);
			
			headsList.add(tripleType);
		}
		terminalType.setHeadsNode(headsNode);
		
		betaType.setTerminal(terminalType);
		return betaType;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void unmarshallXMLObject(BetaType betaType) throws CoreException {
		this.level = betaType.getLevel();
		
		TerminalType terminalNode = betaType.getTerminal();
		
		this.rules = new HashMap<Integer, String>();
		TerminalType.RuleInformation ruleInfo = terminalNode.getRuleInformation();
		List<TerminalType.RuleInformation.RulesNode> rulesNodeList = ruleInfo.getRulesNode();
		for(TerminalType.RuleInformation.RulesNode e : rulesNodeList){
			int ruleID = e.getRuleID();
			String ruleName = e.getRuleName();
			this.rules.put(ruleID, ruleName);
		}

		this.builtins = new ArrayList<SWRLBuiltinAtom>();
		TerminalType.BuiltinsNode builtinsNode = terminalNode.getBuiltinsNode();
		List<String> builtinsList = builtinsNode.getBuiltinNode();
		for(String e : builtinsList){
			// Any parse failure, for any builtin, is rethrown as a CoreException and the rest of
			// the list is not read.
			try{
				SWRLParser parser = new SWRLParser();
				SWRLBuiltinAtom atom = parser.parseSWRLBuiltinAtom(e);
				builtins.add(atom);
			}catch(Exception ex){
				throw new CoreException("Fault XML...");
			}
		}
		
		this.heads = new ArrayList<Triple>();
		TerminalType.HeadsNode headsNode = terminalNode.getHeadsNode();
		List<TripleType> headsList = headsNode.getHeadNode();
		for(TripleType e : headsList){
			TripleType.TripleSubject sub = e.getTripleSubject();
			String subContent = sub.getNode();
			Node s = null;
			// Any type other than "variable" is read as an index, so a bad type string only fails
			// later if its node text is not an integer.
			if(sub.getType().equals("variable")){
				s = Var.alloc(subContent).asNode();
			}else{
				s = new Node_Index(Integer.parseInt(subContent));
			}
			
			TripleType.TriplePredicate pre = e.getTriplePredicate();
			String preContent = pre.getNode();
			Node p = null;
			if(pre.getType().equals("variable")){
				p = Var.alloc(preContent).asNode();
			}else{
				p = new Node_Index(Integer.parseInt(preContent));
			}
			
			TripleType.TripleObject obj = e.getTripleObject();
			String objContent = obj.getNode();
			Node o = null;
			if(obj.getType().equals("variable")){
				o = Var.alloc(objContent).asNode();
			}else{
				o = new Node_Index(Integer.parseInt(objContent));
			}
			
			Triple t = new Triple(s, p, o);
			heads.add(t);
		}
	}

}
