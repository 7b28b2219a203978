/*
 * Three-slot message body holding an id, a store name and a query string at fixed positions 0, 1
 * and 2.
 */
package com.list.ontobase.msg.message;

import com.list.ontobase.msg.message.primitive.LongData;
import com.list.ontobase.msg.message.primitive.StringData;

public class MessageQuery extends MessageBody {
	public MessageQuery(long id, String storeName, String query){
		super(3);
		
		set(0, new LongData(id));
		set(1, new StringData(storeName));
		set(2, new StringData(query));
	}
	
	/**
	 * Leaves the slot array unset; calling a getter before the array is filled fails on the null
	 * array.
	 */
	public MessageQuery(){}
	
	public long getId(){
		return getLong(0);
	}
	
	public String getStoreName(){
		return getString(1);
	}
	
	public String getQuery(){
		return getString(2);
	}
}
