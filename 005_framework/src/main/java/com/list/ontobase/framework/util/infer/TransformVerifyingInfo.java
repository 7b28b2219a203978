/*
 * Converts a reasoner's verification record into its message form. When repeat is set, it
 * recursively expands each inferred triple into its own verification trees. Each statement's
 * triple is rebuilt from subject, predicate and object, and the reasoner is asked again for every
 * inferred triple.
 */
package com.list.ontobase.framework.util.infer;

import com.hp.hpl.jena.graph.Triple;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.Reasoner;
import com.list.ontobase.core.inference.rete.verify.VerifyingInfo;
import com.list.ontobase.core.inference.rete.verify.VerifyingStatement;
import com.list.ontobase.msg.inference.rete.verify.VerifyingInfoM;
import com.list.ontobase.msg.inference.rete.verify.VerifyingStatementM;

import java.util.ArrayList;
import java.util.List;

public class TransformVerifyingInfo {
	
	public static VerifyingInfoM transformFrom(VerifyingInfo v, boolean repeat, Reasoner reasoner) throws CoreException {
		VerifyingInfoM result = new VerifyingInfoM();
		// A null input yields an empty message object rather than null.
		if(v == null) return result;
		
		result.setRule(v.getRule());
		
		List<VerifyingStatementM> targetListM = new ArrayList<VerifyingStatementM>();
		VerifyingStatementM target = null;
		
		for(VerifyingStatement vs: v.getStatements()) {
			target = new VerifyingStatementM();
			
			Triple t = vs.getTriple();
			target.setInferred(vs.isInferred());
			target.setTriple(Triple.create(t.getSubject(), t.getPredicate(), t.getObject()));
			
			List<VerifyingInfoM> vimList = null;
			// Asserted triples, and every triple when repeat is false, keep a null sub-list rather
			// than an empty one.
			if(target.isInferred() && repeat) {
				vimList = new ArrayList<VerifyingInfoM>();
				List<VerifyingInfo> viInfosList = reasoner.verify(target.getTriple());
					
				// The recursion stops along a branch once verify returns an empty list or
				// statements that are not inferred.
				for(VerifyingInfo vi: viInfosList) {
					vimList.add(
							TransformVerifyingInfo.transformFrom(vi, repeat, reasoner)
					);
				}
					
			}
			target.setVerifyingInfoMList(vimList);
					
			targetListM.add(target);
		}
		
		result.setStatements(targetListM);
		
		return result;
	}
}
