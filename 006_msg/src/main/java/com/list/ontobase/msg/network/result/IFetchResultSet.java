/*
 * Redeclares the row-reading methods of Jena's ResultSet (hasNext, next, nextSolution,
 * nextBinding) as a separate interface type.
 */
package com.list.ontobase.msg.network.result;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.sparql.engine.binding.Binding;

public interface IFetchResultSet extends ResultSet {
    
	public boolean hasNext();

    /**
     * get the next solution
     * @return QuerySolution
     */
    public QuerySolution next();

    public QuerySolution nextSolution() ;

    public Binding nextBinding() ; 
    
}
