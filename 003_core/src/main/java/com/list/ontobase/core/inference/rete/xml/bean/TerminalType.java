package com.list.ontobase.core.inference.rete.xml.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 终结Beta节点
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TerminalType", propOrder = { "ruleInformation",
		"builtinsNode", "headsNode" })
public class TerminalType {

	// The terminal node keeps the rule information, optional builtins and heads, written in that
	// order as propOrder says.
	@XmlElement(name = "RuleInformation", required = true)
	protected TerminalType.RuleInformation ruleInformation;
	// The only optional element here: null means the rule has no builtins, and code reading it
	// must check for null.
	@XmlElement(name = "BuiltinsNode")
	protected TerminalType.BuiltinsNode builtinsNode;
	// Marked required, but a missing element still unmarshals as null without schema validation.
	@XmlElement(name = "HeadsNode", required = true)
	protected TerminalType.HeadsNode headsNode;

	/**
	 * 获取ruleInformation属性的值。
	 * 
	 * @return possible object is {@link TerminalType.RuleInformation }
	 * 
	 */
	public TerminalType.RuleInformation getRuleInformation() {
		return ruleInformation;
	}

	/**
	 * 设置ruleInformation属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link TerminalType.RuleInformation }
	 * 
	 */
	public void setRuleInformation(TerminalType.RuleInformation value) {
		this.ruleInformation = value;
	}

	/**
	 * 获取builtinsNode属性的值。
	 * 
	 * @return possible object is {@link TerminalType.BuiltinsNode }
	 * 
	 */
	public TerminalType.BuiltinsNode getBuiltinsNode() {
		return builtinsNode;
	}

	/**
	 * 设置builtinsNode属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link TerminalType.BuiltinsNode }
	 * 
	 */
	public void setBuiltinsNode(TerminalType.BuiltinsNode value) {
		this.builtinsNode = value;
	}

	/**
	 * 获取headsNode属性的值。
	 * 
	 * @return possible object is {@link TerminalType.HeadsNode }
	 * 
	 */
	public TerminalType.HeadsNode getHeadsNode() {
		return headsNode;
	}

	/**
	 * 设置headsNode属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link TerminalType.HeadsNode }
	 * 
	 */
	public void setHeadsNode(TerminalType.HeadsNode value) {
		this.headsNode = value;
	}

	/**
	 * <p>
	 * anonymous complex type的 Java 类.
	 * 
	 * <p>
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element name="BuiltinNode" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "builtinNode" })
	public static class BuiltinsNode {

		// Builtins are kept as plain strings; how they are read back is up to the node classes.
		@XmlElement(name = "BuiltinNode", required = true)
		protected List<String> builtinNode;

		/**
		 * Gets the value of the builtinNode property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the builtinNode property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getBuiltinNode().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list {@link String
		 * }
		 * 
		 * 
		 */
		public List<String> getBuiltinNode() {
			// Created on first access; note a present but empty BuiltinsNode still gives an empty
			// list, not null.
			if (builtinNode == null) {
				builtinNode = new ArrayList<String>();
			}
			return this.builtinNode;
		}

	}

	/**
	 * <p>
	 * anonymous complex type的 Java 类.
	 * 
	 * <p>
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element name="HeadNode" type="{wobo.xsd/RETE}TripleType" maxOccurs="unbounded"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "headNode" })
	public static class HeadsNode {

		// Each head is a full triple pattern, written in list order.
		@XmlElement(name = "HeadNode", required = true)
		protected List<TripleType> headNode;

		/**
		 * Gets the value of the headNode property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the headNode property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getHeadNode().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link TripleType }
		 * 
		 * 
		 */
		public List<TripleType> getHeadNode() {
			// Created on first access so heads can be added straight away.
			if (headNode == null) {
				headNode = new ArrayList<TripleType>();
			}
			return this.headNode;
		}

	}

	/**
	 * <p>
	 * anonymous complex type的 Java 类.
	 * 
	 * <p>
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element name="RulesNode" maxOccurs="unbounded">
	 *           &lt;complexType>
	 *             &lt;complexContent>
	 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *                 &lt;sequence>
	 *                   &lt;element name="RuleName" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *                   &lt;element name="RuleID" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
	 *                 &lt;/sequence>
	 *               &lt;/restriction>
	 *             &lt;/complexContent>
	 *           &lt;/complexType>
	 *         &lt;/element>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "rulesNode" })
	public static class RuleInformation {

		// A terminal can record several rules, one RulesNode each.
		@XmlElement(name = "RulesNode", required = true)
		protected List<TerminalType.RuleInformation.RulesNode> rulesNode;

		/**
		 * Gets the value of the rulesNode property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the rulesNode property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getRulesNode().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link TerminalType.RuleInformation.RulesNode }
		 * 
		 * 
		 */
		public List<TerminalType.RuleInformation.RulesNode> getRulesNode() {
			// Created on first access, so callers can add entries without a null check.
			if (rulesNode == null) {
				rulesNode = new ArrayList<TerminalType.RuleInformation.RulesNode>();
			}
			return this.rulesNode;
		}

		/**
		 * <p>
		 * anonymous complex type的 Java 类.
		 * 
		 * <p>
		 * 
		 * <pre>
		 * &lt;complexType>
		 *   &lt;complexContent>
		 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
		 *       &lt;sequence>
		 *         &lt;element name="RuleName" type="{http://www.w3.org/2001/XMLSchema}string"/>
		 *         &lt;element name="RuleID" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
		 *       &lt;/sequence>
		 *     &lt;/restriction>
		 *   &lt;/complexContent>
		 * &lt;/complexType>
		 * </pre>
		 * 
		 * 
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "ruleName", "ruleID" })
		public static class RulesNode {

			@XmlElement(name = "RuleName", required = true)
			protected String ruleName;
			// A primitive int, so an absent RuleID reads back as 0; it should match a key in the
			// rule map written by the manager.
			@XmlElement(name = "RuleID")
			protected int ruleID;

			/**
			 * 获取ruleName属性的值。
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getRuleName() {
				return ruleName;
			}

			/**
			 * 设置ruleName属性的值。
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setRuleName(String value) {
				this.ruleName = value;
			}

			/**
			 * 获取ruleID属性的值。
			 * 
			 */
			public int getRuleID() {
				return ruleID;
			}

			/**
			 * 设置ruleID属性的值。
			 * 
			 */
			public void setRuleID(int value) {
				this.ruleID = value;
			}

		}

	}

}
