/*
 * Runs a SPARQL fetch synchronously and puts its reply body into a shared blocking map under the
 * request ID taken from body slot 4.
 */
package com.list.ontobase.framework.msg.onto;

import com.list.ontobase.common.util.ValueBlockingMap;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.service.dispatcher.FutureMapResult;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.primitive.LongData;

public class SparqlQueryFutureFetchMsg extends OntoMessage {

	public SparqlQueryFutureFetchMsg(MessageBody body) {
		super(body);
	}
	
	public SparqlQueryFutureFetchMsg() {
		
	}

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				// The ID is read before the body is replaced by the query's reply; slots 0 to 3
				// pass unchanged to SparqlQueryFetchMsg.
				LongData id = (LongData)body.get(4);
				
				SparqlQueryFetchMsg msg = new SparqlQueryFetchMsg(body);				
				MessageExecution run = msg.getRunnable();				
				run.execute();
				
				body = msg.getBody();
				
				ValueBlockingMap<Long, AbsDataFrame> future = FutureMapResult.getInstance().getBlockingMap();
				future.put(id.getValue(), body);
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new SparqlQueryFutureFetchMsg();
	}

}
