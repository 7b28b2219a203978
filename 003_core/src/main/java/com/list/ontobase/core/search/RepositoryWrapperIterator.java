/*
 * Turns an IndexIterator of NodeID results into Jena triples, with one result always fetched
 * ahead. A position given to the constructor as a node is used as it is. A null position is filled
 * by resolving the result's ID through the repository. Errors go to the handler instead of being
 * thrown.
 */
package com.list.ontobase.core.search;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.util.iterator.NiceIterator;
import com.list.ontobase.core.index.IndexIterator;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.repository.RepositoryService;

public class RepositoryWrapperIterator extends NiceIterator<Triple> {
	private Node s;
	private Node p;
	private Node o;
	private RepositoryService repository;
	private IndexIterator iter;
	private SearchErrorHandler handler;
	private NodeID value;

	public RepositoryWrapperIterator(Node s, Node p, Node o, RepositoryService repository, IndexIterator iter,
			SearchErrorHandler handler) {
		this.s = s;
		this.p = p;
		this.o = o;
		this.repository = repository;
		this.iter = iter;
		this.handler = handler;
		// Fetching ahead here makes hasNext correct before the first call to next.
		findNext();
	}

	/**
	 * Skips null results. An exception from the index is passed to the handler and ends the
	 * iteration, because value is left null.
	 */
	private void findNext() {
		try {
			while (this.iter.hasNext()) {
				this.value = this.iter.next();
				if (this.value != null) {
					return;
				}
			}
		} catch (Exception e) {
			this.handler.error(e);
		}
		this.value = null;
	}

	@Override
	public boolean hasNext() {
		if (this.value == null) {
			return false;
		}
		return true;
	}

	@Override
	public Triple next() {
		// The current value is taken before findNext replaces it.
		NodeID result = this.value;
		Triple t = null;
		try {
			Node sub = this.s == null ? this.repository.getNode(result.sid) : this.s;
			Node pre = this.p == null ? this.repository.getNode(result.pid) : this.p;
			Node obj = this.o == null ? this.repository.getNode(result.oid) : this.o;
			t = Triple.create(sub, pre, obj);
		} catch (Exception e) {
			// On a lookup error the handler is told and null is returned, but the iterator still
			// moves on.
			this.handler.error(e);
		}
		findNext();
		return t;
	}

	@Override
	public void close() {
		super.close();
		if (this.iter != null)
			this.iter.close();
		this.s = null;
		this.p = null;
		this.o = null;
		this.repository = null;
		this.iter = null;
		this.handler = null;
		this.value = null;
	}
}
