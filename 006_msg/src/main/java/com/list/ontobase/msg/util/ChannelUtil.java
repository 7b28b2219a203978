/*
 * Reads and writes framed values on a SocketChannel: ints, longs, booleans, strings and
 * Java-serialized objects. Strings and objects go out as a length from writeInt followed by the
 * payload through sendData, and readString and readObject first read that length with readInt and
 * then read the bytes that follow, so both ends must make matching calls in the same order.
 * Strings pass through charaterEncoder and charaterDecoder, which run the text through a UTF-8
 * encoder or decoder. Payloads above MAX_BUFFER_CAPACITY are moved in pieces of at most 32768
 * bytes. Temporary buffers are borrowed from ByteBufferPool and CharBufferPool by the size class
 * that getBufferPacketSize or sendData picks, and are handed back after use.
 */
package com.list.ontobase.msg.util;

import com.list.ontobase.msg.common.OntoException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

public class ChannelUtil {

    /**
     * Middle size class between MIN_BUFFER_CAPACITY and MAX_BUFFER_CAPACITY; getBufferPacketSize
     * returns it for lengths 129 to 256.
     */
    public static final int DEFAULT_BUFFER_CAPACITY = 256;

    public static final int MIN_BUFFER_CAPACITY = 128;

    /**
     * Largest pooled size and also the chunk size: reads and writes longer than this are split
     * into pieces of at most this many bytes, and readString keeps reading chunks while each
     * announced length equals it.
     */
    public static final int MAX_BUFFER_CAPACITY = 32768;
	
	public final static int SOCKETCHANNEL_READ_RETRY_DEFAULT_COUNT = 1000;

	/**
	 * Used by both charaterEncoder and charaterDecoder; each call builds its own encoder or
	 * decoder from it, since those objects carry state between calls.
	 */
	private static Charset CHAR_SET = Charset.forName("UTF-8");
	
	/***
     * discription : on byte[] characterDecoding 
     */
    private static String charaterDecoder(byte[] tmp) throws CharacterCodingException
    {
    	/**
         * byte array -> char array
         */
    	char aa [] = ByteArrayUtil.readChar(tmp,0,tmp.length);
    	
    	/**
         * Bytearray -> Bytebuffer 
         */
    	ByteBufferPool pool = ByteBufferPool.getInstance(getBufferPacketSize(aa.length));
		// Requests the size class for aa.length, which getBufferPacketSize never makes smaller
		// than aa.length.
		ByteBuffer buffer = pool.getBuffer();
		
		// Absolute puts leave the position at 0, so the limit set below is all that marks the
		// bytes to decode; each char is narrowed to its low byte.
		for(int i = 0; i < aa.length; i ++)
		{
			buffer.put(i, (byte)aa[i]);
		}
    	
		buffer.limit(aa.length);
        // Malformed UTF-8 sequences are dropped rather than raising CharacterCodingException.
        CharsetDecoder decoder = CHAR_SET.newDecoder();
        decoder.onMalformedInput(CodingErrorAction.IGNORE);  
        CharBuffer cb = decoder.decode(buffer);   
        cb.flip();
        
        // The decoded chars live in a separate CharBuffer, so the byte buffer can go back to the
        // pool before they are read.
        pool.release(buffer);
        // The whole backing array is taken, and each char is narrowed to its low byte before
        // ByteArrayUtil builds the String.
        char c [] = cb.array();
 		byte b [] = new byte[c.length];
 		 for(int i = 0; i < c.length; i ++)
		{
			b[i] = (byte)c[i];
		}
 		return ByteArrayUtil.readString(b,0,b.length);  
    }
    
