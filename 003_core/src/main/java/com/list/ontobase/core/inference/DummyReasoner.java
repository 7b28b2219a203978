/*
 * Implements Reasoner as a no-op. Every update, flush, clear and close call returns without doing
 * anything, getSubFileNames gives an empty array, and deleteReasoning always reports false.
 */
package com.list.ontobase.core.inference;

import com.hp.hpl.jena.graph.Triple;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.rete.verify.VerifyingInfo;
import com.list.ontobase.core.repository.NodeID;

import java.util.List;

public class DummyReasoner implements Reasoner {

	public String[] getSubFileNames() {
		return new String[0];
	}

	public void addReasoning(NodeID fact) throws CoreException {
	}

	public boolean deleteReasoning(NodeID fact) throws CoreException {
		return false;
	}

	public void bulkReasoning() throws CoreException {
	}

	public void updateDerivation(NodeID info, NodeID old) throws CoreException {
	}

	public List<VerifyingInfo> verify(Triple t) throws CoreException {
		// Returns null rather than an empty list, so callers must check for null before iterating.
		return null;
	}

	public void clear() throws CoreException {
	}

	public void flush() throws CoreException {
	}

	public void close() throws CoreException {
	}

}
