/*
 * Provides a lazily created shared factory that builds RuleReasoner instances. Both creation
 * methods end in the same RuleReasoner constructor, so any construction failure surfaces as a
 * CoreException from that constructor.
 */
package com.list.ontobase.core.inference;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.repository.RepositoryService;

public class ReasonerFactory {

	private static ReasonerFactory instance;
	
	/**
	 * The instance is created on the first call and reused by every later call.
	 */
	public static ReasonerFactory getInstance() {
		if (instance == null) {
			instance = new ReasonerFactory();
		}
		return instance;
	}
	
	public RuleReasoner createRuleReasoner(RepositoryService rep, IndexService index, MessageHandler mh, boolean create, String name, int divSize, int nodeLength, int cacheSize, String tempDir, String ruleFile, boolean materialize) throws CoreException {
		// Delegates with no user rule file, so only ruleFile is parsed. The int cacheSize widens
		// to long, for example 1024 becomes 1024L.
		return createRuleReasoner(rep, index, mh, create, name, divSize, nodeLength, cacheSize, tempDir, ruleFile, null, materialize);
	}
	
	public RuleReasoner createRuleReasoner(RepositoryService rep, IndexService index, MessageHandler mh, boolean create, String name, int divSize, int nodeLength, long cacheSize, String tempDir, String ruleFile, String userRuleFile, boolean materialize) throws CoreException {
		return new RuleReasoner(rep, index, mh, create, name, divSize, nodeLength, cacheSize, tempDir, ruleFile, userRuleFile, materialize);
	}

}