    /***
     * discription : on char[] characterEncoding 
     */
    private static char[] charaterEncoder(String value) throws CharacterCodingException
    {
    	// appendblank adds leading blanks up to 13 characters and trim removes them again, so the
    	// net effect is the value with leading and trailing whitespace stripped; "ab" becomes 11
    	// blanks plus "ab", then "ab" again.
    	value = appendblank(value).trim();
    	byte[] byteData = ByteArrayUtil.stringToByte(value); // stream -> byte array
        
        char[] charArray = new char[byteData.length];
        // Widening a byte to char sign-extends, so a byte of 0x80 or above becomes a char in the
        // range U+FF80 to U+FFFF.
        for(int i = 0; i < byteData.length; i ++)
        {
        	charArray[i] = (char)byteData[i];
        }
		
		CharBuffer cb = null;
		CharBufferPool chBufferpool = null;
		int length = charArray.length;
		// Input above MAX_BUFFER_CAPACITY gets a fresh CharBuffer of exact size, and smaller input
		// borrows a pooled buffer of its size class, which is why only chBufferpool is released at
		// the end.
		if(length > MAX_BUFFER_CAPACITY)	cb = CharBuffer.allocate(length);
		else	 {
			chBufferpool = CharBufferPool.getInstance(getBufferPacketSize(length));
			cb = chBufferpool.getBuffer();
		}
		
		// Absolute puts keep the position at 0, so limit(length) alone frames the chars to encode.
		for(int i = 0; i < length; i ++)
		{
			try{
				cb.put(i, charArray[i]);
			}catch(IndexOutOfBoundsException e){
			}
			
		}
		cb.limit(length);
        // Chars that are malformed UTF-16, such as lone surrogates, are dropped during encoding.
        CharsetEncoder encoder = CHAR_SET.newEncoder();
        encoder.onMalformedInput(CodingErrorAction.IGNORE);  
        ByteBuffer bb = encoder.encode(cb);  
        bb.flip();  
        
        // The encoded bytes are taken from the whole backing array and widened back to chars one
        // by one, again with sign extension, for writeString to turn into bytes.
        byte []bbA = bb.array();
        
        charArray = new char[bbA.length];
        
        for(int i = 0; i < bbA.length; i ++)
        {
        	charArray[i] = (char)bbA[i];
        }
        
        if(chBufferpool != null)				chBufferpool.release(cb);   
        return charArray;	
    }
   
    /**
     * Fills buffer from position _offset up to _readSize, which is an end index rather than a
     * count, looping because one channel read may return fewer bytes; reaching end of stream first
     * throws IOException. The position is set before the limit, so _offset must not exceed the
     * buffer's current limit. On a non-blocking channel a read of 0 bytes just repeats the loop.
     */
    public static void read(SocketChannel socketChannel,
            ByteBuffer buffer, int _offset, int _readSize) throws IOException {
    	
        buffer.position(_offset);         
        buffer.limit(_readSize);
        
        int offset = 0;

        try {
            for (; buffer.hasRemaining();) {
                offset = socketChannel.read(buffer);
                // end of stream
                if (offset == -1) throw new IOException("end of stream reached before all data was received");
            }
        } catch (IOException ioe) {
            throw ioe;
        }
    }
    
    /**
     * Reads like read above; on a failure the pooled buffer goes back to its pool first.
     */
    private static void read(SocketChannel channel, ByteBufferPool pool, ByteBuffer buffer, int length) throws IOException {
        try {
            read(channel, buffer, 0, length);
        } catch (IOException e) {
            pool.release(buffer);
            throw e;
        }
    }
    
    /**
     * Every path reads exactly bufferCapacity bytes into a newly allocated buffer, since
     * readChannel sizes its buffer by its first argument; only lengths above MAX_BUFFER_CAPACITY
     * go through nonBufferPoolReadBAK, which reads in pieces. The buffer comes back full with its
     * position at the end, so callers copy it with absolute gets such as toByteArray.
     */
    public static ByteBuffer read(SocketChannel socketChannel, int bufferCapacity) throws IOException
    {
    	ByteBuffer serverData = null;
    	if(bufferCapacity > MAX_BUFFER_CAPACITY) return nonBufferPoolReadBAK(socketChannel, bufferCapacity);
	    else if(bufferCapacity < MIN_BUFFER_CAPACITY)
	    {
	    	serverData = readChannel(socketChannel, bufferCapacity, MIN_BUFFER_CAPACITY);
	    }
    	else if(bufferCapacity > MIN_BUFFER_CAPACITY && bufferCapacity < MIN_BUFFER_CAPACITY * 2)
	    {
	    	serverData = readChannel(socketChannel, bufferCapacity, DEFAULT_BUFFER_CAPACITY);
	    }
	    else
    		serverData = readChannel(socketChannel, bufferCapacity, MAX_BUFFER_CAPACITY);
	    return serverData;
    }
	
