/*
 * Holds one triple and a flag that says whether the triple was inferred. It is a plain mutable
 * pair with getters and setters and does no checks.
 */
package com.list.ontobase.core.inference.rete.verify;

import com.hp.hpl.jena.graph.Triple;

/**
 * 验证步骤的陈述
 * 
 *
 */
public class VerifyingStatement {
	/**
	 * 是否为推理得出的陈述
	 */
	private boolean inferred;

	/**
	 * 三元组
	 */
	private Triple triple;
	
	public boolean isInferred() {
		return inferred;
	}

	public void setInferred(boolean inferred) {
		this.inferred = inferred;
	}

	public Triple getTriple() {
		return triple;
	}

	public void setTriple(Triple triple) {
		this.triple = triple;
	}

}
