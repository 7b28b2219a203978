/*
 * Cost estimator that rates every triple at zero, so all triples look equally cheap.
 */
package com.list.ontobase.core.inference.rete;

import com.hp.hpl.jena.graph.Triple;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.search.CostEstimator;

public class DummyCostEstimator implements CostEstimator {
	public double getCost(Triple t) throws CoreException {
		return 0.0;
	}
}
