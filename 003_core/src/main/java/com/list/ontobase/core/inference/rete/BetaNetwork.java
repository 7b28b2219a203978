/*
 * Holds the whole Rete rule network. SWRL rules become pattern groups hung under root beta nodes.
 * Alpha memories are registered in the alpha network, keyed by subject, predicate and object ids,
 * and fact additions, removals and updates are routed to the beta node linked to an alpha memory.
 * initNetwork creates the rule, beta, alpha and alpha-network collections, so every rule or
 * activation method depends on it having run; with create false it refills them from the XML file
 * named after the prefix. The cache budget is split between the temporary index and the shared
 * block cache; flush persists state, while close and closeAndRemove release resources and null
 * every reference.
 */
package com.list.ontobase.core.inference.rete;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.core.BasicPattern;
import com.hp.hpl.jena.sparql.core.Var;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.common.SharedBlockCache;
import com.list.ontobase.core.common.btree.SharedCacheBTreeManager;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.inference.Node_Index;
import com.list.ontobase.core.inference.rete.pattern.Pattern;
import com.list.ontobase.core.inference.rete.pattern.PatternGroup;
import com.list.ontobase.core.inference.rete.pattern.PatternOptimizer;
import com.list.ontobase.core.inference.rete.xml.ReteNetworkXMLManager;
import com.list.ontobase.core.inference.swrl.model.SWRLAtom;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.SWRLImp;
import com.list.ontobase.core.inference.swrl.model.SWRLTripleAtom;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.repository.RepositoryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ベータネットワーク(全ルールのネットワーク構造)を保持するクラス
 * ルール、ベータネットワーク(BetaNodeのリスト)、
 * アルファネットワーク、
 * レポジトリサービス、インデクスサービス、導出情報マネージャ
 * などを持つ。
 * 
 */
public class BetaNetwork {

	
	private RepositoryService rs;
	private IndexService is;
	private MessageHandler mh;
	
	/**
	 * addDerivation writes here only while dbm is null; removeDerivation and deleteDerivation
	 * always use this manager directly.
	 */
	private DerivationManager derivation;
	private DerivationBulkManager dbm;
	
	/**
	 * True builds the network from the rules passed to initNetwork; false rebuilds it from the
	 * saved XML file.
	 */
	private boolean create;
	private String name;
	/**
	 * divSize, nodeLength, tmpCacheSize and tempDir are handed to every BetaTemporaryIndex built
	 * by createTempIndex, including the fresh one made in removeRule.
	 */
	private int divSize;
	private int nodeLength;
	private int cacheSize;
	private int tmpCacheSize;
	private String tempDir;
	
	/**
	 * When true, initNetwork diverts rules whose AlphaMemoryMaterialize has a wild pattern into
	 * alpha memories only, and activateBulk later expands them into ordinary rules.
	 */
	private boolean materialize;
	
	/**
	 * Keys come from createRulesID, so a freed id is reused by the next added rule.
	 */
	private Map<Integer, SWRLImp> rules;
	
	/**
	 * Root beta nodes, tried in list order by addBetaNetwork when a rule is attached.
	 */
	private List<BetaNode> betaNetwork;
	private AlphaNetwork alphaNetwork;
	/**
	 * Keys come from createAlphaID and are the ids stored in alphaNetwork, so a lookup there
	 * resolves through getAlphaMemory.
	 */
	private Map<Integer, AlphaMemory> alphas;

	private SharedBlockCache cache;
	private SharedCacheBTreeManager scm;
	private BetaTemporaryIndex tempIndex;
	
	/**
	 * Starts at zero on each construction; createBetaMemoryNumber hands out successive values.
	 */
	private int betaMemoryNumber;

