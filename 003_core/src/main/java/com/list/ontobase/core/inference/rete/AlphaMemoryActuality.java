/*
 * An alpha memory backed by an IndexService. Its methods wrap this pattern triple and the index in
 * different Rete iterators: a bind-join for one incoming binding, a bulk scan, or a join driven by
 * another iterator's rows. It also holds its own beta node link.
 */
package com.list.ontobase.core.inference.rete;

import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.core.Var;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.inference.rete.iter.ReteTripleBindJoinIterator;
import com.list.ontobase.core.inference.rete.iter.ReteTripleIterator;
import com.list.ontobase.core.inference.rete.iter.ReteTripleReplaceJoinIterator;

public class AlphaMemoryActuality extends AlphaMemory {

	private IndexService index;
	private BetaNode beta;
	
	public AlphaMemoryActuality(IndexService index, Triple t) {
		super(t);
		this.index = index;
	}
	
	public BetaNode getBetaNode() {
		return beta;
	}
	
	public void setBetaNode(BetaNode beta) {
		this.beta = beta;
	}

	/**
	 * Passing null for the beta join variable gives a join on the binding alone. The overload
	 * below supplies a specific variable instead.
	 */
	public ReteQueryIterator joinIterator(ReteBinding bind) throws CoreException {
		return new ReteTripleBindJoinIterator(index, t, bind, null);
	}

	public ReteQueryIterator joinIterator(ReteBinding bind, Var betaJoin) throws CoreException {
		return new ReteTripleBindJoinIterator(index, t, bind, betaJoin);
	}

	/**
	 * includeInf is handed to the iterator unchanged and controls whether inferred triples take
	 * part in the scan.
	 */
	public ReteQueryIterator getBulkIterator(Var join, boolean includeInf) throws CoreException {
		return new ReteTripleIterator(index, join, t, includeInf);
	}
	
	/**
	 * Wraps an existing iterator and matches this pattern against the index for each of its
	 * results.
	 */
	public ReteQueryIterator getReplaceJoinIterator(ReteQueryIterator iter, boolean includeInf) throws CoreException {
		return new ReteTripleReplaceJoinIterator(iter, index, t, includeInf);
	}
	
}
