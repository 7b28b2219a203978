/*
 * Saves and loads a Beta network, together with the SWRL rules it came from, as one XML file at
 * the path given to the constructor. It builds and reads the JAXB beans of the bean package to do
 * this. Saving writes each rule as an ID plus its text and lets every node marshal its own
 * subtree. Loading reparses each rule text and rebuilds each top-level entry as a BetaTopNode, so
 * it accepts only entries typed "top".
 */
package com.list.ontobase.core.inference.rete.xml;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.rete.BetaNetwork;
import com.list.ontobase.core.inference.rete.BetaNode;
import com.list.ontobase.core.inference.rete.BetaTopNode;
import com.list.ontobase.core.inference.rete.xml.bean.BetaNetworkRoot;
import com.list.ontobase.core.inference.rete.xml.bean.BetaType;
import com.list.ontobase.core.inference.rete.xml.bean.ObjectFactory;
import com.list.ontobase.core.inference.swrl.SWRLParser;
import com.list.ontobase.core.inference.swrl.model.SWRLImp;
import com.list.ontobase.core.util.xml.XMLManager;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * RETE网络的XML
 * 
 *
 */
public class ReteNetworkXMLManager extends XMLManager {

	/**
	 * 包名
	 */
	private static final String BEAN_PACKAGE = "com.list.ontobase.core.inference.rete.xml.bean";

	/**
	 * 存储名字
	 */
	private String name;

	/**
	 * 构造函数
	 * 
	 * @param name
	 * @throws CoreException
	 */
	public ReteNetworkXMLManager(String name) throws CoreException {
		super(BEAN_PACKAGE);
		this.name = name;
	}

	/**
	 * 存储到磁盘
	 * 
	 * @param rules
	 * @param betaNetwork
	 * @throws CoreException
	 */
	public void saveBetaNetwork(Map<Integer, SWRLImp> rules,
			List<BetaNode> betaNetwork) throws CoreException {
		ObjectFactory factory = new ObjectFactory();
		BetaNetworkRoot bnxn = factory.createBetaNetworkRoot();
		BetaNetworkRoot.SWRLRule swrlRule = factory
				.createBetaNetworkRootSWRLRule();
		List<BetaNetworkRoot.SWRLRule.SWRL> swrlList = swrlRule.getSWRL();

		// Rules are written in the map's iteration order. An empty map still sets a SWRLRule
		// element, but it holds no SWRL entries.
		Iterator<Integer> i = rules.keySet().iterator();
		while (i.hasNext()) {
			int ruleID = i.next();
			SWRLImp rule = rules.get(ruleID);

			BetaNetworkRoot.SWRLRule.SWRL swrl = factory.createBetaNetworkRootSWRLRuleSWRL();
			swrl.setRuleID(ruleID);
			// The rule is stored as its toString text, so a later load works only if SWRLParser
			// can parse what toString produces.
			swrl.setContent(rule.toString());
			swrlList.add(swrl);
		}
		bnxn.setSWRLRule(swrlRule);

		List<BetaType> betas = bnxn.getBeta();
		for (BetaNode n : betaNetwork) {
			// Each node fills in its XML subtree through the shared factory, and the list order
			// becomes the order of the Beta elements in the file.
			betas.add(n.marshallXMLObject(factory));
		}

		// The file path comes from the constructor's name, so saving and loading with the same
		// name touch the same file.
		saveFile(new File(name), bnxn);
	}

	/**
	 * 从磁盘读取
	 * 
	 * @param bn
	 * @throws CoreException
	 */
	public void loadBetaNetwork(BetaNetwork bn, Map<Integer, SWRLImp> rules,
			List<BetaNode> betaNetwork) throws CoreException {
		// The cast requires the file's root element to be a BetaNetworkRoot.
		BetaNetworkRoot bnxn = (BetaNetworkRoot) loadFile(new File(name));

		BetaNetworkRoot.SWRLRule swrlRule = bnxn.getSWRLRule();
		List<BetaNetworkRoot.SWRLRule.SWRL> swrlList = swrlRule.getSWRL();
		for (BetaNetworkRoot.SWRLRule.SWRL swrl : swrlList) {
			int ruleID = swrl.getRuleID();
			String content = swrl.getContent();
			SWRLParser parser = new SWRLParser();

			// A parse failure is wrapped in CoreException and stops the load, but rules parsed
			// before it stay in the caller's map.
			try {
				SWRLImp imp = parser.parse(content);
				// A repeated RuleID replaces the earlier rule under that key.
				rules.put(ruleID, imp);
			} catch (Exception e) {
				throw new CoreException(e);
			}
		}

		List<BetaType> betas = bnxn.getBeta();
		for (BetaType betaType : betas) {
			String type = betaType.getType();
			// Any type other than "top" aborts the load, and the nodes already added stay in
			// betaNetwork.
			if (!type.equals("top")) {
				throw new CoreException("Fault XML...");
			}
			// 反序列化重构网络
			BetaTopNode n = new BetaTopNode(bn);
			n.unmarshallXMLObject(betaType);
			betaNetwork.add(n);
		}
	}

}
