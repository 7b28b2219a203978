/*
 * Base of the wire message format. A frame is written as its runtime class name followed by
 * whatever its serialize writes. It is read back by loading that class, creating an instance
 * reflectively, asking it for getInstance and letting that object deserialize the rest. Subclasses
 * need a no-argument constructor reachable by Class.newInstance, and serialize and deserialize
 * must mirror each other field for field.
 */
package com.list.ontobase.msg.message;

import com.hp.hpl.jena.query.QueryCancelledException;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public abstract class AbsDataFrame  {
	

	public AbsDataFrame() {
	}
	
	public void writeChannel(SocketChannel socketChannel) throws IOException{
		String className = this.getClass().getName();
		
		ChannelUtil.writeString(socketChannel, className);
		serialize(socketChannel);
	}
	
	public static final AbsDataFrame readChannel(SocketChannel channel) throws IOException{
		final String reflector = ChannelUtil.readString(channel);
		
		AbsDataFrame abs = null;
		AbsDataFrame msg = null;
		try{
			if(reflector == null)
				throw new IOException("[" + reflector + "] 잘못된 reflector값을 받았습니다. " + channel);
			
			// Loads the class without initializing it, through this class's loader, and rejects
			// any class that is not a frame subtype before instantiating it.
			Class clazz = Class.forName(reflector, false, AbsDataFrame.class.getClassLoader());
			if(!AbsDataFrame.class.isAssignableFrom(clazz))
				throw new IOException("[" + reflector + "] 잘못된 reflector값을 받았습니다. " + channel);
			
			Object instance = clazz.newInstance();
			
			abs = (AbsDataFrame)instance;
			
			
			// The reflectively built object serves only as a factory; getInstance supplies the
			// object that actually receives the data.
			msg = abs.getInstance();
			msg.deserialize(channel);
		}catch(ClassNotFoundException e){
			// Reflection failures are rethrown as IOException carrying only the message, so
			// callers deal with a single exception type.
			throw new IOException(e.getMessage());
		}catch(InstantiationException e){
			throw new IOException(e.getMessage());
		}catch(IllegalAccessException e){
			throw new IOException(e.getMessage());
		}
		
		return msg;
	}
	
	
	public abstract void serialize(SocketChannel channel)
			throws IOException, QueryCancelledException;
	

	public abstract void deserialize(SocketChannel channel)
			throws IOException, QueryCancelledException;
	
	public abstract AbsDataFrame getInstance();
}
