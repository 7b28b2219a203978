/*
 * Plans triple patterns into an ordered list of join groups.
 */
package com.list.ontobase.core.search.sparql.ext.opt;

import com.list.ontobase.core.common.CoreException;

import java.util.List;

public interface Optimizer {
	public List<JoinableGroup> optimize() throws CoreException;
}
