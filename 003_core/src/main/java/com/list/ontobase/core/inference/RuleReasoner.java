/*
 * Wraps a ReteEngine built from SWRL rule files. The constructor stores its configuration, parses
 * the rule files and builds the engine from them. Incremental updates, verification and flushing
 * forward straight to the engine. bulkReasoning and clear discard the engine and rebuild it from
 * the stored configuration, so these fields must stay set until close.
 */
package com.list.ontobase.core.inference;

import com.hp.hpl.jena.graph.Triple;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.inference.rete.ReteEngine;
import com.list.ontobase.core.inference.rete.verify.VerifyingInfo;
import com.list.ontobase.core.inference.swrl.SWRLParser;
import com.list.ontobase.core.inference.swrl.model.RuleImp;
import com.list.ontobase.core.inference.swrl.parser.ParseException;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.repository.TripleNodeIDIterator;
import com.list.ontobase.core.util.ListUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class RuleReasoner implements Reasoner {
	
	private RepositoryService rs;
	private IndexService is;
	private MessageHandler mh;
	private boolean create;
	private String name;
	private int divSize;
	private int nodeLength;
	private long cacheSize;
	private String tempDir;
	private String ruleFile;
	private String userRuleFile;
	private boolean materialize;
	
	private ReteEngine engine;

	/**
	 * Rules are parsed before the engine exists because the engine is built from the parsed
	 * RuleImp.
	 */
	public RuleReasoner(RepositoryService rep, IndexService index, MessageHandler mh, boolean create, String name, int divSize, int nodeLength, long cacheSize, String tempDir, String ruleFile, String userRuleFile, boolean materialize) throws CoreException {
		this.ruleFile = ruleFile;
		this.userRuleFile = userRuleFile;
		this.materialize = materialize;
		rs = rep;
		is = index;
		this.mh = mh;
		this.create = create;
		this.name = name;
		this.divSize = divSize;
		this.nodeLength = nodeLength;
		this.cacheSize = cacheSize;
		this.tempDir = tempDir;
		RuleImp imp = init();
		engine = new ReteEngine(rep, index, mh, create, name, divSize, nodeLength, cacheSize, tempDir, imp, materialize, true);
		// Axioms are handed to the engine only when new storage is being created. Otherwise the
		// engine keeps what it already stored.
		if (create) {
			engine.setAxioms(true, imp.getAxiom().getAxiomList());
		}
	}

	/**
	 * Converts a missing file or a syntax error into a CoreException that keeps only the message
	 * text.
	 */
	private RuleImp init() throws CoreException {
		try {
			return parse();
		} catch (FileNotFoundException e) {
			throw new CoreException(e.getMessage());
		} catch (ParseException e) {
			throw new CoreException(e.getMessage());
		}
	}
	
	/**
	 * ruleFile is parsed first and serves as the base. userRuleFile is used alone when there is no
	 * base. The method returns null when neither path is set.
	 */
	private RuleImp parse() throws FileNotFoundException, ParseException, CoreException {
		SWRLParser parser = new SWRLParser();	
		RuleImp imp = null;
		
		if (ruleFile != null) {
			imp = parser.parseFile(new File(ruleFile));
		}
		
		if (userRuleFile != null) {
			if (imp == null) {
				imp = parser.parseFile(new File(userRuleFile));
			}
			else {
				RuleImp imp_ = parser.parseFile(new File(userRuleFile));
				// Axioms and rules from the user file go into the base rule set's lists, and that
				// base set is what gets returned. The separately parsed user RuleImp is then
				// dropped.
				ListUtil.addAllNotContains(imp.getAxiom().getAxiomList(), imp_.getAxiom().getAxiomList());
				ListUtil.addAllNotContains(imp.getRules(), imp_.getRules());
			}
		}
		return imp;
	}
	
	public String getRuleFile() {
		return ruleFile;
	}

	public String getUserRuleFile() {
		return userRuleFile;
	}

	public String[] getSubFileNames() {
		return engine.getSubFileNames();
	}
	
	public void addReasoning(NodeID fact) throws CoreException {
		engine.addReasoning(fact);
	}

	public boolean deleteReasoning(NodeID fact) throws CoreException {
		return engine.deleteReasoning(fact);
	}

	/**
	 * Discards the current engine and its storage and the triples it inferred (the axioms, stored
	 * beside them, stay), then rebuilds it from the rule files with the last flag false before
	 * running the full derivation. Create stays true afterwards.
	 */
	public void bulkReasoning() throws CoreException {
		engine.closeAndRemove();
		// Each inferred triple is removed from the index and then from the repository by its tid,
		// so neither store keeps stale inferences before re-derivation.
		TripleNodeIDIterator iter = rs.getInferredTripleNodeIDIterator();
		while (iter.hasNext()) {
			NodeID info = iter.next();
			is.delete(info);
			rs.deleteTriple(info.tid);
		}
		// The iterator is closed before the engine is rebuilt from scratch.
		iter.close();
		create = true;
		RuleImp imp = init();
		engine = new ReteEngine(rs, is, mh, create, name, divSize, nodeLength, cacheSize, tempDir, imp, materialize, false);
		engine.setAxioms(false, imp.getAxiom().getAxiomList());
		engine.bulkReasoning();
	}

	public void updateDerivation(NodeID info, NodeID old) throws CoreException {
		engine.updateDerivation(info, old);
	}

	public List<VerifyingInfo> verify(Triple t) throws CoreException {
		return engine.verify(t);
	}

	/**
	 * Rebuilds the engine the way the constructor does with create forced true, so the engine's
	 * storage starts empty. Unlike bulkReasoning, it does not delete inferred triples from the
	 * repository.
	 */
	public void clear() throws CoreException {
		engine.closeAndRemove();
		create = true;
		RuleImp imp = init();
		engine = new ReteEngine(rs, is, mh, create, name, divSize, nodeLength, cacheSize, tempDir, imp, materialize, true);
		engine.setAxioms(true, imp.getAxiom().getAxiomList());
	}

	public void flush() throws CoreException {
		engine.flush();
	}

	public void close() throws CoreException {
		engine.close();
		// Dropping these references means the reasoner cannot be used after close.
		rs = null;
		is = null;
		mh = null;
		engine = null;
	}

}
