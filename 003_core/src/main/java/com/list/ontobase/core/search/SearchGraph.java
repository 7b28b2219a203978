/*
 * A read-only Jena Graph over a repository and an index. find and contains take the subject,
 * predicate and object out of their argument and delegate to a TripleSearcher built from the
 * repository, the index and the error handler. size comes from the repository's fact triple count.
 * add and delete do nothing, every handler getter returns null, and dependsOn and isIsomorphicWith
 * return false.
 */
package com.list.ontobase.core.search;

import com.hp.hpl.jena.graph.BulkUpdateHandler;
import com.hp.hpl.jena.graph.Capabilities;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.GraphEventManager;
import com.hp.hpl.jena.graph.GraphStatisticsHandler;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Reifier;
import com.hp.hpl.jena.graph.TransactionHandler;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.TripleMatch;
import com.hp.hpl.jena.graph.query.QueryHandler;
import com.hp.hpl.jena.shared.AddDeniedException;
import com.hp.hpl.jena.shared.DeleteDeniedException;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.search.sparql.larq.TextSearchService;

public class SearchGraph implements Graph {
	private PrefixMappingManager prefix;
	private RepositoryService repository;
	private IndexService index;
	private TextSearchService textSearch;
	private TripleSearcher searcher;
	private String tempDir;

	/**
	 * Leaves every field null; EmptySearchGraph relies on this constructor.
	 */
	public SearchGraph() {
	}

	public SearchGraph(PrefixMappingManager prefix, RepositoryService repository, IndexService index,
			TextSearchService textSearch, String tempDir) {
		// Uses a SimpleSearchErrorHandler when no handler is given.
		this(prefix, repository, index, textSearch, tempDir, new SimpleSearchErrorHandler());
	}

	public SearchGraph(PrefixMappingManager prefix, RepositoryService repository, IndexService index,
			TextSearchService textSearch, String tempDir, SearchErrorHandler handler) {
		this.prefix = prefix;
		this.repository = repository;
		this.index = index;
		this.textSearch = textSearch;
		this.tempDir = tempDir;
		// The searcher is built once here, and all later find and contains calls go through it.
		this.searcher = new TripleSearcher(repository, index, handler);
	}

	public String getTempDir() {
		return this.tempDir;
	}

	public RepositoryService getRepositoryService() {
		return this.repository;
	}

	public IndexService getIndexService() {
		return this.index;
	}

	public TextSearchService getTextSearchService() {
		return this.textSearch;
	}

	public TripleSearcher getSearcher() {
		return this.searcher;
	}

	public PrefixMapping getPrefixMapping() {
		return this.prefix;
	}

	public ExtendedIterator<Triple> find(TripleMatch m) {
		// The match's subject, predicate and object are passed on to find as they are.
		Node s = m.getMatchSubject();
		Node p = m.getMatchPredicate();
		Node o = m.getMatchObject();
		return find(s, p, o);
	}

	public ExtendedIterator<Triple> find(Node s, Node p, Node o) {
		return this.searcher.findTriple(s, p, o);
	}

	public boolean contains(Triple t) {
		Node s = t.getSubject();
		Node p = t.getPredicate();
		Node o = t.getObject();
		return contains(s, p, o);
	}

	public boolean contains(Node s, Node p, Node o) {
		return this.searcher.containsTriple(s, p, o);
	}

	public int size() {
		// The count comes from the repository, not from counting find results.
		return this.repository.getFactTripleCount();
	}

	public boolean isEmpty() {
		// For example, a count of 0 gives true and a count of 5 gives false.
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
	 * These getters all return null, so callers must check before using a handler.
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

	public Reifier getReifier() {
		return null;
	}

	public QueryHandler queryHandler() {
		return null;
	}

	/**
	 * Added and deleted triples are ignored, so the graph's contents change only through the
	 * repository.
	 */
	public void add(Triple t) throws AddDeniedException {
	}

	public void delete(Triple t) throws DeleteDeniedException {
	}

	public boolean isClosed() {
		return false;
	}

	/**
	 * Closing releases nothing, and isClosed stays false.
	 */
	public void close() {
	}

	public GraphStatisticsHandler getStatisticsHandler() {
		return null;
	}
}