	/**
	 * ベータネットワークを生成
	 * @param rep RepositoryService
	 * @param index IndexService
	 * @param mh MessageHandler
	 * @param derivation DerivationManager
	 * @param create 新規生成時はtrue
	 * @param name 全ての永続化エリアの名前prefix
	 * @param divSize DB生成時のdivisionsSize
	 * @param nodeLength DB生成時のノードごとのバイト長
	 * @param cacheSize キャッシュサイズ(1/5をテンポラリインデクス、4/5を共有キャッシュに割り当て)
	 * @param tempDir テンポラリディレクトリ
	 * @param materialize マテリアライズするかどうか
	 * @throws CoreException
	 */
	public BetaNetwork(RepositoryService rep, IndexService index, 
			MessageHandler mh, DerivationManager derivation,
			boolean create, String name, int divSize, int nodeLength, 
			long cacheSize, String tempDir, boolean materialize) throws CoreException {
		this.rs = rep;
		this.is = index;
		this.mh = mh;
		
		this.derivation = derivation;
		
		this.create = create;
		this.name = name;
		this.divSize = divSize;
		this.nodeLength = nodeLength;
		this.tempDir = tempDir;
		
		this.materialize = materialize;
		
		this.betaMemoryNumber = 0;

		// The int fields get one fifth for the temporary index and four fifths for the shared
		// cache, each clamped to Integer.MAX_VALUE; for cacheSize 10,000,000 that gives 2,000,000
		// and 8,000,000.
		if(cacheSize/5L > Integer.MAX_VALUE){
			this.tmpCacheSize = Integer.MAX_VALUE;
		}else{
			this.tmpCacheSize = (int)(cacheSize / 5L);
		}
		
		// Multiplying before dividing keeps precision: for cacheSize 9 this yields 36/5 = 7 rather
		// than (9/5)*4 = 4, while the temporary share is 9/5 = 1, so one unit is lost to integer
		// division.
		if((cacheSize*4L)/5L > Integer.MAX_VALUE){
			this.cacheSize = Integer.MAX_VALUE;
		}else{
			this.cacheSize = (int)((cacheSize*4L) / 5L);
		}
		
		cache = new SharedBlockCache(this.cacheSize);
		scm = new SharedCacheBTreeManager();

		// Must follow the split above because createTempIndex reads tmpCacheSize.
		tempIndex = createTempIndex();
	}

	/**
	 * テンポラリインデクスを生成
	 * @return
	 * @throws CoreException
	 */
	private BetaTemporaryIndex createTempIndex() throws CoreException{
		return new BetaTemporaryIndex(this.name,
				this.divSize,
				this.nodeLength,
				this.tmpCacheSize,
				this.tempDir);
	}
	
	
	/**
	 * NodeIDからNodeを取得
	 * @param nid
	 * @return
	 */
	public Node getNode(int nid) throws CoreException{
		return rs.getNode(nid);
	}
	
	/**
	 * ReteNetwork用のNode ID を生成・取得する。
	 * 
	 * @param node 変数は含まない。
	 * 
	 * @return 変数は含まれないID。
	 * 
	 * @throws CoreException 
	 */
	public int getNodeID(Node node) throws CoreException{
		// Any id at or below zero is treated as not found, and the node is added to the
		// repository, so this call can grow the repository.
		int id = rs.findIndexID(node);
		if (id <= 0) {
			id = rs.addNode(node);
		}
		return id;
	}

	/**
	 * Nodeを変換
	 * インデクス用ノードに変換
	 * @param node
	 * @return
	 * @throws CoreException
	 */
	public Node convertIndexNode(Node node) throws CoreException {
		// Every variable position becomes index 0, so alpha-network keys for a pattern such as
		// (?x, p, ?y) are (0, pid, 0); constants pass through unchanged and must already be
		// Node_Index for the casts in addAlphaNetwork to succeed.
		if (Var.isVar(node)) {
			return new Node_Index(0);
		} else {
			return node;
		}
	}	
	
	/**
	 * Tripleを変換
	 * インデクス用ノードに変換
	 * @param t
	 * @return
	 * @throws CoreException
	 */
	public Triple convertIndexTriple(Triple t) throws CoreException{
		Node s,p,o;
		s = convertIndexNode(t.getSubject());
		p = convertIndexNode(t.getPredicate());
		o = convertIndexNode(t.getObject());

		return new Triple(s,p,o);
	}	

	
	/**
	 * Nodeを変換
	 * Rete用のノードに変換
	 * @param node
	 * @return
	 * @throws CoreException
	 */
	public Node convertReteNode(Node node) throws CoreException {
		// Variables stay Var, while constants are replaced by their repository ids, registering
		// them if new.
		if (Var.isVar(node)) {
			return Var.alloc(node);
		} else {
			int id = getNodeID(node);
			return new Node_Index(id);
		}
	}

