/*
 * Adapts a SearchGraphManager to Jena's DatasetGraph for lookups only. Graph membership, the
 * default graph, graph listing and size are delegated to the manager. Every quad query returns
 * false or null, every mutation does nothing, and getLock and getContext return null.
 */
package com.list.ontobase.core.search;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.shared.Lock;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.util.Context;

import java.util.Iterator;

public class DatasetGraphImpl implements DatasetGraph {
	private SearchGraphManager map;

	public DatasetGraphImpl(SearchGraphManager map) {
		this.map = map;
	}

	public boolean containsGraph(Node graphNode) {
		// URI nodes are looked up by URI and other nodes by name, lowercased in both cases.
		String name = graphNode.isURI() ? graphNode.getURI() : graphNode.getName();
		return this.map.contains(name.toLowerCase());
	}

	public Graph getDefaultGraph() {
		return this.map.getDefault();
	}

	public Graph getGraph(Node graphNode) {
		// Unlike containsGraph, the node is passed to the manager as it is.
		return this.map.get(graphNode);
	}

	public Iterator<Node> listGraphNodes() {
		return this.map.lists();
	}

	public long size() {
		return this.map.size();
	}

	public Lock getLock() {
		return null;
	}

	public void close() {
	}

	public void add(Quad quad) {
	}

	public void addGraph(Node graphNode, Graph graph) {
	}

	public boolean contains(Quad quad) {
		return false;
	}

	public boolean contains(Node g, Node s, Node p, Node o) {
		return false;
	}

	public void delete(Quad quad) {
	}

	public void deleteAny(Node g, Node s, Node p, Node o) {
	}

	public Iterator<Quad> find() {
		return null;
	}

	public Iterator<Quad> find(Quad quad) {
		return null;
	}

	public Iterator<Quad> find(Node g, Node s, Node p, Node o) {
		return null;
	}

	public Iterator<Quad> findNG(Node g, Node s, Node p, Node o) {
		return null;
	}

	public Context getContext() {
		return null;
	}

	public boolean isEmpty() {
		return false;
	}

	public void removeGraph(Node graphNode) {
	}

	public void setDefaultGraph(Graph graph) {
	}
}
