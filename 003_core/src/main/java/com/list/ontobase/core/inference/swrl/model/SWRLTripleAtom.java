/*
 * Wraps a single Jena triple as a rule atom and prints it in a SWRL-like form. A triple whose
 * predicate is rdf:type prints as a class atom, object(subject). Any other triple prints as
 * predicate(subject, object). Each node is formatted by nodeToString.
 */
package com.list.ontobase.core.inference.swrl.model;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.vocabulary.RDF;

/**
 * 
 * The container of the predicate atoms.
 * 
 */
public class SWRLTripleAtom implements SWRLAtom {

	private Triple triple;

	public Triple getTriple() {
		return triple;
	}

	public void setTriple(Triple triple) {
		this.triple = triple;
	}

	/**
	 * Formats URIs in angle brackets, blank nodes with a _: prefix, and literals in single quotes,
	 * adding ^^ and the datatype URI when there is one.
	 */
	private String nodeToString(Node node) {
		if (node.isURI()) {
			return "<" + node.toString() + ">";
		} else if (node.isBlank()) {
			return "_:" + node.getBlankNodeLabel();
		} else if (node.isLiteral()) {
			String lit = null;
			String dtURI = node.getLiteralDatatypeURI();
			if (dtURI == null) {
				if (node.getLiteralIsXML()) {
					lit = "'" + node.getIndexingValue().toString() + "'";
				} else {
					lit = "'" + node.getIndexingValue().toString() + "'";
				}
			} else {
				lit = "'" + node.getIndexingValue().toString();
				lit = lit + "^^" + dtURI + "'";
			}
			return lit;
		}
		return node.toString();
	}

	@Override
	public String toString() {
		// The triple must be set before this is called; if it is null, reading its subject throws
		// NullPointerException.
		StringBuffer sb = new StringBuffer();
		Node s = triple.getSubject();
		Node p = triple.getPredicate();
		Node o = triple.getObject();
		// For example, subject ?x, predicate rdf:type and object <C> print as <C>(?x).
		if (p.equals(RDF.type.asNode())) {
			sb.append(nodeToString(o) + "(" + nodeToString(s) + ")");
		} else {
			sb.append(nodeToString(p) + "(" + nodeToString(s) + ", "
					+ nodeToString(o) + ")");
		}
		return sb.toString();
	}

}
