/*
 * A SearchGraph that holds a prefix mapping, a temp directory and an EmptyTripleSearcher but
 * answers every query as empty. find returns an iterator with no elements, contains returns false,
 * size is 0, and every handler getter returns null. It has its own fields because SearchGraph's
 * fields are private. The implicit call to SearchGraph's no-argument constructor leaves those
 * inherited fields null, so getRepositoryService, getIndexService and getTextSearchService return
 * null for this type.
 */
package com.list.ontobase.core.search;

import com.hp.hpl.jena.graph.BulkUpdateHandler;
import com.hp.hpl.jena.graph.Capabilities;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.GraphEventManager;
import com.hp.hpl.jena.graph.GraphStatisticsHandler;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.TransactionHandler;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.TripleMatch;
import com.hp.hpl.jena.shared.AddDeniedException;
import com.hp.hpl.jena.shared.DeleteDeniedException;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.util.iterator.NiceIterator;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.search.sparql.larq.TextSearchService;

public class EmptySearchGraph extends SearchGraph {
	private PrefixMappingManager prefix;
	private TripleSearcher searcher;
	private String tempDir;

	public EmptySearchGraph(PrefixMappingManager prefix, RepositoryService repository, IndexService index,
			TextSearchService textSearch, String tempDir) {
		// Uses a SimpleSearchErrorHandler when no handler is given.
		this(prefix, repository, index, textSearch, tempDir, new SimpleSearchErrorHandler());
	}

	public EmptySearchGraph(PrefixMappingManager prefix, RepositoryService repository, IndexService index,
			TextSearchService textSearch, String tempDir, SearchErrorHandler handler) {
		this.prefix = prefix;
		this.tempDir = tempDir;
		// The searcher also yields nothing, so code that bypasses find through getSearcher still
		// gets no results.
		this.searcher = new EmptyTripleSearcher(repository, index, handler);
	}

	public String getTempDir() {
		return this.tempDir;
	}

	public TripleSearcher getSearcher() {
		return this.searcher;
	}

	public PrefixMapping getPrefixMapping() {
		return this.prefix;
	}

	public ExtendedIterator<Triple> find(TripleMatch m) {
		// A plain NiceIterator reports no next element, so this is an empty result.
		return new NiceIterator();
	}

	public ExtendedIterator<Triple> find(Node s, Node p, Node o) {
		return new NiceIterator();
	}

	public boolean contains(Triple t) {
		return false;
	}

	public boolean contains(Node s, Node p, Node o) {
		return false;
	}

	public int size() {
		return 0;
	}

	public boolean isEmpty() {
		// Always true, since size is fixed at 0.
		int size = size();
		if (size > 0) {
			return false;
		}
		return true;
	}

	public boolean dependsOn(Graph other) {
		return false;
	}

	public boolean isIsomorphicWith(Graph g) {
		return false;
	}

	/**
	 * Like the getters below, this returns null, so callers must not assume a handler exists.
	 */
	public BulkUpdateHandler getBulkUpdateHandler() {
		return null;
	}

	public Capabilities getCapabilities() {
		return null;
	}

	public GraphEventManager getEventManager() {
		return null;
	}

	public TransactionHandler getTransactionHandler() {
		return null;
	}

	/**
	 * Added and deleted triples are ignored.
	 */
	public void add(Triple t) throws AddDeniedException {
	}

	public void delete(Triple t) throws DeleteDeniedException {
	}

	public boolean isClosed() {
		return false;
	}

	public void close() {
	}

	public GraphStatisticsHandler getStatisticsHandler() {
		return null;
	}
}
