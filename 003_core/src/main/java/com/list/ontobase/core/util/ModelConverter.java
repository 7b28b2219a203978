package com.list.ontobase.core.util;

import com.hp.hpl.jena.rdf.model.Model;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.search.SearchService;

/**
 * Fills a model with the schema of a store, read through its search service: the concepts
 * (classes), roles (object properties) and attributes (datatype properties).
 */
public class ModelConverter {

	private SearchService search;

	public ModelConverter(SearchService search) {
		this.search = search;
	}

	public void addConcept(Model model) throws CoreException {
		add(model, "owl:Class", "rdfs:subClassOf");
	}

	public void addRole(Model model) throws CoreException {
		add(model, "owl:ObjectProperty", "rdfs:subPropertyOf", "rdfs:domain", "rdfs:range", "owl:inverseOf");
	}

	public void addAttribute(Model model) throws CoreException {
		add(model, "owl:DatatypeProperty", "rdfs:subPropertyOf", "rdfs:domain", "rdfs:range");
	}

	/**
	 * Adds each named resource of the type, with its values of each of the predicates.
	 */
	private void add(Model model, String type, String... predicates) throws CoreException {
		// One query per predicate. Every query repeats the type triple, and the model, being a
		// set, keeps each statement once.
		for (String predicate : predicates) {
			// The type triple is built even when OPTIONAL finds no value, so a resource without
			// the predicate still lands in the model. FILTER isIRI drops blank nodes.
			model.add(search.construct("CONSTRUCT { ?x a " + type + " . ?x " + predicate + " ?v } WHERE { ?x a " + type
					+ " FILTER isIRI(?x) OPTIONAL { ?x " + predicate + " ?v } }"));
		}
	}
}
