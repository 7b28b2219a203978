/*
 * Mutable holder pairing a Jena triple with a flag for whether it was inferred and a list of
 * verifying information.
 */
package com.list.ontobase.msg.inference.rete.verify;

import com.hp.hpl.jena.graph.Triple;

import java.util.List;

public class VerifyingStatementM {
	private boolean inferred;
	private Triple triple;
	
	/**
	 * Raw List with no declared element type; the setter stores the given reference and the getter
	 * returns that same reference.
	 */
	private List verifyingInfoMList;

	public List getVerifyingInfoMList() {
		return verifyingInfoMList;
	}

	public void setVerifyingInfoMList(List verifyingInfoMList) {
		this.verifyingInfoMList = verifyingInfoMList;
	}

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