	/**
	 * Tripleを変換
	 * Rete用のノードに変換
	 * @param t
	 * @return
	 * @throws CoreException
	 */
	public Triple convertReteTriple(Triple t) throws CoreException{
		Node s,p,o;
		s = convertReteNode(t.getSubject());
		p = convertReteNode(t.getPredicate());
		o = convertReteNode(t.getObject());

		return new Triple(s,p,o);
	}	


	/**
	 * BasicPatternから、実際に使用するルール情報を生成
	 * @param bp
	 * @return
	 * @throws CoreException
	 */
	public PatternGroup getPatternGroup(BasicPattern bp) throws CoreException {
		PatternGroup pg = null;
		// The rule is accepted only when the optimizer yields exactly one group holding at least
		// one pattern; an empty group gives "incorrect rule" and two or more groups give
		// "unbindable rule".
		PatternOptimizer compiler = new PatternOptimizer(bp, new DummyCostEstimator());
		List<PatternGroup> groups = compiler.optimize();
		if ((groups.size() == 1)) {
			PatternGroup group = groups.get(0);
			if (group.getPatterns().size() > 0) {
				pg = group;
			} else {
				throw new CoreException("incorrect rule : skip");
			}
		} else {
			throw new CoreException("unbindable rule : skip");
		}
		return pg;
	}

	/**
	 * ReteNetworkXML用のXMLManagerを生成
	 * @return
	 * @throws CoreException
	 */
	private ReteNetworkXMLManager createReteNetworkXMLManager() throws CoreException{
		// The file name is the prefix plus a fixed suffix, e.g. name "db1" gives
		// "db1ReteNetwork.xml"; loading and saving both build it here.
		ReteNetworkXMLManager mgr = new ReteNetworkXMLManager(
				this.name + "ReteNetwork.xml");
		return mgr;
	}
	
	
	/**
	 * ルール生成用の内部クラス
	 */
	class TempRule{
		/**
		 * Set by addRules to a fresh id, or by deleteRules to the matched id, or to -1 when no
		 * stored rule matched.
		 */
		public int ruleID;
		public String name;
		public List<SWRLBuiltinAtom> bBody;
		public List<Triple> head;
		public PatternGroup group;
	}
	
	/**
	 * SWRLImp(型付ルール)から、ルール情報を生成
	 * @param imp
	 * @return
	 * @throws CoreException
	 */
	private TempRule createTempRule(SWRLImp imp) throws CoreException{
		// Body triple atoms are joined into one BasicPattern in order, builtin atoms are kept
		// apart, and other atom kinds are ignored; head triples are converted to Rete form before
		// the body is checked, so their constants reach the repository even when the rule is then
		// skipped.
		TempRule rule = new TempRule();
		
		rule.name = imp.getName();
		rule.bBody = new ArrayList<SWRLBuiltinAtom>();
		rule.head = new ArrayList<Triple>();
		
		BasicPattern bp = new BasicPattern();
		List<SWRLAtom> body = imp.getBody().getAtomList();
		for(SWRLAtom atom : body){
			if (atom instanceof SWRLTripleAtom){
				SWRLTripleAtom at = (SWRLTripleAtom)atom;
				bp.add(at.getTriple());
			}else if (atom instanceof SWRLBuiltinAtom){
				rule.bBody.add((SWRLBuiltinAtom)atom);
			}
		}

		List<SWRLAtom> head = imp.getHead().getAtomList();
		for(SWRLAtom atom : head){
			if (atom instanceof SWRLTripleAtom){
				SWRLTripleAtom at = (SWRLTripleAtom)atom;
				rule.head.add(convertReteTriple(at.getTriple()));
			}
		}

		// A rejected body is logged as the rule text plus the reason, and null tells the callers
		// to skip this rule.
		try {
			rule.group = getPatternGroup(bp);
		} catch (CoreException e1) {
			mh.info(imp.toString() + "\n is " + e1.getMessage());
			return null;
		}
		
		return rule;
	}
	
