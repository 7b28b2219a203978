package com.list.ontobase.core.inference.rete.xml.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * BetaNetworkRoot complex type的 Java 类.
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "swrlRule", "beta" })
@XmlRootElement(name = "BetaNetworkRoot")
public class BetaNetworkRoot {

	// When this element is absent after unmarshalling, the field stays null; getSWRLRule does not
	// create it.
	@XmlElement(name = "SWRLRule")
	protected BetaNetworkRoot.SWRLRule swrlRule;
	// Each entry is the root of one subtree, and nested nodes sit under Children rather than in
	// this list.
	@XmlElement(name = "Beta")
	protected List<BetaType> beta;

	/**
	 * 获取swrlRule属性的值。
	 * 
	 * @return possible object is {@link BetaNetworkRoot.SWRLRule }
	 * 
	 */
	public BetaNetworkRoot.SWRLRule getSWRLRule() {
		return swrlRule;
	}

	/**
	 * 设置swrlRule属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link BetaNetworkRoot.SWRLRule }
	 * 
	 */
	public void setSWRLRule(BetaNetworkRoot.SWRLRule value) {
		this.swrlRule = value;
	}

	/**
	 * Gets the value of the beta property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the beta property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getBeta().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link BetaType
	 * }
	 * 
	 * 
	 */
	public List<BetaType> getBeta() {
		// The list is created on first access, so callers never see null and adding to the result
		// changes what gets written.
		if (beta == null) {
			beta = new ArrayList<BetaType>();
		}
		return this.beta;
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
	 *       &lt;sequence maxOccurs="unbounded">
	 *         &lt;element name="SWRL">
	 *           &lt;complexType>
	 *             &lt;complexContent>
	 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *                 &lt;sequence>
	 *                   &lt;element name="RuleID" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
	 *                   &lt;element name="Content" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
	@XmlType(name = "", propOrder = { "swrl" })
	public static class SWRLRule {

		// The required flag only shapes the generated schema; an empty list still marshals with no
		// SWRL elements.
		@XmlElement(name = "SWRL", required = true)
		protected List<BetaNetworkRoot.SWRLRule.SWRL> swrl;

		/**
		 * Gets the value of the swrl property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the swrl property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getSWRL().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link BetaNetworkRoot.SWRLRule.SWRL }
		 * 
		 * 
		 */
		public List<BetaNetworkRoot.SWRLRule.SWRL> getSWRL() {
			if (swrl == null) {
				swrl = new ArrayList<BetaNetworkRoot.SWRLRule.SWRL>();
			}
			return this.swrl;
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
		 *         &lt;element name="RuleID" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
		 *         &lt;element name="Content" type="{http://www.w3.org/2001/XMLSchema}string"/>
		 *       &lt;/sequence>
		 *     &lt;/restriction>
		 *   &lt;/complexContent>
		 * &lt;/complexType>
		 * </pre>
		 * 
		 * 
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "ruleID", "content" })
		public static class SWRL {

			// A primitive int, so an absent RuleID element reads back as 0 and cannot be told
			// apart from a real rule ID of 0.
			@XmlElement(name = "RuleID")
			protected int ruleID;
			// Holds the rule as text, which the loader parses back into a rule.
			@XmlElement(name = "Content", required = true)
			protected String content;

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

			/**
			 * 获取content属性的值。
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getContent() {
				return content;
			}

			/**
			 * 设置content属性的值。
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setContent(String value) {
				this.content = value;
			}

		}

	}

}
