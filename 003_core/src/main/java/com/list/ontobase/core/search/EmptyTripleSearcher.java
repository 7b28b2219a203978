/*
 * A TripleSearcher that matches nothing: ID lookups return an IndexEmptyIterator, triple lookups
 * return an empty NiceIterator, containsTriple is false, node lookups give null or 0, and the cost
 * is 0.0.
 */
package com.list.ontobase.core.search;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.util.iterator.NiceIterator;
import com.list.ontobase.core.index.IndexIterator;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.index.iter.IndexEmptyIterator;
import com.list.ontobase.core.repository.RepositoryService;

public class EmptyTripleSearcher extends TripleSearcher {
	/**
	 * None of the arguments are stored.
	 */
	public EmptyTripleSearcher(RepositoryService repository, IndexService index, SearchErrorHandler handler) {
	}

	public SearchErrorHandler getErrorHandler() {
		return this.handler;
	}

	public IndexIterator findID(Node s, Node p, Node o) {
		// Delegates with sort type 0.
		return findID(s, p, o, 0);
	}

	public IndexIterator findID(int sid, int pid, int oid, int sortType) {
		return new IndexEmptyIterator();
	}

	public IndexIterator findID(Node s, Node p, Node o, int sortType) {
		return new IndexEmptyIterator();
	}

	public Node findNode(int nodeID) {
		return null;
	}

	public int findNodeID(Node node) {
		// Returns 0 for every node.
		return 0;
	}

	public ExtendedIterator<Triple> findTriple(Node s, Node p, Node o) {
		return new NiceIterator();
	}

	public boolean containsTriple(Node s, Node p, Node o) {
		return false;
	}

	public double getCost(Triple t) {
		return 0.0D;
	}
}
