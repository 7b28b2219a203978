/*
 * Defines the operations a reasoner offers over stored facts. Facts identified by NodeID are
 * added, deleted or re-derived one at a time, bulkReasoning runs a full derivation, and verify
 * returns VerifyingInfo entries for a triple. The remaining calls manage the reasoner's storage.
 */
package com.list.ontobase.core.inference;

import com.hp.hpl.jena.graph.Triple;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.rete.verify.VerifyingInfo;
import com.list.ontobase.core.repository.NodeID;

import java.util.List;

public interface Reasoner {
	
	String[] getSubFileNames();
	
	void addReasoning(NodeID fact) throws CoreException;
	
	boolean deleteReasoning(NodeID fact) throws CoreException;
	
	void bulkReasoning() throws CoreException;
	
	void updateDerivation(NodeID info, NodeID old) throws CoreException;
	
	List<VerifyingInfo> verify(Triple t) throws CoreException;
	
	void clear() throws CoreException;
	
	void flush() throws CoreException;
	
	void close() throws CoreException;

}
