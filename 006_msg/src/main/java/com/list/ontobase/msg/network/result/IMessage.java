/*
 * Describes a prepared request: callers set fetch size and timeout, then either run a SPARQL query
 * or request a triple result set, optionally for a given data type.
 */
package com.list.ontobase.msg.network.result;

import com.hp.hpl.jena.sparql.resultset.SPARQLResult;

import java.io.IOException;

public interface IMessage {

	public SPARQLResult executeQuery() throws Exception;
	
	public ITripleResultSet executeGetTriples() throws IOException;
	
	/**
	 * 데이터 타입을 지정하여 트리플 결과를 요청한다.
	 * 
	 * @param dataType 요청할 데이터 타입
	 */
	public ITripleResultSet executeGetTriples(int dataType) throws IOException;
	
    public void setFetchSize(int _size);
    
    public int getFetchSize() ;

    public long getTimeout();
    
    public void setTimeout(long timeout);
    
    public Connection getConnector();
	
}