	/**
	 * prevIndex and lastIndex bound the current piece and move by 32768 each turn, and all pieces
	 * are copied into one heap buffer. For 70000 bytes the pieces are 32768, 32768 and 4464; for
	 * exactly 65536 a last piece of 0 bytes is read, which returns at once.
	 */
	private static ByteBuffer nonBufferPoolReadBAK(SocketChannel socketChannel, int bufferCapacity) throws IOException{
		ByteBuffer buf = ByteBuffer.allocate(bufferCapacity);		
		boolean flag = true;
		int prevIndex = 0;
		int lastIndex = MAX_BUFFER_CAPACITY;
		int bufLimitSize = MAX_BUFFER_CAPACITY;

		// read the data in pieces of at most MAX_BUFFER_CAPACITY bytes
		while (flag) {
			if (lastIndex > bufferCapacity) {
				bufLimitSize = bufferCapacity - prevIndex;
				flag = false;
			} else {
				bufLimitSize = lastIndex - prevIndex;
			}
			ByteBuffer bb = readChannel(socketChannel, bufLimitSize, MAX_BUFFER_CAPACITY);

			// readChannel returns the piece with its position at the end, so rewinding to 0 lets
			// put copy all of it.
			bb.position(0); 
			buf.put(bb);

			prevIndex = lastIndex;
			lastIndex += MAX_BUFFER_CAPACITY;
		}
		return buf;
	}
	
	/**
	 * Allocates a direct buffer of exactly bufLimitSize bytes and reads until it is full, throwing
	 * IOException if the peer closes the stream first. count tallies the bytes read, so the outer
	 * loop ends once the inner one has filled the buffer; with bufLimitSize 0 neither loop runs
	 * and an empty buffer is returned.
	 */
	private static ByteBuffer readChannel(SocketChannel socketChannel, int bufLimitSize, int capacity) throws IOException
	{
		int count = 0;
		int offset = 0;
		
		ByteBuffer buffer = ByteBuffer.allocateDirect(bufLimitSize);
		try{
			while (count < bufLimitSize) {
				offset = 0;
				while(buffer.hasRemaining())
				{
					offset = socketChannel.read(buffer);
					if(offset != (-1)) count += offset;
					else throw new IOException("데이터 수신중에 접속이 강제 종료되었습니다.");
				}
			}
		}catch(IOException ioe)
		{
			throw ioe;
		}
		return buffer;
	}

    /**
     * @param socketChannel
     * @param value
     * @throws IOException
     */
    public static void writeString(SocketChannel socketChannel, String value)
            throws IOException {
    	// A null value is sent as length 0 alone, which readString turns back into null.
    	if(value == null){
    		 writeInt(socketChannel, 0);
    		 return;
    	}
    	
    	char charArray[] = charaterEncoder(value);
    	byte data[] = ByteArrayUtil.charToByte(charArray, 0, charArray.length);
        
    	// The length prefix goes first so the reader knows how many bytes follow; sendData then
    	// splits payloads above MAX_BUFFER_CAPACITY into chunks, each with its own prefix.
    	writeInt(socketChannel, data.length);
        sendData(socketChannel, data);
    }

  
    private static String appendblank(String value)
    {
		/** Pads the value with leading blanks up to 13 characters. */
    	StringBuffer appendblankSB = new StringBuffer();
		appendblankSB.setLength(0);
		appendblankSB.append(value);
		
		// Values of 13 or more characters are returned unchanged; for "abc" ten blanks are
		// inserted at index 0, giving 13 characters ending in "abc". A null value would fail at
		// length(), and writeString returns before calling this with null.
		if(value.length() < 13)
		{
			int appendIndex = 13 - value.length();
			for(int idx = 0; idx < appendIndex; idx ++)
				appendblankSB.insert(0," ");
		}
		
		return appendblankSB.toString();
    }
    /**
     * @param socketChannel
     * @param value
     * @throws IOException
     */
    public static void writeInt(SocketChannel socketChannel, int value)
            throws IOException {
        // The bytes come from ByteArrayUtil.intToByte; readInt reads back as many bytes as its
        // pooled buffer holds, so the two must agree on the width.
        sendData(socketChannel, ByteArrayUtil
                .intToByte(value));
    }

    /**
     * @param socketChannel
     * @param value
     * @throws IOException
     */
    public static void writeLong(SocketChannel socketChannel, long value)
            throws IOException {
        sendData(socketChannel , ByteArrayUtil.longToByte(value));
    }

    /**
     * @param socketChannel
     * @param value
     * @throws IOException
     */
    public static void writeBoolean(SocketChannel socketChannel, boolean value)
            throws IOException {
        byte[] v = new byte[1];
        ByteArrayUtil.writeBoolean(v, 0, value);
        sendData(socketChannel , v);
    }
    
