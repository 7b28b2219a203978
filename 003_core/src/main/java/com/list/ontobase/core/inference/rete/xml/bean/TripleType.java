package com.list.ontobase.core.inference.rete.xml.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 三元组
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TripleType", propOrder = { "tripleSubject",
		"triplePredicate", "tripleObject" })
public class TripleType {

	// Subject, predicate and object always come in this order; each holds a Type and a Node
	// string.
	@XmlElement(name = "TripleSubject", required = true)
	protected TripleType.TripleSubject tripleSubject;
	@XmlElement(name = "TriplePredicate", required = true)
	protected TripleType.TriplePredicate triplePredicate;
	@XmlElement(name = "TripleObject", required = true)
	protected TripleType.TripleObject tripleObject;

	/**
	 * 获取tripleSubject属性的值。
	 * 
	 * @return possible object is {@link TripleType.TripleSubject }
	 * 
	 */
	public TripleType.TripleSubject getTripleSubject() {
		return tripleSubject;
	}

	/**
	 * 设置tripleSubject属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link TripleType.TripleSubject }
	 * 
	 */
	public void setTripleSubject(TripleType.TripleSubject value) {
		this.tripleSubject = value;
	}

	/**
	 * 获取triplePredicate属性的值。
	 * 
	 * @return possible object is {@link TripleType.TriplePredicate }
	 * 
	 */
	public TripleType.TriplePredicate getTriplePredicate() {
		return triplePredicate;
	}

	/**
	 * 设置triplePredicate属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link TripleType.TriplePredicate }
	 * 
	 */
	public void setTriplePredicate(TripleType.TriplePredicate value) {
		this.triplePredicate = value;
	}

	/**
	 * 获取tripleObject属性的值。
	 * 
	 * @return possible object is {@link TripleType.TripleObject }
	 * 
	 */
	public TripleType.TripleObject getTripleObject() {
		return tripleObject;
	}

	/**
	 * 设置tripleObject属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link TripleType.TripleObject }
	 * 
	 */
	public void setTripleObject(TripleType.TripleObject value) {
		this.tripleObject = value;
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
	 *         &lt;element name="Type" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *         &lt;element name="Node" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "type", "node" })
	public static class TripleObject {

		// Type and Node are plain strings; what values are allowed is left to the code that reads
		// them.
		@XmlElement(name = "Type", required = true)
		protected String type;
		@XmlElement(name = "Node", required = true)
		protected String node;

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
		 * 获取node属性的值。
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getNode() {
			return node;
		}

		/**
		 * 设置node属性的值。
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setNode(String value) {
			this.node = value;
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
	 *         &lt;element name="Type" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *         &lt;element name="Node" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "type", "node" })
	public static class TriplePredicate {

		// Same shape as the subject and object classes; the three stay separate classes only
		// because each was declared as its own anonymous type.
		@XmlElement(name = "Type", required = true)
		protected String type;
		@XmlElement(name = "Node", required = true)
		protected String node;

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
		 * 获取node属性的值。
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getNode() {
			return node;
		}

		/**
		 * 设置node属性的值。
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setNode(String value) {
			this.node = value;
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
	 *         &lt;element name="Type" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *         &lt;element name="Node" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "type", "node" })
	public static class TripleSubject {

		// Both fields are marked required, but they can still be null after unmarshalling without
		// schema validation.
		@XmlElement(name = "Type", required = true)
		protected String type;
		@XmlElement(name = "Node", required = true)
		protected String node;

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
		 * 获取node属性的值。
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getNode() {
			return node;
		}

		/**
		 * 设置node属性的值。
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setNode(String value) {
			this.node = value;
		}

	}

}
