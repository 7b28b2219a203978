/*
 * Defines the five-byte header markers of the socket protocol and maps received header bytes to an
 * int code. Senders call makePacket to emit the open marker followed by a class-named frame, or
 * makeClosePacket to send the close marker alone. The takeHeader overloads and takeHeaderByte read
 * bytes from a channel or a buffer and turn them into one of the codes declared below.
 */
package com.list.ontobase.msg.message;

import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class MakePacket {

	/**
	 * Every marker is five bytes long, matching MOCK_PACKET_SIZE. Each finish or close marker is
	 * its start marker reversed, for example start and trats.
	 */
	public static final byte[] SENDING_FILE_HEADER_START_PACKET = {'s', 'f', 'i', 'l', 'e'};
	public static final byte[] SENDING_FILE_HEADER_FINISH_PACKET = {'e', 'l', 'i', 'f', 's'};
	
	public static final byte[] SENDING_PART_HEADER_START_PACKET = {'p', 'a', 'r', 't', '1'};
	public static final byte[] SENDING_PART_HEADER_FINISH_PACKET = {'1', 't', 'r', 'a', 'p'};
	
	public static final byte[] SENDING_REDO_HEADER_START_PACKET = {'r', 'e', 'd', 'o', '1'};
	public static final byte[] SENDING_REDO_HEADER_FINISH_PACKET = {'1', 'o', 'd', 'e', 'r'};
	
	
	public static final byte[] MOCK_HEADER_PACKET = {'t', 'q', 'k', 'o', 'r'};
	public static final byte[] MOCK_HEADER_CLOSE_PACKET = {'r', 'o', 'k', 'q', 't'};
	
	
	public static final byte[] DATA_PACKET_START = {'s', 't', 'a', 'r', 't'};
	public static final byte[] DATA_PACKET_SENDING = {'s', 'e', 'n', 'd', 'i'};
	public static final byte[] DATA_PACKET_END = {'t', 'r', 'a', 't', 's'};
	
	
	/**
	 * Header length in bytes read by the takeHeader overloads; the other constants name the byte
	 * widths of a boolean, an int and a long.
	 */
	public static final int MOCK_PACKET_SIZE = 5;
	public static final int BOOLEAN_BYTESIZE = 1;
	public static final int INTEGER_BYTESIZE = 4;
	public static final int LONG_BYTESIZE = 8;
	
	

	/**
	 * Codes returned by checkHeader; NO_HEADER is also the result for null or unrecognised bytes.
	 */
	public static final int NO_HEADER = 0;
	public static final int MOCK_HEADER = 1;
	public static final int MOCK_CLOSE = 2;
	
	
	
	
	public static final int PACKET_START = 3;
	public static final int PACKET_END = 4;
	
	
	public static final int SENDFILE_START = 5;
	public static final int SENDFILE_END = 6;
	
	public static final int SENDPART_START = 7;
	public static final int SENDPART_END = 8;
	
	public static final int SENDREDO_START = 9;
	public static final int SENDREDO_END = 10;
	
	
	
	public static final int PACKET_SENDING = 11;
	
	
	
	/**
	 * Compares the bytes against each marker in turn and returns the code of the first match. All
	 * markers differ, so the order of the checks does not change the result. Input of any length
	 * other than five matches nothing; for example, the six bytes of "start!" give NO_HEADER.
	 */
	public static int checkHeader(byte[] header){
		if(header == null)
			return NO_HEADER;
		
		if(compareByte(header, MOCK_HEADER_PACKET))
			return MOCK_HEADER;
		if(compareByte(header, MOCK_HEADER_CLOSE_PACKET))
			return MOCK_CLOSE;
		
		if(compareByte(header, DATA_PACKET_START))
			return PACKET_START;
		if(compareByte(header, DATA_PACKET_SENDING))
			return PACKET_SENDING;
		
		if(compareByte(header, DATA_PACKET_END))
			return PACKET_END;
		
		if(compareByte(header, SENDING_FILE_HEADER_START_PACKET))
			return SENDFILE_START;
		
		if(compareByte(header, SENDING_FILE_HEADER_FINISH_PACKET))
			return SENDFILE_END;
		
		if(compareByte(header, SENDING_PART_HEADER_START_PACKET))
			return SENDPART_START;
		
		if(compareByte(header, SENDING_PART_HEADER_FINISH_PACKET))
			return SENDPART_END;
		
		if(compareByte(header, SENDING_REDO_HEADER_START_PACKET))
			return SENDREDO_START;
		
		if(compareByte(header, SENDING_REDO_HEADER_FINISH_PACKET))
			return SENDREDO_END;
		
		return NO_HEADER;
	}
	
	/**
	 * Equal only when the lengths match and every byte matches; neither array may be null.
	 */
	private static boolean compareByte(byte[] expected, byte[] actual){
		if(expected.length != actual.length)
			return false;
		
		for(int idx = 0; idx < actual.length; idx++){
			if(expected[idx] != actual[idx])
				return false;
		}
		
		return true;
	}
	
	/**
	 * 
	 * @param channel SocketChannel
	 * @param message AbsDataFrame : serializeable object
	 * @throws IOException
	 */
	public static void makePacket(SocketChannel channel, AbsDataFrame message) throws IOException{
		// The marker goes first, then the frame with its class name, so a reader can recognise
		// MOCK_HEADER before it decodes the frame.
		channel.write(ByteBuffer.wrap(MOCK_HEADER_PACKET));
		message.writeChannel(channel);
	}
	
	
	/**
	 * 
	 * @param channel SocketChannel : send Packet header is MOCK_HEADER_CLOSE
	 * @throws IOException
	 */
	public static void makeClosePacket(SocketChannel channel) throws IOException{
		channel.write(ByteBuffer.wrap(MOCK_HEADER_CLOSE_PACKET));
	}
	
	/**
	 * 패킷을 byte[5]만큼 읽어서, 헤더 패킷들과 비교해서 일치하는 헤더 코드를 리턴한다. 
	 * @param buffer ByteBuffer
	 * @param offset int
	 * @return int
	 */
	public static int takeHeader(ByteBuffer buffer, int offset){
		byte[] header = new byte[MOCK_PACKET_SIZE];
		
		// Clear sets the position to zero and the limit to the capacity without erasing any bytes,
		// so the header is always read from the start of the buffer, whatever was read before. The
		// offset is a start index in the five-byte destination array, so only 0 leaves room;
		// offset 1 would need six bytes, and get would throw IndexOutOfBoundsException.
		buffer.clear();
		
		buffer.get(header, offset, MOCK_PACKET_SIZE);
		
		return checkHeader(header);
	}
	
	/**
	 * 
	 * @param buffer ByteBuffer
	 * @return int
	 */
	private static int takeHeader(ByteBuffer buffer){
		return takeHeader(buffer, 0);
	}
	
	
	
	/**
	 * 
	 * @param channel SocketChannel
	 * @return int
	 * @throws IOException
	 */
	public static int takeHeader(SocketChannel channel) throws IOException{
		// Asks ChannelUtil for five bytes, then decodes them from the start of the returned
		// buffer.
		ByteBuffer header = ChannelUtil.read(channel, MOCK_PACKET_SIZE);
		
		return takeHeader(header);
	}
	
	
	/**
	 * 주어진 바이트 사이즈만큼 헤더를 읽고,
	 * checkHeader를 검사하는 메소드
	 * @param channel SocketChannel
	 * @param size 바이트 사이즈
	 * @return int
	 * @throws IOException
	 */
	public static int takeHeaderByte(SocketChannel channel, int size) throws IOException{
		// Unlike takeHeader, the byte count comes from the caller; any size other than five yields
		// NO_HEADER from checkHeader.
		ByteBuffer hByte = ChannelUtil.read(channel, size);
		
		byte[] headerData = ChannelUtil.toByteArray(hByte, size);
			
		return checkHeader(headerData);
	}
}
