/*
 * Client-side view of a query response whose result-set rows arrive in batches. The constructor
 * reads the response header, a string and a ResponseMsg. A non-zero status closes the channel and
 * raises OntoException. A result set is wrapped so that callers iterate through this object:
 * hasNext drains the current batch, then writes true to the server and reads the next batch with
 * ResultSetDeserializerFetch. Results that are not result sets close the channel at once.
 */
package com.list.ontobase.msg.network.result;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.resultset.SPARQLResult;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MakePacket;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.ArrayData;
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.List;

public class ResultSetFetch implements IFetchResultSet{
	/**
	 * Wire status values shared with the serializer and deserializer: 1 batch full and server
	 * waiting, 2 a row follows, 3 end of stream.
	 */
	public static final int FETCH_NEXT = 1; 
	public static final int FETCH_NOT_YET = 2;
	public static final int FETCH_END = 3;

	private SocketChannel channel = null;
	private ResultSet resultSet = null;
	private SPARQLResult sparqlResult = null;

	// fetch 상태 값 FETCH_NEXT, FETCH_NOT_YET, FETCH_END
	int fetch_status = FETCH_END;

	/**
	 * The channel must be positioned at the start of a response header, because the whole first
	 * response is read here.
	 */
	public ResultSetFetch(SocketChannel  _channel) throws Exception{
		channel = _channel;
		restorationMsg();
	}
	
	/**
	 * Leaves channel and resultSet null; the getters that check for null then return null or 0.
	 */
	public ResultSetFetch() throws IOException{
	}
	
	public SPARQLResult getSparqlResult() {
		return sparqlResult;
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	ResponseMsg msg = null;

	private SPARQLResult restorationMsg() throws Exception {
		MakePacket.takeHeader(channel);
		// The string after the header is read and discarded.
		ChannelUtil.readString(channel);
		msg = new ResponseMsg();
		return readMsg();
	}

	ResultSetDeserializerFetch rdf = null;
	int readFSize = 0;

	private synchronized SPARQLResult readMsg()	throws OntoException {
		try {
			msg.deserialize(channel);
			ArrayData arrayResult = (ArrayData) msg.getData();
			AbsDataFrame[] arrayData = arrayResult.getValue();
			int resultLen = arrayData.length;
			SPARQLResult[] result = new SPARQLResult[resultLen];
			// Only the first response element is used: re[0] is the status and re[1] the payload
			// or the error text.
			AbsDataFrame[] re = ((ArrayData) arrayData[0]).getValue();
			int reType = ((IntData) re[0]).getValue();
			if (reType != 0) {
				channel.close();
				throw new OntoException( ( (StringData)re[1]).getValue());
			}
			result[0] = ( (ResultSetDataFetch) re[1]).getValue();

			if ( result[0] == null ){
				sparqlResult = null;
			}else if(result[0].isResultSet()){
				// The SPARQLResult wraps this object rather than the batch, so iteration goes
				// through hasNext here and crosses batch boundaries.
				sparqlResult = new SPARQLResult(this);
				resultSet = result[0].getResultSet();
			}else{
				sparqlResult = result[0];
			}
			// Only a result set reads further batches from the channel.
			if (resultSet == null) channel.close();
		} catch (IOException e1) {
			// On an I/O error the trace is printed and the error is passed on to the caller.
			e1.printStackTrace();
			throw new OntoException(e1.getMessage());
		}

		return sparqlResult;
	}

	SPARQLResult[] result = null;
	boolean next = true;
	public synchronized boolean hasNext(){
		// The current batch is checked first; the server is contacted only once it is exhausted.
		next = resultSet.hasNext();
		
		if(next){
			return next;
		}else{
			next = false;
		}
		
		if(!next){
			try {
				// The deserializer closes the channel after the last batch, so a closed channel
				// ends iteration.
				if( !channel.isConnected() ){
					return false;
				}
				// Sending true asks the server for the next batch. Once that batch has been read,
				// it is checked again for rows.
				ChannelUtil.writeBoolean(channel,true);
				rdf = new ResultSetDeserializerFetch(channel);
				resultSet = rdf.deserializeResultSet().getResultSet();
				// The recursion repeats the check on the new batch, asking again if it is empty,
				// until the deserializer closes the channel after FETCH_END.
				return hasNext();
			} catch (Exception e) {
				// Any failure while fetching ends iteration with false instead of throwing.
				next = false;
				e.printStackTrace();
			}
		}
		
			
		return next;
	}

	/**
	 * next() never fetches, so hasNext() must be called before it to move into the next batch.
	 */
	public QuerySolution next() {
		return resultSet.next();
	}

	int cnt = 0;
	public QuerySolution nextSolution() {
		return resultSet.nextSolution();
	}

	public Binding nextBinding() {
		return resultSet.nextBinding();
	}

	public Model getResourceModel() {
		if(resultSet != null)
			return resultSet.getResourceModel();
		return null;
	}

	public List getResultVars() {
		if(resultSet != null)
			return resultSet.getResultVars();
		return null;
	}

	public int getRowNumber() {
		if(resultSet != null)
			return resultSet.getRowNumber();
		return 0;
	}

	public void remove() {
		resultSet.remove();
	}

	public static int getFETCH_END() {
		return FETCH_END;
	}

	public void setFetch_status(int fetch_status) {
		this.fetch_status = fetch_status;
	}	
}