	/**
	 * 追加されるルールを処理
	 * @param materialize
	 * @param addRules
	 * @return ルール情報のリスト
	 * @throws CoreException
	 */
	private List<TempRule> addRules(boolean materialize, List<SWRLImp> addRules) throws CoreException{
		List<TempRule> tempRules = new ArrayList<TempRule>();
		for(SWRLImp imp : addRules){
			TempRule rule = createTempRule(imp);
			if(rule == null) continue; //skip

			// A rule with a wild pattern gets an alpha memory but neither a rule id nor beta nodes
			// here.
			if(materialize){
				AlphaMemoryMaterialize amm = new AlphaMemoryMaterialize(this, imp);
				if(amm.hasWildPattern()){
					addAlphaNetwork(amm);
				}else{
					int addRulesID = createRulesID();
					this.rules.put(addRulesID, imp);
					rule.ruleID = addRulesID;
					tempRules.add(rule);
				}
			}else{
				// The id is taken before put, so consecutive rules receive distinct ids.
				int addRulesID = createRulesID();
				this.rules.put(addRulesID, imp);
				rule.ruleID = addRulesID;
				tempRules.add(rule);
			}
		}
		
		return tempRules;
	}
	
	/**
	 * 削除されるルールを処理
	 * @param deleteRules
	 * @return
	 * @throws CoreException
	 */
	private List<TempRule> deleteRules(List<SWRLImp> deleteRules) throws CoreException{
		List<TempRule> tempRules = new ArrayList<TempRule>();
		for(SWRLImp imp : deleteRules){
			TempRule rule = createTempRule(imp);
			if(rule == null) continue; //skip

			// Stored rules are matched by equalContents, and only the first match is removed;
			// breaking right after remove avoids continuing iteration over a modified HashMap,
			// which would throw ConcurrentModificationException.
			int find = -1;
			for(Map.Entry<Integer, SWRLImp> entry : this.rules.entrySet()){
				SWRLImp r = entry.getValue();
				if (r == null) continue;
				
				if(r.equalContents(imp)){
					find = entry.getKey();
					this.rules.remove(find);
					break;
				}
			}
			// An unmatched rule is still returned with id -1, so removeBetaNetwork runs for it
			// anyway.
			rule.ruleID = find;
			tempRules.add(rule);
		}
		
		return tempRules;
	}
	
	
	/**
	 * ベータネットワークを追加
	 * @param rule
	 * @param update 更新フラグ
	 * @throws CoreException
	 */
	private void addBetaNetwork(TempRule rule, boolean update) throws CoreException{
		// The first root whose addNetwork returns true takes the rule and ends the search.
		for(BetaNode root : this.betaNetwork){
			if (root.addNetwork(rule, update, this.mh)){
				return;
			}
		}

		//追加できるノードが無かった場合
		BetaTopNode n = new BetaTopNode(this);
		
		//AMの作成
		List<Pattern> pat = rule.group.getPatterns();
		// The first pattern of the optimized group becomes the alpha memory feeding a new top
		// node, converted to Rete form so addAlphaNetwork can cast its constants to Node_Index.
		Triple t = pat.get(0).getTriple();
		AlphaMemoryActuality alpha = new AlphaMemoryActuality(is, convertReteTriple(t));
		alpha.setBetaNode(n);
		n.setAlphaMemory(null, alpha);
		// The alpha memory is registered before the chain is built under the new top node.
		addAlphaNetwork(alpha);
		
		//チェーン化されたネットワークを作成
		n.addNetwork(rule, update, this.mh);

		// Appended only after the chain exists, so later rules can be attached to it through the
		// loop above.
		this.betaNetwork.add(n);
	}
	

