/*
 * Splits outgoing bytes into fixed DATA_SIZE-byte packets on a SocketChannel and joins incoming
 * packets back into one message. put copies bytes after a reserved header; a full buffer goes out
 * marked START, and flush sends the rest marked END. read collects the payloads of START packets
 * until an END packet, then joins them, so the sender's flush ends each message.
 */
package com.list.ontobase.msg.util;

import com.list.ontobase.msg.message.MakePacket;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;

public class ChannelStream {

	/**
	 * Total packet length, header included, used both for sending and receiving; each packet
	 * carries DATA_SIZE minus packet_size payload bytes.
	 */
	private final int DATA_SIZE = 12;

	public final byte[] DATA_PACKET_START  = MakePacket.DATA_PACKET_START;// 시작
	public final byte[] DATA_PACKET_SENDING  = MakePacket.DATA_PACKET_SENDING; // 진행
	public final byte[] DATA_PACKET_END =  MakePacket.DATA_PACKET_END; // 끝

	private byte[] dataLength = null;
	private byte[] buf = null;
	private int position = 0; // default value
	/**
	 * Header length, made of the marker bytes plus a four-byte int for the payload length; writing
	 * starts here after initBuf.
	 */
	private final int packet_size = DATA_PACKET_SENDING.length + 4;
	

	private SocketChannel channel = null;

	public ChannelStream(SocketChannel socketChannel){
		channel = socketChannel;
		initBuf();
	}

	private void initBuf() {
		// A new array for each packet, so the array given to sendData is not written to again.
		buf = new byte[DATA_SIZE];
		position(packet_size);
	}

	private void packetSetting(byte[] packet) {
		int idx = 0;
		for( ;idx<packet.length;idx++){ //버퍼에 헤더 배열복사
			buf[idx] = packet[idx];
		}

		// position counts from the start of buf, so position = packet_size + 2 gives a length of
		// 2, stored as 00 00 00 02.
		dataLength = ByteArrayUtil.intToByte(position - packet_size);//패킷총사이즈에서 해더를 뺀 데이터 사이즈

		int cnt = 0;
		for( ;idx<packet_size;idx++){ // 데이터 사이즈 인트바이트 버퍼에 입력
			buf[idx] = dataLength[cnt++];
		}
	}
	
	
	private int remaining(){ //남은 버퍼 공간
		return buf.length - position;
	}

	public void put(byte[] src){ //메시지 하나
		put(src, 0);
	}

	private void put(byte[] src, int offset){ //메시지 하나
		// A full buffer is sent as START, meaning more follows, and the same offset is tried again
		// in the fresh buffer; the IOException is wrapped because put declares none.
		if(remaining() == 0){ //버퍼가 가득됨.
			try {
				flush(DATA_PACKET_START);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			put(src, offset);
			return;
		}
		if(remaining()>=src.length){
			write(src,offset);
		}else{
			// write returns the index in src where copying stopped, not a count. For example, with
			// 3 bytes free and a 5-byte src, it returns 3, and the recursive put flushes and
			// copies the last 2.
			int srcPosition = write(src,offset);
			if(src.length != srcPosition){ //메시지조각이 안기록되고 남아있을경우
				put(src, srcPosition);
			}
		}

	}
	
	private int write(byte[] src, int offset){
		int cnt = offset;
		int loop = src.length - cnt;
		int remain = remaining();
		if(loop > remain ){ // 기록할 데이터 사이즈 > write 가능 사이즈
			loop = remain;
		}
		for(int idx=0;idx< loop;idx++){
			buf[position++] = src[cnt++]; //버퍼에 배열 복사
		}
		return cnt;
	}

	public void flush() throws IOException { //설정된 position 까지 버퍼를 비운다.
		flush(DATA_PACKET_END);
	}
	private void flush(byte[] packetData) throws IOException { //설정된 position 까지 버퍼를 비운다.
		try{
			packetSetting(packetData); //버퍼에 헤더, 데이터사이즈
			ChannelUtil.sendData(channel,buf);
		}catch (IOException e) {
			throw e;
		}
		finally{
			// This runs in finally, so buf is reset even when sending throws, and that packet's
			// bytes are dropped.
			initBuf(); //버퍼 초기화
		}
	}

	public byte[] read() throws IOException{
		return ChannelUtil.toByteArray(readBuffer());
	}

	private ByteBuffer readBuffer() throws IOException{
		int packetHeader= -1;

		LinkedList bufList = new LinkedList();
		int cnt = 0;
		int totalSize = 0;


		ByteBuffer buf = null; //확장된 메시지를 받을때


		do{
			ByteBuffer headerBuffer = ChannelUtil.read(channel, DATA_SIZE);//소켓 버퍼로 부터 읽음
			headerBuffer.position(0);
			packetHeader = MakePacket.checkHeader(takeHeader(headerBuffer, 5, 0));
			
			int receiveSize = ByteArrayUtil.readInt(takeHeader(headerBuffer, 4, 0),0); //소켓에 쓰여있던 총 데이터 length
			// This bound keeps the limit set below inside the packet buffer; a bad length ends the
			// whole message read.
			if(receiveSize < 0 || receiveSize > headerBuffer.capacity() - packet_size){
				throw new IOException("invalid data length: " + receiveSize);
			}
			totalSize += receiveSize;
			
			headerBuffer.position(packet_size);
			if(packetHeader == MakePacket.PACKET_START){
				headerBuffer.limit(packet_size + receiveSize);
				bufList.add(cnt++,headerBuffer.slice());
			}else if(packetHeader == MakePacket.PACKET_END){
				headerBuffer.limit(packet_size + receiveSize);
				bufList.add(cnt++,headerBuffer.slice());
				// The buffer is sized to the sum of the payload lengths, and the slices are copied
				// in arrival order.
				buf = ByteBuffer.allocate(totalSize);
				for(int idx=0;idx<bufList.size();idx++){
					buf.put((ByteBuffer)bufList.get(idx));
				}

				return buf;
			}

		}while(true);

	}

	public byte[] takeHeader(ByteBuffer buffer, int headerSize, int offset){
		byte[] header = new byte[headerSize];
		// offset indexes the header array, not the buffer; each call moves the buffer's position,
		// so the two calls in readBuffer take consecutive bytes.
		buffer.get(header, offset, headerSize);
		return header;
	}

	
	private void position(int value){ // buf 공간 중 사용할 공간 위치.
		position = value;
	}
}