    /**
     * @param channel
     * @throws IOException
     */
    public static Object readObject(SocketChannel channel) throws IOException {
 	   Object obj = null;
 	   // This is the length prefix written by writeObject; read then returns a buffer of exactly
 	   // that many bytes, so toByteArray copying its capacity gets the whole serialized form.
 	   int aa = readInt(channel);
 		ByteBuffer buffer = read(channel,aa);
 		
 		InputStream is = new ByteArrayInputStream(toByteArray(buffer));  
        ObjectInputStream ois = new ObjectInputStream(is);  
        // Only the platform's and this product's classes may be read from the peer.
        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.base/*;com.list.ontobase.**;!*"));
        // A class the filter rejects makes readObject throw InvalidClassException, an IOException,
        // which is rethrown; a ClassNotFoundException is only printed and null is returned.
        try {
        	obj = ois.readObject();
        } catch (ClassNotFoundException e) {
     	   e.printStackTrace();
        } catch (IOException e) {
     	   throw e;
        } 
        finally{
        if(ois != null){
        	ois.close();
        	}
        } 
        return obj;
    }
    
    public static void writeObject(SocketChannel channel,Object object) throws IOException {
 	   
 	   // The object is serialized into memory first so its byte count is known before anything is
 	   // sent; that count goes out as the prefix readObject reads, then the bytes go out through
 	   // sendData.
 	   ByteArrayOutputStream objectArray = new ByteArrayOutputStream();
 	   ObjectOutputStream oos = new ObjectOutputStream(objectArray);
 	   
 	   try {
 		   oos.writeObject(object);
 		   int result = objectArray.size();
 		   writeInt(channel, result);
 		   sendData(channel, objectArray.toByteArray());
 		   
 	   } catch (IOException e) {
 		   
 		   throw e;
 	   }
 	   finally{
 	   {
 		   oos.close();
 	   }
 	   }
 	   
    }

    /**
     * @param channel
     * @return int type returned value
     * @throws IOException
     */
    public static int readInt(SocketChannel channel) throws IOException {
    	
    	// The read length is the pooled buffer's capacity, so the pool for size 4 sets the int's
    	// width; the bytes are copied out before the buffer goes back to the pool.
    	ByteBufferPool pool = ByteBufferPool.getInstance(4);
		ByteBuffer buffer = pool.getBuffer();
		read(channel, pool, buffer, buffer.capacity());
    	byte [] data = toByteArray(buffer);
    	pool.release(buffer);
		return ByteArrayUtil.readInt(data, 0);
    }

    /**
     * @param channel
     * @return long type returned value
     * @throws IOException
     */
    public static long readLong(SocketChannel channel) throws IOException {
		
    	// Same pattern as readInt with the pool for size 8.
    	ByteBufferPool pool = ByteBufferPool.getInstance(8);
		ByteBuffer buffer = pool.getBuffer();
		read(channel, pool, buffer, buffer.capacity());
	    byte [] data = toByteArray(buffer);
	    pool.release(buffer);
	    return ByteArrayUtil.readLong(data, 0);
    }

    /**
     * @param channel
     * @return boolean type returned value
     * throws IOException
     */
    public static boolean readBoolean(SocketChannel channel) throws IOException {
    	
		// One byte for the flag, read through the pool for size 1.
		ByteBufferPool pool = ByteBufferPool.getInstance(1);
		ByteBuffer buffer = pool.getBuffer();
		read(channel, pool, buffer, buffer.capacity());
    	byte [] data = toByteArray(buffer);
    	pool.release(buffer);
         return ByteArrayUtil.readBoolean(data, 0);
    }
  
    /**
     * @param actualSize
     * @return
     */
    public static int getBufferPacketSize(int actualSize)
    {
    	// Maps a length to a size class never smaller than it: up to 128 gives 128, 129 to 256
    	// gives 256, 257 to 32768 gives 32768, and anything larger is returned as is. For example
    	// 100 gives 128, 200 gives 256, 1000 gives 32768 and 40000 gives 40000.
    	int size = ChannelUtil.DEFAULT_BUFFER_CAPACITY;
    	if(actualSize > size	&&	actualSize <= ChannelUtil.MAX_BUFFER_CAPACITY)
    		size = ChannelUtil.MAX_BUFFER_CAPACITY;
    	else if(actualSize <= size	&&	actualSize > ChannelUtil.MIN_BUFFER_CAPACITY)
    		size = ChannelUtil.DEFAULT_BUFFER_CAPACITY;
    	else if(actualSize > ChannelUtil.MAX_BUFFER_CAPACITY)
    		size = actualSize;
    	else 
    		size = ChannelUtil.MIN_BUFFER_CAPACITY;
    	
    	return size;
    }
   
    /**
     * @param channel
     * @return String type returned value
     * @throws IOException
     */
    public static String readString(SocketChannel channel) throws IOException {

    	StringBuffer tempStringBuffer = new StringBuffer();
    	int length = readInt(channel);
		
		// Length 0 is how writeString sends null, so it reads back as null.
		if(length == 0) return null;
		
		ByteBufferPool pool = null;
		ByteBuffer buffer = null;

		// The total length only selects this branch; each chunk's own prefix sets how much is
		// read. The loop goes on while a chunk announces exactly 32768 bytes, so a chunk
		// announcing any other length ends the string.
		if(ChannelUtil.MAX_BUFFER_CAPACITY < length)
		{
			// large strings arrive in chunks, each preceded by its own length
			tempStringBuffer.setLength(0);
			do
			{
				length = readInt(channel);
				pool = ByteBufferPool.getInstance(ChannelUtil.getBufferPacketSize(ChannelUtil.MAX_BUFFER_CAPACITY));
				buffer = pool.getBuffer();
				read(channel, pool, buffer, length);
				// Only the first length bytes are copied, since the pooled buffer can be larger
				// than the chunk.
				byte [] tmp = new byte[length];
				for(int index1 = 0; index1 < length; index1 ++)
				{tmp[index1] = buffer.get(index1);}
				pool.release(buffer);

				tempStringBuffer.append(charaterDecoder(tmp));
				
			}while(length == ChannelUtil.MAX_BUFFER_CAPACITY);
			// Trimming strips leading and trailing whitespace from the whole decoded text,
			// matching the trim charaterEncoder applies before sending.
			return tempStringBuffer.toString().trim();
		}
		else{
			pool = ByteBufferPool.getInstance(getBufferPacketSize(length));
    		buffer = pool.getBuffer();
			read(channel, pool, buffer, length);
			byte [] tmp = new byte[length];
			for(int index1 = 0; index1 < length; index1 ++)
			{tmp[index1] = buffer.get(index1);}

			pool.release(buffer);
			tempStringBuffer.setLength(0);
			tempStringBuffer.append(charaterDecoder(tmp));
			return  tempStringBuffer.toString().trim();
		}
    }
    
    /**
     * Absolute gets make the buffer's position irrelevant, but size must not exceed its limit or
     * get throws IndexOutOfBoundsException.
     */
    public static byte[] toByteArray(ByteBuffer buffer, int size) {
        byte[] array = new byte[size];
        for (int idx = 0; idx < size; idx++) {
            array[idx] = buffer.get(idx);
        }
        
        return array;
    }

    /**
     * Copies indexes startOffset up to endOffset into the start of a new array of size bytes; a
     * size below endOffset minus startOffset overflows the array, and any extra slots stay zero.
     */
    public static byte[] toByteArray(ByteBuffer buffer, int startOffset, int endOffset, int size) {
        byte[] array = new byte[size];

        int cnt = 0;
        for (int idx = startOffset; idx < endOffset; idx ++) {
            array[cnt ++] = buffer.get(idx);
        }
        
        return array;
    }
    
    /**
     * Uses capacity as the count, so the limit must equal the capacity, as it does for buffers
     * filled by read or readChannel.
     */
    public static byte[] toByteArray(ByteBuffer src) {
        return toByteArray(src, src.capacity());
    }

    public static void sendData(
            SocketChannel socketChannel, byte[] data) throws IOException {
    	
    	boolean flag = true;
    	int size = data.length;
    	
    	// Picks the pool size class: 300 bytes gives 32768, 200 gives 256, 100 gives 256 and 3
    	// gives 4. Exactly 128, 256 or 32768 keep their own value, and larger payloads keep their
    	// size and take the chunked branch.
    	int bufSize = size;
    	
    	if(bufSize < MAX_BUFFER_CAPACITY && bufSize > DEFAULT_BUFFER_CAPACITY)
    		bufSize = MAX_BUFFER_CAPACITY;
    	else if(bufSize< DEFAULT_BUFFER_CAPACITY && bufSize > MIN_BUFFER_CAPACITY)
    		bufSize = DEFAULT_BUFFER_CAPACITY;
    	else if(bufSize< MIN_BUFFER_CAPACITY && bufSize > 4)
    		bufSize = DEFAULT_BUFFER_CAPACITY;
    	else if(bufSize<= 4)
    		bufSize = 4;
		
    	// Chunks cover startIndex up to endIndex and move by 32768; 40000 bytes go out as 32768
    	// and 7232. A payload that is a multiple of 32768 ends with an empty chunk, because
    	// endIndex passes size only one step after reaching it.
    	if(size > MAX_BUFFER_CAPACITY){
    		// send in chunks, each preceded by the chunk buffer capacity
    		int startIndex = 0;
        	int endIndex = MAX_BUFFER_CAPACITY;
        	while(flag){
        		if(endIndex > size){
        			endIndex = size;
        			flag = false;
        		}
        		
        		ByteBufferPool pool = ByteBufferPool.getInstance(endIndex - startIndex);
        		ByteBuffer buf = pool.getBuffer();
        		
        		// Each chunk is preceded by the pooled buffer's capacity, sent with writeInt.
        		writeInt(socketChannel, pool.getBufferCapacity());
        		// Relative puts, then flip sets the limit to the bytes written; write repeats
        		// because one call may send only part of them.
        		for(int idx = startIndex; idx < endIndex; idx ++)
        			buf.put(data[idx]);
        		buf.flip();
            	while(buf.hasRemaining()){
        			try {
						socketChannel.write(buf);
        			}catch (IOException e) {
        				// On a failed write the buffer is released before the exception
        				// propagates.
        				pool.release(buf);
        				throw e;
        			}
                } 
            	pool.release(buf);
            	buf.flip();
        		
        		startIndex = endIndex;
        		endIndex += MAX_BUFFER_CAPACITY;
        	}        	
    	}else{
    						
    		try{ 
    			ByteBufferPool pool = ByteBufferPool.getInstance(bufSize);
    			ByteBuffer buf = pool.getBuffer();
    			// Position and limit are reset so relative puts start at 0 and stop at
    			// data.length; the pooled buffer must hold at least data.length bytes, or limit
    			// throws IllegalArgumentException.
    			buf.position(0);
        		buf.limit(data.length);
        		for(int i = 0; i < data.length; i ++)
        		{
        			buf.put(data[i]);
        		}
            	buf.flip();
            	while(buf.hasRemaining()){
            		try {
        				socketChannel.write(buf);
            		}catch (IOException e) {
            			pool.release(buf);
    					throw e;
    				}
                } 
            	pool.release(buf);

    		}catch (IOException e) {
    			throw e;
			}
    	}
    }

    /**
     * Sends the stream's bytes as they are, with no length prefix, from a wrapped array rather
     * than a pooled buffer, and reports channel failures as OntoException.
     */
    public static void sendData(SocketChannel socketChannel, ByteArrayOutputStream baos) throws OntoException{
    	
        boolean flag = true;

		byte[] sendData = baos.toByteArray();
		ByteBuffer buf = ByteBuffer.wrap(sendData);
		
		if(sendData.length > MAX_BUFFER_CAPACITY){
			
			int startIndex = 0;
        	int endIndex = MAX_BUFFER_CAPACITY;
        	while(flag){
        		if(endIndex > buf.capacity()){
        			endIndex = buf.capacity();
        			flag = false;
        		}
        		// Setting position then limit and slicing gives a view of just this chunk without
        		// copying; startIndex never exceeds the current limit here, so the order of the
        		// two calls is valid.
        		buf.position(startIndex);
        		buf.limit(endIndex);
        						
        		ByteBuffer send = buf.slice();
        		
            	while(send.hasRemaining()){
        			try {
						socketChannel.write(send);
        			}catch (IOException e) {
        				throw new OntoException(e);
        			}
                } 
        		
        		startIndex = endIndex;
        		endIndex += MAX_BUFFER_CAPACITY;
        	}  			
		}
		else{
			try {
				// Payloads up to MAX_BUFFER_CAPACITY bytes go out in one write call.
				socketChannel.write(buf);
			}catch(IOException e) {
				throw new OntoException(e);
			}
		}
		
    }
}
