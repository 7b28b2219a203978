/*
 * Wraps an already computed result set, model or boolean in a SPARQLResult through the inherited
 * set method; the no-argument constructor leaves it unset.
 */
package com.list.ontobase.msg.message.query;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.resultset.SPARQLResult;

/**
 * 各種結果を設定して生成できるSPARQLResult
 * 
 *
 */
public class SPARQLResultImpl extends SPARQLResult {

	public SPARQLResultImpl(){
	}
	
	public SPARQLResultImpl(ResultSet result){
		set(result);
	}
	
	public SPARQLResultImpl(Model result){
		set(result);
	}
	
	public SPARQLResultImpl(boolean result){
		set(result);
	}
}
