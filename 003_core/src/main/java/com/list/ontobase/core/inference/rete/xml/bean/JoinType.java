package com.list.ontobase.core.inference.rete.xml.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * JoinType complex type的 Java 类.
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JoinType", propOrder = { "joinVars", "joinAlpha",
		"joinNode", "betaMapNode" })
public class JoinType {

	// Every element in this type is marked required, but JAXB does not check this while
	// unmarshalling unless a schema is set, so the getters can still return null.
	@XmlElement(name = "JoinVars", required = true)
	protected JoinType.JoinVars joinVars;
	@XmlElement(name = "JoinAlpha", required = true)
	protected JoinType.JoinAlpha joinAlpha;
	// Stored as a plain string; this class gives it no format, and the join node class decides how
	// it is read.
	@XmlElement(name = "JoinNode", required = true)
	protected String joinNode;
	// Holds one entry per beta memory, each with a sort variable, an ID and a file name.
	@XmlElement(name = "BetaMapNode", required = true)
	protected JoinType.BetaMapNode betaMapNode;

	/**
	 * 获取joinVars属性的值。
	 * 
	 * @return possible object is {@link JoinType.JoinVars }
	 * 
	 */
	public JoinType.JoinVars getJoinVars() {
		return joinVars;
	}

	/**
	 * 设置joinVars属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link JoinType.JoinVars }
	 * 
	 */
	public void setJoinVars(JoinType.JoinVars value) {
		this.joinVars = value;
	}

	/**
	 * 获取joinAlpha属性的值。
	 * 
	 * @return possible object is {@link JoinType.JoinAlpha }
	 * 
	 */
	public JoinType.JoinAlpha getJoinAlpha() {
		return joinAlpha;
	}

	/**
	 * 设置joinAlpha属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link JoinType.JoinAlpha }
	 * 
	 */
	public void setJoinAlpha(JoinType.JoinAlpha value) {
		this.joinAlpha = value;
	}

	/**
	 * 获取joinNode属性的值。
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getJoinNode() {
		return joinNode;
	}

	/**
	 * 设置joinNode属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setJoinNode(String value) {
		this.joinNode = value;
	}

	/**
	 * 获取betaMapNode属性的值。
	 * 
	 * @return possible object is {@link JoinType.BetaMapNode }
	 * 
	 */
	public JoinType.BetaMapNode getBetaMapNode() {
		return betaMapNode;
	}

	/**
	 * 设置betaMapNode属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link JoinType.BetaMapNode }
	 * 
	 */
	public void setBetaMapNode(JoinType.BetaMapNode value) {
		this.betaMapNode = value;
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
	 *         &lt;element name="BetaMemoryNode">
	 *           &lt;complexType>
	 *             &lt;complexContent>
	 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *                 &lt;sequence>
	 *                   &lt;element name="SortVar" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *                   &lt;element name="BetaMermoryID" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
	 *                   &lt;element name="BetaMermoryFile" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
	@XmlType(name = "", propOrder = { "betaMemoryNode" })
	public static class BetaMapNode {

		// The list order follows the order of BetaMemoryNode elements in the file.
		@XmlElement(name = "BetaMemoryNode", required = true)
		protected List<JoinType.BetaMapNode.BetaMemoryNode> betaMemoryNode;

		/**
		 * Gets the value of the betaMemoryNode property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the betaMemoryNode property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getBetaMemoryNode().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link JoinType.BetaMapNode.BetaMemoryNode }
		 * 
		 * 
		 */
		public List<JoinType.BetaMapNode.BetaMemoryNode> getBetaMemoryNode() {
			// Created on first access, so an element with no entries still gives an empty list.
			if (betaMemoryNode == null) {
				betaMemoryNode = new ArrayList<JoinType.BetaMapNode.BetaMemoryNode>();
			}
			return this.betaMemoryNode;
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
		 *         &lt;element name="SortVar" type="{http://www.w3.org/2001/XMLSchema}string"/>
		 *         &lt;element name="BetaMermoryID" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
		 *         &lt;element name="BetaMermoryFile" type="{http://www.w3.org/2001/XMLSchema}string"/>
		 *       &lt;/sequence>
		 *     &lt;/restriction>
		 *   &lt;/complexContent>
		 * &lt;/complexType>
		 * </pre>
		 * 
		 * 
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "sortVar", "betaMermoryID",
				"betaMermoryFile" })
		public static class BetaMemoryNode {

			// The element names BetaMermoryID and BetaMermoryFile are misspelled, and stored files
			// depend on these exact names, so they must stay unchanged.
			@XmlElement(name = "SortVar", required = true)
			protected String sortVar;
			// A primitive int, so an absent BetaMermoryID reads back as 0, the same as a real ID
			// of 0.
			@XmlElement(name = "BetaMermoryID")
			protected int betaMermoryID;
			// A file name stored as a string; it is not resolved or checked here.
			@XmlElement(name = "BetaMermoryFile", required = true)
			protected String betaMermoryFile;

			/**
			 * 获取sortVar属性的值。
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getSortVar() {
				return sortVar;
			}

			/**
			 * 设置sortVar属性的值。
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setSortVar(String value) {
				this.sortVar = value;
			}

			/**
			 * 获取betaMermoryID属性的值。
			 * 
			 */
			public int getBetaMermoryID() {
				return betaMermoryID;
			}

			/**
			 * 设置betaMermoryID属性的值。
			 * 
			 */
			public void setBetaMermoryID(int value) {
				this.betaMermoryID = value;
			}

			/**
			 * 获取betaMermoryFile属性的值。
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getBetaMermoryFile() {
				return betaMermoryFile;
			}

			/**
			 * 设置betaMermoryFile属性的值。
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setBetaMermoryFile(String value) {
				this.betaMermoryFile = value;
			}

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
	 *         &lt;element name="JoinAlphaTriple" type="{wobo.xsd/RETE}TripleType"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "joinAlphaTriple" })
	public static class JoinAlpha {

		// A single triple pattern, not a list; a second JoinAlphaTriple element has no field to go
		// into.
		@XmlElement(name = "JoinAlphaTriple", required = true)
		protected TripleType joinAlphaTriple;

		/**
		 * 获取joinAlphaTriple属性的值。
		 * 
		 * @return possible object is {@link TripleType }
		 * 
		 */
		public TripleType getJoinAlphaTriple() {
			return joinAlphaTriple;
		}

		/**
		 * 设置joinAlphaTriple属性的值。
		 * 
		 * @param value
		 *            allowed object is {@link TripleType }
		 * 
		 */
		public void setJoinAlphaTriple(TripleType value) {
			this.joinAlphaTriple = value;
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
	 *         &lt;element name="JoinVar" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "joinVar" })
	public static class JoinVars {

		// The variables are kept as strings in file order, and that order is kept on a save and
		// load round trip.
		@XmlElement(name = "JoinVar", required = true)
		protected List<String> joinVar;

		/**
		 * Gets the value of the joinVar property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the joinVar property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getJoinVar().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list {@link String
		 * }
		 * 
		 * 
		 */
		public List<String> getJoinVar() {
			// Created on first access, so a join without JoinVar elements gives an empty list, not
			// null.
			if (joinVar == null) {
				joinVar = new ArrayList<String>();
			}
			return this.joinVar;
		}

	}

}
