/*
 * Message frame holding a fixed-size array of child frames addressed by position. Typed setters
 * wrap primitives, strings and files in frames, and typed getters unwrap them. On the wire it
 * writes a flag, then the count, then each child as a full class-named frame; deserialize rebuilds
 * the array from the same layout.
 */
package com.list.ontobase.msg.message;

import com.list.ontobase.msg.message.primitive.BooleanData;
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.LongData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.message.query.FileStreamData;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.File;
import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * 메시지 바디
 * 파라미터를 받아서 메시지를 구성함.
 *
 */

public class MessageBody extends AbsDataFrame {
	
	/**
	 * Null until sized: the public constructor allocates it, and deserialize leaves it null when
	 * it reads a flag of 0.
	 */
	private AbsDataFrame[] data = null;
	protected MessageBody(){}
	
	public MessageBody(int size){
		data = new AbsDataFrame[size];
	}
	
	public void set(int pos, AbsDataFrame frame){
		data[pos] = frame;
	}
	
	public AbsDataFrame get(int pos){
		return data[pos];
	}
	
	public String getString(int pos){
		// Typed getters return a default instead of throwing on a type mismatch or an empty slot:
		// null here and in getFile, false in getBoolean, and 0 in getLong and getInt. A position
		// outside the array still throws.
		AbsDataFrame frame = data[pos];
		
		
		if(frame instanceof StringData){
			return ((StringData)frame).getValue();
		}
		else{
			return null;
		}
		
	}
	
	
	public void setString(int pos, String value){
		set(pos, new StringData(value));
	}
	
	public void setInt(int pos, int value){
		set(pos, new IntData(value));
	}
	
	public void setLong(int pos, long value){
		set(pos, new LongData(value));
	}
	
	public void setBoolean(int pos, boolean value){
		set(pos, new BooleanData(value));
	}
	
	public void setFile(int pos, File file) throws IOException{
		set(pos, new FileStreamData(file));
	}
	
	public FileStreamData getFile(int pos){
		AbsDataFrame frame = data[pos];
		
		
		if(frame instanceof FileStreamData){
			return (FileStreamData)frame;
		}
		else{
			return null;
		}
		
	}
	
	
	public boolean getBoolean(int pos){
		AbsDataFrame frame = data[pos];
		
		
		if(frame instanceof BooleanData){
			return ((BooleanData)frame).getValue();
		}
		else{
			return false;
		}
		
	}
	
	public long getLong(int pos){
		AbsDataFrame frame = data[pos];
		
		
		if(frame instanceof LongData){
			return ((LongData)frame).getValue();
		}
		else{
			return 0;
		}
		
	}
	
	public int getInt(int pos){
		AbsDataFrame frame = data[pos];
		
		
		if(frame instanceof IntData){
			return ((IntData)frame).getValue();
		}
		else{
			return 0;
		}
		
	}
	
	public int getSize(){
		return data.length;
	}
	
	public void deserialize(SocketChannel channel) throws IOException {
		
		// Layout: int 1, then the element count, then each child frame; a null array is sent as a
		// lone int 0.
		final int hasData = ChannelUtil.readInt(channel);
		
		if(hasData == 1){
			final int dataSize = ChannelUtil.readInt(channel);
			
			data = new AbsDataFrame[dataSize];
			
			for(int idx = 0; idx < dataSize; idx++){
				// Each element is read with its own class name, so different slots may hold
				// different frame types.
				data[idx] = readChannel(channel);
			}
		}
		else{
			return;
		}
		
	}

	/**
	 * Every slot must hold a frame before sending, because each one is written through its own
	 * writeChannel.
	 */
	public void serialize(SocketChannel channel) throws IOException {
		
		if(data != null){
			ChannelUtil.writeInt(channel, 1);
		
			final int length = data.length;
			ChannelUtil.writeInt(channel, length);
			
			for(int idx = 0; idx < length; idx++){
				(data[idx]).writeChannel(channel);
			}
		}
		else{
			ChannelUtil.writeInt(channel, 0);
		}
	}
	
	public AbsDataFrame getInstance(){
		return new MessageBody();
	}
	
	/**
	 * data의 크기를 증가시킨다.
	 * 원래 사이즈는 리턴시킨다.
	 * @param size int
	 * @return int
	 */
	public int incrementMessageBodySpace(int size) {
		// Grows the array by size slots and copies the old frames to the front. The returned
		// length is the first free position: for example, length 3 grown by 2 returns 3, leaving
		// slots 3 and 4 empty. If no array exists, it returns -1 and changes nothing.
		if(data == null)
			return -1;
		int oldDataLength = data.length;
		
		AbsDataFrame[] newData = new AbsDataFrame[data.length + size];
		
		for(int idx = 0; idx < data.length; idx++){
			newData[idx] = data[idx];
		}
		
		data = null;
		
		data = newData;
		
		return oldDataLength;
	}
	
	
}
