package com.list.ontobase.msg.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * SocketChannel 을 Buffering 기능을 통해 OutputStream 객체로 만들기 위한 클래스
 */
public class ChannelOutputStream extends OutputStream {
	/**
	 * Must match on both ends; ChannelInputStream sizes its buffer from this value.
	 */
	public static int CAPACITY = 8192;
	
	public static final int HEADER_LEN = 4;	// short 2bytes * 2
	public static final short FINISH = 0;
	public static final short CONTINUE = 1;
	
	private SocketChannel channel;
	private ByteBuffer buf;
	private boolean stop;
	
	/**
	 * ChannelOutputStream 클래스 생성자
	 * 
	 * @param ch
	 */
	public ChannelOutputStream(SocketChannel ch) {
		this.channel = ch;
		this.buf = ByteBuffer.allocate(CAPACITY);
		this.buf.position(HEADER_LEN);
		
		this.stop = false;
	}
	
	/**
	 * 버퍼에 쓰인 데이터를 채널에 기록한다
	 * 
	 * @throws IOException
	 */
	private void flush(short flag) throws IOException {
		if (this.stop)
			return;
		
		// 채널에 전송할 버퍼에서의 헤더 부분을 재설정한다.
		this.buf.putShort(0, flag);
		// The length written is the position, so it includes the 4 header bytes; the largest
		// value, 8192, fits in a short.
		this.buf.putShort(2, (short)this.buf.position());
		
		// 채널에 데이터 전송해야할 buf 의 pos 와 limit 를 적절히 재설정한다.
		this.buf.limit(CAPACITY);
		this.buf.flip(); // limit -> pos, pos -> 0

		// buf 에 저장된 데이터를 모두 채널에 전송한다.
		while (this.buf.hasRemaining()) {
			int written = this.channel.write(this.buf);
			// After sending, the buffer resets past the header for the next frame.
			if (written < 0) throw new IOException("끊김");
		}
		
		// 채널에 전송한 후, buf 의 pos, limit 을 재설정
		this.buf.clear();
		this.buf.position(HEADER_LEN);
	}
	
	/**
	 * 바이트 쓰기
	 */
	public void write(int b) throws IOException {
		// 송신할 데이터를 버퍼에 차곡 차곡 쌓는다
		this.buf.put((byte)(b & 0xff));
		
		// 버퍼가 가득 차면 보낸다
		if (!this.buf.hasRemaining())
			flush(CONTINUE);
	}
	
	/**
	 * 스트림닫기. 
	 */
	public void close() throws IOException {
		// 송신할 데이터를 채널로 보낸다
		flush(FINISH);
		
		// 앞으로 보내지 말아야 할 상태로 변경한다
		this.stop = true;
		
		// stop makes any later flush a no-op, so a second close sends nothing.
		super.close();
	}
}
