/*
 * Client-side iterator over a query result read from one response on a socket channel. The
 * constructor reads the header, a discarded string and a ResponseMsg; a non-zero status closes the
 * channel and throws the server's message as an IOException. The decoded rows become rs. hasNext
 * iterates rs and, once it is empty, switches to preRs if that field is set. pf.run() is called
 * after the first read and after each switch.
 */
package com.list.ontobase.msg.network.result;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.resultset.SPARQLResult;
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
import java.util.NoSuchElementException;

public class ResultSetFetch2 implements IFetchResultSet{
	public static final int FETCH_NEXT = 1; 
	public static final int FETCH_NOT_YET = 2;
	public static final int FETCH_END = 3;

	private SocketChannel channel = null;
	private ResultSet rs = null;
	private ResultSet preRs = null;

	private PreFetch pf = null;

	int fetch_status = FETCH_END;
	
	/**
	 * pf is created before restorationMsg because readMsg calls pf.run().
	 */
	public ResultSetFetch2(SocketChannel  _channel) throws IOException{
		pf = new PreFetch();
		channel = _channel;
		restorationMsg();
	}

	ResponseMsg msg = null;

	private ResultSet restorationMsg() throws IOException {
		MakePacket.takeHeader(channel);
		ChannelUtil.readString(channel);
		msg = new ResponseMsg();
		return readMsg();
	}

	ResultSetDeserializerFetch rdf = null;
	int readFSize = 0;

	private synchronized ResultSet readMsg() throws IOException {
		try {
			msg.deserialize(channel);
			ArrayData arrayResult = (ArrayData) msg.getData();
			AbsDataFrame[] arrayData = arrayResult.getValue();
			int resultLen = arrayData.length;
			SPARQLResult[] result = new SPARQLResult[resultLen];
			AbsDataFrame[] re = ((ArrayData) arrayData[0]).getValue();
			int reType = ((IntData) re[0]).getValue();
			// Status 0 means re[1] holds the result; any other status carries the error message.
			if(reType == 0){
				result[0] = ((ResultSetDataFetch) re[1]).getValue();
			} else {
				channel.close();
				throw new IOException(((StringData) re[1]).getValue());
			}
			// A null result leaves rs null, so hasNext returns false and next throws
			// NoSuchElementException.
			if(result[0] != null){
				rs = result[0].getResultSet();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			throw e1;
		}
		pf.run();
		return rs;
	}
	
	SPARQLResult[] result = null;
	boolean next = true;
	public synchronized boolean hasNext(){
		if(rs == null){
			return false;
		}
		next = rs.hasNext();
		
		if(next){
			return next;
		}else{
			next = false;
		}
		
		if(!next){
			try {
				// With no waiting result set, the end of rs ends iteration.
				if(preRs == null){
					return false;
				}
				// preRs becomes the current set and true is returned without calling
				// preRs.hasNext().
				rs = preRs;
				pf.run();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
		return next;
	}

	public QuerySolution next() {
		if(rs == null){
			throw new NoSuchElementException();
		}
		return rs.next();
	}
	
	int cnt = 0;
	public QuerySolution nextSolution() {
		return rs.nextSolution();
	}
	
	public Binding nextBinding() {
		return rs.nextBinding();
	}

	/**
	 * These metadata methods return fixed values whatever rs holds.
	 */
	public Model getResourceModel() {
		return null;
	}

	public List getResultVars() {
		return null;
	}

	public int getRowNumber() {
		return 0;
	}

	public boolean isOrdered(){
		return false;
	}
	
	public void remove(){}

	public static int getFETCH_END() {
		return FETCH_END;
	}

	public void setFetch_status(int fetch_status) {
		this.fetch_status = fetch_status;
	}
	
	/**
	 * run() has an empty body, so the calls in readMsg and hasNext change no state.
	 */
	public class PreFetch implements Runnable{
		@Override
		public synchronized void run(){
		}
	}
	
}
