/*
 * Sends SPARQL queries to a server over a connection opened once in the constructor. If opening
 * the connection throws IOException, the error is only printed and the connection stays null, so
 * the failure shows up only when execute is called. The execute method builds a query message for
 * the service, applies the current fetch size and timeout, runs it, and releases the connection in
 * its finally block.
 */
package com.list.ontobase.client.query;

import com.hp.hpl.jena.sparql.resultset.SPARQLResult;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.network.result.Connection;
import com.list.ontobase.msg.network.result.CreateChannel;
import com.list.ontobase.msg.network.result.IMessage;

import java.io.IOException;

public class SparqlQuery {
	private Connection connection = null;
	private String serviceName;
	private int fetchSize = 100000;
	/**
	 * The value -1 is passed unchanged to each message unless the five-argument constructor sets
	 * another value.
	 */
	private long timeout = -1;
	
	public SparqlQuery(String ip, int port, String serviceName){
		
		try {
			connection = CreateChannel.getConnection(ip, port);
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.serviceName = serviceName;
	}
	
	public SparqlQuery(String ip, int port, String serviceName, int fetchSize) throws OntoException{
		
		try {
			connection = CreateChannel.getConnection(ip, port);
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.serviceName = serviceName;
		this.fetchSize = fetchSize;
	}
	
	public SparqlQuery(String ip, int port, String serviceName, int fetchSize, long timeout) throws OntoException{
		
		try {
			connection = CreateChannel.getConnection(ip, port);
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.serviceName = serviceName;
		this.fetchSize = fetchSize;
		this.timeout = timeout;
	}
	
	public SPARQLResult execute(String query) throws OntoException{
		SPARQLResult result = null;
		
		try {			
			// This check covers a constructor whose connection attempt failed.
			if(connection == null){
				throw new OntoException("Cannot connect the server. Please check the server.");
			}
			
			IMessage message = connection.createQueryMessage(serviceName, query);
			message.setFetchSize(fetchSize);
			message.setTimeout(timeout);
			
			result = message.executeQuery();
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new OntoException(e);
		} finally{
			// the connection is released after every query
			if(connection != null) connection.release();
		}
		return result;
	}

	public int getFetchSize() {
		return fetchSize;
	}

	/**
	 * The new value is used from the next execute, because the field is read when each message is
	 * built.
	 */
	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}	
}
