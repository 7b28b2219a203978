/*
 * Describes a named store that groups the prefix mappings, datatype manager, repository, index,
 * reasoner and text search service. Its clear, flush and close methods act on the store as a
 * whole, so callers need not reach each part on their own.
 */
package com.list.ontobase.core.service;

import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.inference.Reasoner;
import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.search.sparql.larq.TextSearchService;

public interface Store
{
	public String getName();

	public PrefixMappingManager getPrefixMapping();

	public DatatypeManager getDatatypeManager();

	public RepositoryService getRepository();

	public IndexService getIndex();

	public Reasoner getReasoner();

	public TextSearchService getTextSearch();

	public void clear() throws CoreException;

	public void flush() throws CoreException;

	public void close() throws CoreException;
}
