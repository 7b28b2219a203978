package com.list.ontobase.core.inference.rete.xml.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 根节点
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TopType", propOrder = { "topVars", "topAlpha" })
public class TopType {

	// The top node keeps its variables and a single alpha triple pattern.
	@XmlElement(name = "TopVars", required = true)
	protected TopType.TopVars topVars;
	@XmlElement(name = "TopAlpha", required = true)
	protected TopType.TopAlpha topAlpha;

	/**
	 * 获取topVars属性的值。
	 * 
	 * @return possible object is {@link TopType.TopVars }
	 * 
	 */
	public TopType.TopVars getTopVars() {
		return topVars;
	}

	/**
	 * 设置topVars属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link TopType.TopVars }
	 * 
	 */
	public void setTopVars(TopType.TopVars value) {
		this.topVars = value;
	}

	/**
	 * 获取topAlpha属性的值。
	 * 
	 * @return possible object is {@link TopType.TopAlpha }
	 * 
	 */
	public TopType.TopAlpha getTopAlpha() {
		return topAlpha;
	}

	/**
	 * 设置topAlpha属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link TopType.TopAlpha }
	 * 
	 */
	public void setTopAlpha(TopType.TopAlpha value) {
		this.topAlpha = value;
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
	 *         &lt;element name="TopAlphaTriple" type="{wobo.xsd/RETE}TripleType"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "topAlphaTriple" })
	public static class TopAlpha {

		// One triple pattern per top node; there is no list form.
		@XmlElement(name = "TopAlphaTriple", required = true)
		protected TripleType topAlphaTriple;

		/**
		 * 获取topAlphaTriple属性的值。
		 * 
		 * @return possible object is {@link TripleType }
		 * 
		 */
		public TripleType getTopAlphaTriple() {
			return topAlphaTriple;
		}

		/**
		 * 设置topAlphaTriple属性的值。
		 * 
		 * @param value
		 *            allowed object is {@link TripleType }
		 * 
		 */
		public void setTopAlphaTriple(TripleType value) {
			this.topAlphaTriple = value;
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
	 *         &lt;element name="TopVar" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "topVar" })
	public static class TopVars {

		// The variable names are written in list order.
		@XmlElement(name = "TopVar", required = true)
		protected List<String> topVar;

		/**
		 * Gets the value of the topVar property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the topVar property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getTopVar().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list {@link String
		 * }
		 * 
		 * 
		 */
		public List<String> getTopVar() {
			// Created on first access so the list can be filled in place.
			if (topVar == null) {
				topVar = new ArrayList<String>();
			}
			return this.topVar;
		}

	}

}