	/**
	 * ベータネットワークを削除する際に呼ばれる
	 * @param rule
	 * @throws CoreException
	 */
	private void removeBetaNetwork(TempRule rule) throws CoreException{
		
		// Roots are collected and removed after the loop, because removing from betaNetwork during
		// the for-each would throw ConcurrentModificationException.
		List<BetaNode> removed = new ArrayList<BetaNode>();
		for(BetaNode root : this.betaNetwork){
			if (root.removeNetwork(rule, mh)){
				// A removed top node's alpha memory is unregistered from the alpha network and
				// unlinked from the node, so it no longer routes facts here.
				if(root instanceof BetaTopNode){
					BetaTopNode topNode = (BetaTopNode)root;
					removeAlphaNetwork(topNode.getAlphaMemory());
					topNode.getAlphaMemory().setBetaNode(null);
				}
				removed.add(root);
			}
		}

		for(BetaNode bn : removed){
			this.betaNetwork.remove(bn);
			bn = null;
		}
		
	}
	

	/**
	 * 識別子を生成(ルール用)
	 * @return
	 */
	public int createRulesID(){
		int ruleID;
		
		// Returns the lowest non-negative integer not yet used, e.g. keys {0, 1, 3} give 2; the
		// cost grows with the number of rules.
		for(ruleID=0; true; ruleID++){
			if(!this.rules.containsKey(ruleID)) break;
		}
		
		return ruleID;
	}

	/**
	 * 識別子を生成(アルファネットワーク用)
	 * @return
	 */
	public int createAlphaID(){
		int alphaID;
		
		// Same lowest-free scan as createRulesID, applied to the alpha memory map.
		for(alphaID =0; true; alphaID++){
			if(!this.alphas.containsKey(alphaID)) break;
		}
		return alphaID;
	}
	
	
	/**
	 * 初期ネットワークを生成する
	 * @param inputRules 全てのルール
	 * @param update 更新フラグ
	 * @throws CoreException
	 */
	public void initNetwork(List<SWRLImp> inputRules, boolean update) throws CoreException{
		
		// Recreating all four collections means a second call discards the previous network.
		this.rules = new HashMap<Integer, SWRLImp>();
		this.betaNetwork = new ArrayList<BetaNode>();
		
		this.alphas = new HashMap<Integer, AlphaMemory>();
		this.alphaNetwork = new AlphaNetwork();

		if(this.create){
		//新規にネットワークを作成する

			List<TempRule> tempRules = addRules(materialize, inputRules);
			for(TempRule rule : tempRules){
				addBetaNetwork(rule, update);
			}
					
		}else{
		//永続化されている情報を読み込んでネットワークを再構成する
			
			ReteNetworkXMLManager mgr = createReteNetworkXMLManager();
			// The loader fills the rules map and beta node list passed in.
			mgr.loadBetaNetwork(this, this.rules, this.betaNetwork);
		}
	}


	
	/**
	 * アルファネットワークを追加する
	 * @param alpha
	 * @throws CoreException
	 */
	public void addAlphaNetwork(AlphaMemoryActuality alpha) throws CoreException{
		// The triple is expected in Rete form; after index conversion its variables become 0, and
		// the three ids key this alpha memory in the alpha network.
		int alphaID = createAlphaID();
		alphas.put(alphaID, alpha);
		
		Triple t = convertIndexTriple(alpha.getTriple());

		int sid = ((Node_Index)t.getSubject()).getIndex();
		int pid = ((Node_Index)t.getPredicate()).getIndex();
		int oid = ((Node_Index)t.getObject()).getIndex();
		
		alphaNetwork.addNetwork(sid, pid, oid, alphaID);
	}
	

	/**
	 * アルファネットワークを削除する
	 * @param alpha
	 * @throws CoreException
	 */
	public void removeAlphaNetwork(AlphaMemoryActuality alpha) throws CoreException{
		int alphaID = -1;
		
		// The alpha memory is matched by identity, not equals; an unregistered memory leaves the
		// alpha network unchanged.
		Iterator<Integer> iter = alphas.keySet().iterator();
		while(iter.hasNext()){
			int id = iter.next();
			if(alphas.get(id) == alpha){
				alphaID = id;
				break;
			}
		}
		if(alphaID != -1){
			Triple t = convertIndexTriple(alpha.getTriple());
	
			int sid = ((Node_Index)t.getSubject()).getIndex();
			int pid = ((Node_Index)t.getPredicate()).getIndex();
			int oid = ((Node_Index)t.getObject()).getIndex();
			
			alphaNetwork.deleteNetwork(sid, pid, oid, alphaID);
		}
	}
	

