package com.list.ontobase.msg.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * SocketChannel 을 버퍼링 기능을 통해 inputStream 객체로 만들기 위한 클래스
 * 
 * @see ChannelOutputStream
 * @see InputStream
 */
public class ChannelInputStream extends InputStream {

	private SocketChannel channel;
	private ByteBuffer buf;
	
	private boolean stop;

	/**
	 * ChannelInputStream 클래스 생성자
	 * 
	 * @param ch
	 */
	public ChannelInputStream(SocketChannel ch) {
		this.channel = ch;
		// Starts with position at capacity so the first read() finds nothing remaining and fills
		// from the channel.
		this.buf = ByteBuffer.allocate(ChannelOutputStream.CAPACITY);
		this.buf.position(ChannelOutputStream.CAPACITY);

		this.stop = false;
	}

	private void readChannel() throws IOException {
		if (this.stop)
			return;

		// 채널에서 버퍼링하여 읽은 데이터를 buf에 저장한다
		this.buf.clear();
		// The header first, so that no read takes bytes past this message's end.
		this.buf.limit(ChannelOutputStream.HEADER_LEN);

		boolean setlimit = false;

		do {
			// 채널에서 읽어서 buf에 저장한다
			int read = this.channel.read(this.buf);

			// 버퍼 pos, limit 을 재설정
			if (setlimit == false && read > 0) {
				int pos = this.buf.position();
				// The header needs 4 bytes: a short flag then a short total length including the
				// header.
				if (pos >= 4) {
					this.buf.position(0);

					short flag = this.buf.getShort(); // 끝? 여부
					if (flag == ChannelOutputStream.FINISH)
						this.stop = true;

					short limit = this.buf.getShort(); // 송신된 하나의 메시지길이, 즉 limit
					// Rejects lengths shorter than the header, larger than the buffer, or smaller
					// than bytes already read.
					if (limit < ChannelOutputStream.HEADER_LEN
							|| limit > this.buf.capacity() || limit < pos) {
						this.stop = true;
						throw new IOException("invalid message length: " + limit);
					}
					this.buf.limit(limit);
					this.buf.position(pos);

					// 한번만 설정하다
					setlimit = true;
				}
			}

			// 채널이 닫혔으면
				if (read<0) {
				// End of stream: stop and serve whatever is already buffered.
				this.stop  = true;
				this.buf.limit(Math.max(this.buf.position(), ChannelOutputStream.HEADER_LEN));
				break;
			}
		} while (this.buf.hasRemaining());

		// buf 의 pos, limit 을 적절하게 재설정
		this.buf.position(ChannelOutputStream.HEADER_LEN);
	}

	/**
	 * byte 읽기
	 */
	public int read() throws IOException {
		if (!this.buf.hasRemaining()) {
			readChannel();
		}
		
		if (this.buf.hasRemaining()) {
			return this.buf.get() & 0xff;
		} else {
			return -1; // 이시점은 읽을 데이터가 없을때와 같다.
		}
	}

}
