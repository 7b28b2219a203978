/*
 * Declares one operation that returns a numeric cost for a Jena triple and may fail with
 * CoreException.
 */
package com.list.ontobase.core.search;

import com.hp.hpl.jena.graph.Triple;
import com.list.ontobase.core.common.CoreException;

public abstract interface CostEstimator
{
  public abstract double getCost(Triple t)
    throws CoreException;
}
