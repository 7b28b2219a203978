package com.list.ontobase.core.inference.rete.xml.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Beta网络
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BetaType", propOrder = { "top", "join", "terminal",
		"children" })
public class BetaType {

	// Top, Join and Terminal are separate optional elements; which ones are filled should match
	// the type attribute, but nothing here checks that.
	@XmlElement(name = "Top")
	protected TopType top;
	@XmlElement(name = "Join")
	protected JoinType join;
	@XmlElement(name = "Terminal")
	protected TerminalType terminal;
	@XmlElement(name = "Children")
	protected BetaType.Children children;
	// A primitive int, so an absent level attribute reads back as 0.
	@XmlAttribute(required = true)
	protected int level;
	// The loader accepts only "top" for root entries; values for nested nodes are read by node
	// classes.
	@XmlAttribute(required = true)
	protected String type;

	/**
	 * 获取top属性的值。
	 * 
	 * @return possible object is {@link TopType }
	 * 
	 */
	public TopType getTop() {
		return top;
	}

	/**
	 * 设置top属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link TopType }
	 * 
	 */
	public void setTop(TopType value) {
		this.top = value;
	}

	/**
	 * 获取join属性的值。
	 * 
	 * @return possible object is {@link JoinType }
	 * 
	 */
	public JoinType getJoin() {
		return join;
	}

	/**
	 * 设置join属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link JoinType }
	 * 
	 */
	public void setJoin(JoinType value) {
		this.join = value;
	}

	/**
	 * 获取terminal属性的值。
	 * 
	 * @return possible object is {@link TerminalType }
	 * 
	 */
	public TerminalType getTerminal() {
		return terminal;
	}

	/**
	 * 设置terminal属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link TerminalType }
	 * 
	 */
	public void setTerminal(TerminalType value) {
		this.terminal = value;
	}

	/**
	 * 获取children属性的值。
	 * 
	 * @return possible object is {@link BetaType.Children }
	 * 
	 */
	public BetaType.Children getChildren() {
		// Null when the node has no Children element; unlike the list getters this does not create
		// one.
		return children;
	}

	/**
	 * 设置children属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link BetaType.Children }
	 * 
	 */
	public void setChildren(BetaType.Children value) {
		this.children = value;
	}

	/**
	 * 获取level属性的值。
	 * 
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * 设置level属性的值。
	 * 
	 */
	public void setLevel(int value) {
		this.level = value;
	}

	/**
	 * 获取type属性的值。
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getType() {
		return type;
	}

	/**
	 * 设置type属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setType(String value) {
		this.type = value;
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
	 *         &lt;element name="Chlid" type="{wobo.xsd/RETE}BetaType" maxOccurs="unbounded" minOccurs="0"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "chlid" })
	public static class Children {

		// The element name is spelled "Chlid", and files already written use that spelling, so
		// renaming it would stop older files from loading.
		@XmlElement(name = "Chlid")
		protected List<BetaType> chlid;

		/**
		 * Gets the value of the chlid property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the chlid property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getChlid().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link BetaType }
		 * 
		 * 
		 */
		public List<BetaType> getChlid() {
			// Created on first access so callers can add children without a null check.
			if (chlid == null) {
				chlid = new ArrayList<BetaType>();
			}
			return this.chlid;
		}

	}

}
