/*
 * Client-side iterator over exported triples that arrive in batches on a socket channel. The
 * channel constructor reads a response header, a string and a ResponseMsg. Code 1 carries
 * ExportData, whose prefix map and triple list are kept; any other code closes the channel and
 * throws the server's message. next() walks the current list with searchPosition. When the batch
 * is used up, hasNext writes true and reads the next ExportData batch from the channel. The
 * no-argument constructor builds a local list filled by addTriple instead.
 */
package com.list.ontobase.msg.network.result;

import com.hp.hpl.jena.graph.Triple;
import com.list.ontobase.msg.message.MakePacket;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.message.query.ExportData;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;
import java.util.Map;

public class TripleResultSet implements ITripleResultSet{
	public static final int FETCH_NEXT = 1; 
	public static final int FETCH_NOT_YET = 2;
	public static final int FETCH_END = 3;

	private SocketChannel channel = null;

	ResponseMsg msg = null;

	// fetch 상태 값 FETCH_NEXT, FETCH_NOT_YET, FETCH_END
	int fetch_status = FETCH_END;

	private ITripleResultSet rs = null;
	boolean next = true;
	LinkedList tripleList = null;
	Map prefixData = null; 
	
	/**
	 * lastPosition counts triples added by addTriple; searchPosition is the index next() returns
	 * from.
	 */
	int lastPosition = 0;
	int	searchPosition = 0;
	
	public TripleResultSet(SocketChannel  _channel) throws IOException{
		channel = _channel;
		restorationMsg();
	}
	
	public TripleResultSet(){
		tripleList = new LinkedList();
	}
	
	public void addTriple(Triple t){
		// Inserting at lastPosition and then incrementing appends in order, so lastPosition equals
		// the list size when only addTriple fills it.
		tripleList.add(this.lastPosition++, t);
	}

	private ITripleResultSet restorationMsg() throws IOException {
		MakePacket.takeHeader(channel);
		ChannelUtil.readString(channel);
		msg = new ResponseMsg();
		return readMsg();
	}

	private synchronized ITripleResultSet readMsg() throws IOException {
		try {
			msg.deserialize(channel);
			// Only a response with code 1 carries triples; any other code carries the server's error.
			if(msg.getCode() == 1){
				ExportData ed = (ExportData)msg.getData();
				this.prefixData = ed.getPrefixMap();
				rs = ed.getTripleResultSet();
				tripleList = rs.getTripleList();
			} else {
				channel.close();
				throw new IOException(((StringData)msg.getData()).getValue());
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			throw e1;
		}
		return rs;
	}
	
	boolean isFetch = false;
	public synchronized boolean hasNext(){
		// The bound comes from the batch object rs, not from this object's own lastPosition.
		if(searchPosition < rs.getLastPosition()){
			next = true;
		}else{
			next = false;
		}
		
		if(!next){
			try {
				if( !channel.isConnected() ){
					return false;
				}
				isFetch = true;
				ChannelUtil.writeBoolean(channel,true);
				// The next batch is read straight from the channel, and true is returned before
				// its size is checked.
				rs = new ExportData(channel).getTripleResultSet();
				tripleList = rs.getTripleList();
				cursorReset();
				return true;
			} catch (Exception e) {
				// Any failure while fetching ends iteration with false.
				next = false;
			}
		}
		return next;
	}
	
	/**
	 * No bounds check is made; reading past the list end makes LinkedList.get throw
	 * IndexOutOfBoundsException.
	 */
	public Object next(){
		// Right after a fetch the cursor restarts at the first triple of the new batch.
		if(isFetch){
			isFetch = false;
			cursorReset();
			return tripleList.get(searchPosition++);
		}
		return tripleList.get(searchPosition++);
	}
	
	public void cursorReset(){
		searchPosition = 0;
	}

	public int getLastPosition() {
		return lastPosition;
	}

	public int getSearchPosition() {
		return searchPosition;
	}
	
	public LinkedList getTripleList() {
		return tripleList;
	}

	public Map getPrefixMap() {
		return prefixData;
	}	
}
