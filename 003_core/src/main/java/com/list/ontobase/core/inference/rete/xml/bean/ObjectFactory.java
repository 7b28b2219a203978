/*
 * Creates empty instances of the JAXB bean classes of this package, with one no-argument method
 * for each bean class and each nested class. Every object it returns is fresh, with object fields
 * null, int fields 0 and list fields created lazily by their getters. The @XmlRegistry annotation
 * lets JAXB find this class when it builds a context for the package. ReteNetworkXMLManager calls
 * these same methods to assemble a tree before saving it.
 */
package com.list.ontobase.core.inference.rete.xml.bean;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * <p>
 * JAXB初始化Factory
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * 创建新的ObjectFactory实例
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * 创建TripleType.TripleObject实例的对象
	 * 
	 */
	public TripleType.TripleObject createTripleTypeTripleObject() {
		// The type and node strings start null, and the schema marks both as required, so the
		// caller must set them.
		return new TripleType.TripleObject();
	}

	/**
	 * 创建BetaType实例的对象
	 * 
	 */
	public BetaType createBetaType() {
		// The level starts at 0 and the type at null, and loading rejects any top-level entry
		// whose type is not "top".
		return new BetaType();
	}

	/**
	 * 创建JoinType.JoinVars实例的对象
	 * 
	 */
	public JoinType.JoinVars createJoinTypeJoinVars() {
		return new JoinType.JoinVars();
	}

	/**
	 * 创建BetaType.Children实例的对象
	 * 
	 */
	public BetaType.Children createBetaTypeChildren() {
		return new BetaType.Children();
	}

	/**
	 * 创建JoinType.BetaMapNode.BetaMemoryNode实例的对象
	 * 
	 */
	public JoinType.BetaMapNode.BetaMemoryNode createJoinTypeBetaMapNodeBetaMemoryNode() {
		// The betaMermoryID field is a primitive int, so it marshals as 0 when it is never set.
		return new JoinType.BetaMapNode.BetaMemoryNode();
	}

	/**
	 * 创建TerminalType实例的对象
	 * 
	 */
	public TerminalType createTerminalType() {
		return new TerminalType();
	}

	/**
	 * 创建BetaNetworkRoot.SWRLRule.SWRL实例的对象
	 * 
	 */
	public BetaNetworkRoot.SWRLRule.SWRL createBetaNetworkRootSWRLRuleSWRL() {
		// The ruleID starts at 0, and loading keys the rule map by it, so two unset IDs collide
		// and the later rule wins.
		return new BetaNetworkRoot.SWRLRule.SWRL();
	}

	/**
	 * 创建TopType实例的对象
	 * 
	 */
	public TopType createTopType() {
		return new TopType();
	}

	/**
	 * 创建TerminalType.RuleInformation实例的对象
	 * 
	 */
	public TerminalType.RuleInformation createTerminalTypeRuleInformation() {
		return new TerminalType.RuleInformation();
	}

	/**
	 * 创建TerminalType.RuleInformation.RulesNode实例的对象
	 * 
	 */
	public TerminalType.RuleInformation.RulesNode createTerminalTypeRuleInformationRulesNode() {
		return new TerminalType.RuleInformation.RulesNode();
	}

	/**
	 * 创建TerminalType.BuiltinsNode实例的对象
	 * 
	 */
	public TerminalType.BuiltinsNode createTerminalTypeBuiltinsNode() {
		return new TerminalType.BuiltinsNode();
	}

	/**
	 * 创建JoinType.JoinAlpha实例的对象
	 * 
	 */
	public JoinType.JoinAlpha createJoinTypeJoinAlpha() {
		return new JoinType.JoinAlpha();
	}

	/**
	 * 创建JoinType实例的对象
	 * 
	 */
	public JoinType createJoinType() {
		// All four parts start null, and the schema marks each as required, so the caller fills
		// them before marshalling.
		return new JoinType();
	}

	/**
	 * 创建TripleType实例的对象
	 * 
	 */
	public TripleType createTripleType() {
		return new TripleType();
	}

	/**
	 * 创建TripleType.TriplePredicate实例的对象
	 * 
	 */
	public TripleType.TriplePredicate createTripleTypeTriplePredicate() {
		return new TripleType.TriplePredicate();
	}

	/**
	 * 创建TerminalType.HeadsNode实例的对象
	 * 
	 */
	public TerminalType.HeadsNode createTerminalTypeHeadsNode() {
		return new TerminalType.HeadsNode();
	}

	/**
	 * 创建TopType.TopAlpha实例的对象
	 * 
	 */
	public TopType.TopAlpha createTopTypeTopAlpha() {
		return new TopType.TopAlpha();
	}

	/**
	 * 创建BetaNetworkRoot实例的对象
	 * 
	 */
	public BetaNetworkRoot createBetaNetworkRoot() {
		// The beta list starts null and is created on the first getBeta() call, so adding through
		// that getter works on a fresh root.
		return new BetaNetworkRoot();
	}

	/**
	 * 创建TripleType.TripleSubject实例的对象
	 * 
	 */
	public TripleType.TripleSubject createTripleTypeTripleSubject() {
		return new TripleType.TripleSubject();
	}

	/**
	 * 创建JoinType.BetaMapNode实例的对象
	 * 
	 */
	public JoinType.BetaMapNode createJoinTypeBetaMapNode() {
		return new JoinType.BetaMapNode();
	}

	/**
	 * 创建BetaNetworkRoot.SWRLRule实例的对象
	 * 
	 */
	public BetaNetworkRoot.SWRLRule createBetaNetworkRootSWRLRule() {
		// A SWRLRule with no SWRL entries still marshals, since getSWRL() creates its list on
		// first access.
		return new BetaNetworkRoot.SWRLRule();
	}

	/**
	 * 创建TopType.TopVars实例的对象
	 * 
	 */
	public TopType.TopVars createTopTypeTopVars() {
		// The topVar list is created empty on first access, and filling it is left to the caller.
		return new TopType.TopVars();
	}

}