	/**
	 * アルファネットワークを追加する(マテリアライズの際に使用)
	 * @param alpha
	 * @throws CoreException
	 */
	public void addAlphaNetwork(AlphaMemoryMaterialize alpha) throws CoreException{
		// One id is shared by every schema atom, so each atom's key leads to the same materialize
		// memory.
		int alphaID = createAlphaID();
		alphas.put(alphaID, alpha);
		
		List<SWRLTripleAtom> schema = alpha.getSchema();
		for(SWRLTripleAtom atom : schema){
			// Schema atoms hold raw triples, so constants are first turned into repository ids and
			// then variables into 0.
			Triple t = convertReteTriple(atom.getTriple());
			t = convertIndexTriple(t);
	
			int sid = ((Node_Index)t.getSubject()).getIndex();
			int pid = ((Node_Index)t.getPredicate()).getIndex();
			int oid = ((Node_Index)t.getObject()).getIndex();
			
			alphaNetwork.addNetwork(sid, pid, oid, alphaID);
		}
	}

	
	/**
	 * RepositoryService参照
	 * @return
	 */
	public RepositoryService getRepositoryService(){
		return rs;
	}

	/**
	 * IndexService参照
	 * @return
	 */
	public IndexService getIndexService(){
		return is;
	}

	
	/**
	 * MessageHandler参照
	 * @return
	 */
	public MessageHandler getMessageHandler(){
		return mh;
	}

	/**
	 * DerivationBulkManagerセッタ
	 * @param dbm
	 */
	public void setDerivationBulkManager(DerivationBulkManager dbm){
		this.dbm = dbm;
	}

	/**
	 * DerivationManager(設定されていればDerivationBulkManager)に追加
	 * @param infered
	 * @param ruleID
	 * @param sources
	 * @throws CoreException
	 */
	public void addDerivation(int infered, int ruleID, List<Integer> sources) throws CoreException{
		// While a bulk manager is set, inserts are buffered there instead of going to the
		// DerivationManager.
		if(dbm == null){
			derivation.insert(infered, ruleID, sources);
		}else{
			dbm.insert(infered, ruleID, sources);
		}
	}
	
	/**
	 * DerivationManagerから直接削除
	 * @param infered
	 * @param ruleID
	 * @param sources
	 * @throws CoreException
	 */
	public void removeDerivation(int infered, int ruleID, List<Integer> sources) throws CoreException{
		derivation.delete(infered, ruleID, sources);
	}
	
	/**
	 * DerivationManagerから直接削除
	 * @param infered
	 * @param ruleID
	 * @param sources
	 * @throws CoreException
	 */
	public void deleteDerivation(int infered, int ruleID, List<Integer> sources) throws CoreException{
		derivation.delete(infered, ruleID, sources);
	}
	

	/**
	 * 再構築する場合かどうかを参照
	 * @return
	 */
	public boolean getCreate(){
		return this.create;
	}
	
	
	/**
	 * 名前を参照
	 * @return
	 */
	public String getName(){
		return this.name;
	}
	
	
	/**
	 * divSizeを参照
	 * @return
	 */
	public int getDivSize(){
		return this.divSize;
	}
	
	
	/**
	 * nodeLengthを参照
	 * @return
	 */
	public int getNodeLength(){
		return this.nodeLength;
	}

	/**
	 * tempCacheSizeを参照
	 * @return
	 */
	public int getTempCacheSize(){
		return this.tmpCacheSize;
	}

	/**
	 * テンポラリディレクトリを参照
	 * @return
	 */
	public String getTempDir(){
		return this.tempDir;
	}

	/**
	 * 共有バッファを参照
	 * @return
	 */
	public SharedBlockCache getSharedBlockCache(){
		return this.cache;
	}
	

	/**
	 * 共有バッファマネージャを参照
	 * @return
	 */
	public SharedCacheBTreeManager getSharedCacheManager(){
		return this.scm;
	}

