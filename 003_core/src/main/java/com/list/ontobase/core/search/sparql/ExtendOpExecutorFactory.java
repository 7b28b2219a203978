/*
 * Gives ARQ a new ExtendOpExecutor for each execution context it asks for, each one with its own
 * sort stack.
 */
package com.list.ontobase.core.search.sparql;

import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.main.OpExecutor;
import com.hp.hpl.jena.sparql.engine.main.OpExecutorFactory;

public class ExtendOpExecutorFactory implements OpExecutorFactory {

	@Override
	public OpExecutor create(ExecutionContext execCxt) {
		return new ExtendOpExecutor(execCxt);
	}

}
