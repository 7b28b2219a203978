/*
 * Request frame carrying a reflector string and an optional nested frame.
 */
package com.list.ontobase.msg.message;

import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public class RequestMsg extends AbsDataFrame   {
	
	private String reflector;
	private AbsDataFrame data;
	
	public RequestMsg(){}
	
	public RequestMsg(String reflector){
		this(reflector, null);
	}
	
	public RequestMsg(String msgReflector, AbsDataFrame absMessage){
		this.reflector = msgReflector;
		this.data = absMessage;
	}
	
	/**
	 * Mirrors serialize: the reflector string, then an int flag, which is 0 for no data or 1
	 * followed by a complete class-named frame.
	 */
	public void deserialize(SocketChannel channel) throws IOException {
		this.reflector = ChannelUtil.readString(channel);
		final int hasData = ChannelUtil.readInt(channel);
		if(hasData == 0){
			this.data = null;
		}
		else{
			this.data = AbsDataFrame.readChannel(channel);
		}
	}
	
	

		/**
		 * The flag lets a null data value travel over the wire; on reading, any nonzero flag is
		 * treated as data being present.
		 */
		public void serialize(SocketChannel channel) throws IOException {
		ChannelUtil.writeString(channel, reflector);
		
		if(data == null){
			ChannelUtil.writeInt(channel, 0);
		}
		else{
			ChannelUtil.writeInt(channel, 1);
			data.writeChannel(channel);
		}
	}
	
	/**
	 * Debug text such as [class reflector : x data : y]; data prints through its own toString, or
	 * as null.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append(this.getClass().getName());
		
		sb.append(" reflector : ");
		sb.append(this.reflector);
		
		sb.append(" data : ");
		sb.append(data);
		
		sb.append("]");
		
		return sb.toString();
	}
	
	
	public String getReflector(){
		return this.reflector;
	}
	
	public AbsDataFrame getData(){
		return this.data;
	}
	
	/**
	 * Fresh empty instance that AbsDataFrame.readChannel fills by calling deserialize.
	 */
	public AbsDataFrame getInstance(){
		return new RequestMsg();
	}
	
	
}
