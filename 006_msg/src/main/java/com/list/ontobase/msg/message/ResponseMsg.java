/*
 * Response frame carrying an integer status code and an optional nested frame. It is written as
 * the code, then a presence flag, then the frame if one is present.
 */
package com.list.ontobase.msg.message;

import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public class ResponseMsg extends AbsDataFrame{
	private int code;
	private AbsDataFrame data;
	
	public ResponseMsg(){}
	public ResponseMsg(int code){
		this.code = code;
	}
	
	public ResponseMsg(int code, AbsDataFrame data){
		this.code = code;
		this.data = data;
	}
	
	/**
	 * Convenience form that wraps a plain string in a StringData frame.
	 */
	public ResponseMsg(int code, String data){
		this.code = code;
		this.data = new StringData(data);
	}
	
	
	/**
	 * Reads fields in serialize's order; a flag of 0 yields null data, and any other value reads a
	 * full class-named frame.
	 */
	public void deserialize(SocketChannel channel) throws IOException {
		this.code = ChannelUtil.readInt(channel);
		final int hasData = ChannelUtil.readInt(channel);
		if(hasData == 0){
			this.data = null;
		}
		else{
			this.data = AbsDataFrame.readChannel(channel);
		}
	}
	
	

		public void serialize(SocketChannel channel) throws IOException {
			ChannelUtil.writeInt(channel, code);
		
		if(data == null){
			ChannelUtil.writeInt(channel, 0);
		}
		else{
			ChannelUtil.writeInt(channel, 1);
			data.writeChannel(channel);
		}
	}
	
	/**
	 * Renders as [class code : n data : frame], printing null when no data is attached.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append(this.getClass().getName());
		
		sb.append(" code : ");
		sb.append(code);
		
		sb.append(" data : ");
		sb.append(data);
		
		sb.append("]");
		
		return sb.toString();
	}
	
	
	public int getCode(){
		return this.code;
	}
	
	public AbsDataFrame getData(){
		return this.data;
	}
	
	/**
	 * Empty instance used by AbsDataFrame.readChannel; its code stays 0 until deserialize sets it.
	 */
	public AbsDataFrame getInstance(){
		return new ResponseMsg();
	}
	
	
}
