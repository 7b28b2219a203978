/*
 * Puts the supplied services together into a Store and builds one search service over them. The
 * constructor takes the prefix and datatype managers from the repository, then registers a single
 * search graph as the default under a URI made from the store name. clear, flush and close pass
 * each call on to the parts in a fixed order.
 */
package com.list.ontobase.core.service;

import com.hp.hpl.jena.graph.Node;
import com.list.ontobase.common.util.FileUtil;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.inference.Reasoner;
import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.search.SearchGraph;
import com.list.ontobase.core.search.SearchGraphManager;
import com.list.ontobase.core.search.SearchService;
import com.list.ontobase.core.search.sparql.larq.TextSearchService;

public class StoreImpl implements Store
{
	private String name;

	private PrefixMappingManager prefix;

	private DatatypeManager dm;

	private RepositoryService repository;

	private IndexService index;

	private Reasoner reasoner;

	private TextSearchService textSearch;
	
	private SearchService search;

	public StoreImpl(String dir, String name, RepositoryService repository,
			IndexService index, Reasoner reasoner, TextSearchService textSearch, String tempDir)
	{
		this.name = name;
		this.repository = repository;

		// The prefix and datatype managers are not constructor arguments; they are whatever the
		// repository returns.
		prefix = repository.getPrefixMappingManager();
		this.dm = repository.getDatatypeManager();
		this.index = index;
		this.reasoner = reasoner;
		this.textSearch = textSearch;
		
		SearchGraphManager sgm = new SearchGraphManager();
		// The lower-cased name becomes the graph URI; for example, the name "Books" gives the node
		// for "books".
		Node n = Node.createURI(name.toLowerCase());
		sgm.setDefault(n);
		
		// The temp directory is created before its path is given to the SearchGraph.
		FileUtil.mkdirs(tempDir);
		sgm.put(n, new SearchGraph(prefix, repository, index, textSearch, tempDir));
		this.search = new SearchService(sgm);
	}

	@Override
	public String getName()
	{
		return name;
	}

	/**
	 * @return the prefix
	 */
	public PrefixMappingManager getPrefixMapping()
	{
		return prefix;
	}

	/**
	 * @return the dm
	 */
	public DatatypeManager getDatatypeManager()
	{
		return dm;
	}

	@Override
	public RepositoryService getRepository()
	{
		return repository;
	}

	@Override
	public IndexService getIndex()
	{
		return index;
	}

	@Override
	public Reasoner getReasoner()
	{
		return reasoner;
	}

	@Override
	public TextSearchService getTextSearch()
	{
		return textSearch;
	}

	public void clear() throws CoreException
	{
		// Parts are cleared in this order. A CoreException from one part skips the rest.
		prefix.clear();
		index.clear();
		repository.clear();
		reasoner.clear();
		textSearch.clear();
	}

	public void flush() throws CoreException
	{
		// The reasoner is not flushed here, though clear and close do reach it.
		prefix.flush();
		index.flush();
		repository.flush();
		textSearch.flush();
	}

	public void close() throws CoreException
	{
		// If an earlier part throws, the later parts stay open. TextSearchService.close prints its
		// own errors instead of throwing.
		prefix.close();
		index.close();
		repository.close();
		reasoner.close();
		textSearch.close();
	}

	/**
	 * Not part of Store. Returns the same SearchService built in the constructor on every call.
	 */
	public SearchService getSearchService()
	{
		return search;
	}

}