	/**
	 * マテリアライズの有無を参照
	 * @return
	 */
	public boolean getMaterialize(){
		return this.materialize;
	}
	
	
	/**
	 * ベータメモリの数をカウントアップ
	 * @return
	 */
	public int createBetaMemoryNumber(){
		// Post-increment returns the old value: the first call yields 0, the next 1.
		return betaMemoryNumber++;
	}
	
	
	/**
	 * ベータネットワークを取得
	 * @return
	 */
	public List<BetaNode> getBetaNetwork(){
		return this.betaNetwork;
	}
	
	/**
	 * アルファネットワークを取得
	 * @return
	 */
	public AlphaNetwork getAlphaNetwork(){
		return this.alphaNetwork;
	}

	/**
	 * 識別子を元に、アルファメモリを取得
	 * @param id
	 * @return
	 */
	public AlphaMemory getAlphaMemory(int id){
		return alphas.get(id);
	}

	/**
	 * テンポラリインデクスに追加
	 * @param index
	 * @throws CoreException
	 */
	public void addTempIndex(NodeID index) throws CoreException{
		tempIndex.addTempIndex(index);
	}
	
	/**
	 * テンポラリインデクスを取得
	 * @param index
	 * @return
	 * @throws CoreException
	 */
	public int findTempIndex(NodeID index) throws CoreException{
		return tempIndex.findTempIndex(index);
	}
	
	/**
	 * テンポラリインデクスをクリア
	 * @throws CoreException
	 */
	public void clearTempIndex() throws CoreException{
		tempIndex.clear();
	}

	
	/**
	 * ネットワークを更新後のルール追加
	 * @param imp
	 * @param update 更新フラグ
	 * @throws CoreException
	 */
	public void addRule(SWRLImp imp, boolean update) throws CoreException{
		//ルールを追加
		List<SWRLImp> addRules = new ArrayList<SWRLImp>();
		addRules.add(imp);
		
		// Materialize is forced off, so rules added later, including those produced by
		// materializebulk, always go straight into the beta network.
		List<TempRule> tempRules = addRules(false, addRules);
		for(TempRule rule : tempRules){
			addBetaNetwork(rule, update);
		}
	}
	

	/**
	 * ネットワークを更新後のルール削除
	 * @param imp
	 * @return 差分用のテンポラリインデクス
	 * @throws CoreException
	 */
	public BetaTemporaryIndex removeRule(SWRLImp imp) throws CoreException{
		
		//ルールを削除
		List<SWRLImp> deleteRules = new ArrayList<SWRLImp>();
		deleteRules.add(imp);
		
		List<TempRule> tempRules = deleteRules(deleteRules);
		for(TempRule rule : tempRules){
			removeBetaNetwork(rule);
		}

		// The old index, holding entries gathered so far, goes to the caller and is no longer
		// referenced here, so this object neither clears nor closes it.
		BetaTemporaryIndex tmp = this.tempIndex;
		this.tempIndex = createTempIndex();
		return tmp;
	}
	

	/**
	 * ルールを識別子を元に取得
	 * @param num
	 * @return
	 * @throws CoreException
	 */
	public SWRLImp getRule(int num) throws CoreException{
		return this.rules.get(num);
	}

	
	/**
	 * ベータネットワークのルートノードからアクティベーション実行(トリプルノード追加時)
	 * @param am
	 * @param fact
	 * @throws CoreException
	 */
	public void addActivate(AlphaMemory am, NodeID fact) throws CoreException{
		// The alpha memory must still be linked to a beta node; a removed top node leaves its
		// memory's link null.
		BetaNode betaNode = am.getBetaNode();
		betaNode.activateAddRight(fact);
	}
	

