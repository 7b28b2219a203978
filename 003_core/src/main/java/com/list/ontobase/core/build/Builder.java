/*
 * Receives what a TripleParser reads: parse passes each triple to add, and the builder keeps a
 * running count, prefix mappings and datatype lookup. flush pushes pending work to storage.
 */
package com.list.ontobase.core.build;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.graph.Triple;
import com.list.ontobase.core.common.CoreException;

public interface Builder {

    void init();
    
    /**
     * Return the total triple count
     */
    int getCount();
    
    void setPrefixMapping(String prefix, String uri)throws CoreException;
    
    String getPrefixMappingURI(String prefix)throws CoreException;
    
    RDFDatatype getRDFDatatypeByURI(String uri);

    /**
     * Add a triple to model store
     */
    void add(Triple triple)throws CoreException;
    
    void flush()throws CoreException;
}
