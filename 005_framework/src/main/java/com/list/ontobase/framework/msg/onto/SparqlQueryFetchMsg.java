/*
 * Runs a SPARQL query against a service's search service and replaces the message body with the
 * outcome. The query is parsed first, then dispatched by its form to select, ask, construct or
 * describe, with or without a timeout. Every outcome becomes a one-slot body holding a two-element
 * array: a status code (0 result, 1 parse or internal syntax error, 2 processing error) and either
 * a fetchable result set or the error message.
 */
package com.list.ontobase.framework.msg.onto;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryParseException;
import com.list.ontobase.core.search.QueryException;
import com.list.ontobase.core.search.SearchService;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.primitive.ArrayData;
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.message.query.SPARQLResultImpl;
import com.list.ontobase.msg.network.result.ResultSetDataFetch;

public class SparqlQueryFetchMsg extends OntoMessage {
	public SparqlQueryFetchMsg(MessageBody body) {
		super(body);
	}
	
	public SparqlQueryFetchMsg() {
		
	}

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				// Body slots: 0 fetch size, 1 timeout, 2 service name, 3 query text;
				// SparqlQueryFutureFetchMsg passes its body through with this layout.
				int fetchsize = body.getInt(0);
				long timeout = body.getLong(1);
				String serviceName = body.getString(2);
				String queryStr = body.getString(3);
				
				Service service = StoreServiceManager.getInstance().getServices().get(serviceName);
		    	SearchService search = service.getSearchService();
		    	// Sets the search service's reader to the one getIndexReader returns, before the
		    	// query runs.
		    	search.setReader(search.getIndexReader());
		    	
		    	Log logger = service.getLogInstance();
		    	
		    	// Query logging is switched by this local flag, which is false here, so the start
		    	// and finish lines are not written.
		    	boolean printQuery = false;
		    	long start = System.currentTimeMillis();
		    	
		    	if(printQuery)
		    		logger.info("Query start ("+serviceName+") : "+queryStr);
		    	
		    	Query query = null;
		    	SPARQLResultImpl result;
		    	try {
		    		query	 = SearchService.makeQuery(queryStr);
		    		result = null;
		    	} catch(QueryParseException e) {
		    		logger.waring("Query("+serviceName+") : SPARQL Syntax Error "+e.getMessage()+"\n"+queryStr);
		    		// A syntax error replies with code 1; any other failure while parsing also
		    		// gets code 1.
		    		setParseErrorBody(e.getMessage());
		    		return;
		    	} catch(Exception e) {
		    		logger.log(e);
		    		setParseErrorBody(e.getMessage());
		    		return;
		    	}
		    	
		    	try {
			    	// Example: a timeout of 3000 uses the timed calls; 0 or a negative value runs
			    	// the query without a limit.
			    	if(timeout > 0) { // 설정된 타임아웃 사용
				    	if(query.isSelectType()) {
				    		result = new SPARQLResultImpl(search.select(query, timeout));
				    	} else if(query.isAskType()) {
				    		result = new SPARQLResultImpl(search.ask(query, timeout));
				    	} else if(query.isConstructType()) {
				    		result = new SPARQLResultImpl(search.construct(query, timeout));
				    	} else if(query.isDescribeType()) {
				    		result = new SPARQLResultImpl(search.describe(query, timeout));
				    	}
		    		} else { // <= 0 타임아웃 사용안함
				    	// A query of none of the four forms leaves result null, which is then
				    	// passed to the success body.
				    	if(query.isSelectType()) {
				    		result = new SPARQLResultImpl(search.select(query));
				    	} else if(query.isAskType()) {
				    		result = new SPARQLResultImpl(search.ask(query));
				    	} else if(query.isConstructType()) {
				    		result = new SPARQLResultImpl(search.construct(query));
				    	} else if(query.isDescribeType()) {
				    		result = new SPARQLResultImpl(search.describe(query));
				    	}	    		
		    		}
		    	} catch(QueryException e) {
		    		logger.waring("Query("+serviceName+") : Internal Syntax Error: "+e.getMessage());
		    		setParseErrorBody(e.getMessage());
		    		return;
		    	} catch(Exception e) {
		    		logger.waring("Query("+serviceName+") : Query Process Error: ");
		    		logger.log(e);
		    		setErrorBody(e.getMessage());
		    		return;
		    	}
		    	
		    	if(printQuery) {
		    		long time = System.currentTimeMillis() - start;
		    		logger.info("Query finish ("+serviceName+") : "+(((float)time)/1000.0)+" seconds\n");
		    	}
		    	
		    	setSuccessBody(fetchsize, result);
			}

			private void setSuccessBody(int fetchSize, SPARQLResultImpl result) {						
				AbsDataFrame[] data = new AbsDataFrame[2];	
				data[0] = new IntData(0);
				// Code 0 pairs with the result wrapped together with the client's fetch size.
				data[1] = new ResultSetDataFetch(fetchSize, result);
				body = new MessageBody(1);
				body.set(0, new ArrayData(data));
			}
			
			private void setParseErrorBody(String msg) {						
				AbsDataFrame[] data = new AbsDataFrame[2];	
				data[0] = new IntData(1);
				data[1] = new StringData(msg);
				body = new MessageBody(1);
				body.set(0, new ArrayData(data));
			}
			
			private void setErrorBody(String msg) {						
				AbsDataFrame[] data = new AbsDataFrame[2];	
				data[0] = new IntData(2);
				data[1] = new StringData(msg);
				body = new MessageBody(1);
				body.set(0, new ArrayData(data));
				
				setBody(body);
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new SparqlQueryFetchMsg();
	}
}