	/**
	 * ベータネットワークのルートノードからアクティベーション実行(トリプルノード削除時)
	 * @param am
	 * @param fact
	 * @throws CoreException
	 */
	public List<DerivationInfo> removeActivate(AlphaMemory am, NodeID fact) throws CoreException{
		BetaNode betaNode = am.getBetaNode();
		return betaNode.activateRemoveRight(fact);
	}

	
	/**
	 * ベータネットワークのルートノードからアクティベーション実行(ノード更新時)
	 * @param am
	 * @param fact
	 * @param old
	 * @throws CoreException
	 */
	public void updateBetaMemoryActivate(AlphaMemory am, NodeID fact, NodeID old) throws CoreException{
		BetaNode betaNode = am.getBetaNode();
		betaNode.activateUpdateBetaMemoryRight(fact, old);
	}
	
	
	/**
	 * ベータネットワークのルートノードからアクティベーション実行(ネットワーク全再構築時)
	 * @throws CoreException
	 */
	public void activateBulk() throws CoreException{
		
		if(this.materialize){
			// Materialize memories are copied out first, because addRule ends in addAlphaNetwork,
			// which puts into alphas and would break this key iteration.
			List<AlphaMemoryMaterialize> matList = new ArrayList<AlphaMemoryMaterialize>();
			Iterator<Integer> iter = alphas.keySet().iterator();
			while(iter.hasNext()){
				int id = iter.next();
				AlphaMemory am = alphas.get(id);
				if(am instanceof AlphaMemoryMaterialize){
					AlphaMemoryMaterialize amm = (AlphaMemoryMaterialize)am;
					matList.add(amm);
				}
			}
			
			for(AlphaMemoryMaterialize am : matList){
				List<SWRLImp> newRules = am.materializebulk();
				for(SWRLImp newRule : newRules){
					addRule(newRule, false);
				}
			}
		}
		
		
		// Runs after materialization so roots created for the generated rules are also
		// bulk-activated.
		for(BetaNode n : this.betaNetwork){
			n.activateBulk();
		}
	}

	
	/**
	 * ベータネットワークのルートノードからアクティベーション実行(フラッシュ処理)
	 * @throws CoreException
	 */
	public void flush() throws CoreException {
		//BetaNodeごとに順にフラッシュ
		for (BetaNode n : betaNetwork) {
			// Order matters: nodes flush first, then derivation data, then the shared cache is
			// cleared, and finally rules and nodes are saved to XML.
			n.activateFlush();
		}
		
		//導出情報をフラッシュ
		derivation.flush();
		
		//共有キャッシュをクリア
		cache.clear();
		
		//ReteNetworkの内容を保存
		ReteNetworkXMLManager mgr = createReteNetworkXMLManager();
		mgr.saveBetaNetwork(rules, betaNetwork);
		
	}

	
	/**
	 * ベータネットワークのルートノードからアクティベーション実行(ネットワーククローズ時)
	 * @throws CoreException
	 */
	public void close() throws CoreException {
		
		for (BetaNode n : betaNetwork) {
			n.activateClose();
		}
		
		if(this.tempIndex != null){
			this.tempIndex.close();
		}
		
		if (this.cache != null) {
			this.cache.close();
		}

		if(this.cache != null){
			this.cache.close();
		}

		// After all references are nulled, any further call on this object fails with
		// NullPointerException.
		this.scm.clear();
		
		this.rs = null;
		this.is = null;
		this.mh = null;
		this.derivation = null;
		this.dbm = null;
		this.rules = null;
		this.betaNetwork = null;
		this.alphaNetwork = null;
		this.alphas = null;
		this.cache = null;
		this.scm = null;
		this.tempIndex = null;
	}
	
	
	/**
	 * ベータネットワークのルートノードからアクティベーション実行(ネットワークの破棄)
	 * @throws CoreException
	 */
	public void closeAndRemove() throws CoreException {
		
		for (BetaNode n : betaNetwork) {
			n.activateCloseAndRemove();
		}
		
		// Unlike close, this also removes the temporary index's storage and does no null checks,
		// so it expects an open network.
		this.tempIndex.closeAndRemove();
		
		this.cache.close();

		this.scm.clear();
		
		this.rs = null;
		this.is = null;
		this.mh = null;
		this.derivation = null;
		this.dbm = null;
		this.rules = null;
		this.betaNetwork = null;
		this.alphaNetwork = null;
		this.alphas = null;
		this.cache = null;
		this.scm = null;
		this.tempIndex = null;
	}
	
}
