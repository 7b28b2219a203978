package com.list.ontobase.framework.network.server.channel;

import com.list.ontobase.msg.message.MakePacket;
import com.list.ontobase.msg.message.ResponseMsg;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/** 이 클래스는 일을 해야한다. 실제 나의 소켓 채널을 처리하는 클래스이다. channelClose()에서 호출해보장.
 * 주요 트렌젝션 나 QUERY : 하는 녀석 여기서 하나의 채널당 어떤 책임을 가질까?
 */
public abstract class AbsChannelReadWriteHandler implements IChannelReadWriteHandler {

	private SocketChannel socketChannel;


	/**
	 * Runs the subclass request step; true tells the selector loop that data is waiting to be
	 * written.
	 */
	public boolean readWriteChannel() throws IOException {
		return processRequest();
	}

	/**
	 * Flushes pending output through the subclass; true means the write finished.
	 */
	public boolean writeChannel() throws IOException {
		return implementWriteChannel();
	}

	public int validOps() {
		// 구지 클래스 만들지 않고
		return SelectionKey.OP_READ | SelectionKey.OP_WRITE;
	}

	/**
	 * Closing the channel also cancels its keys with every selector, so the handler leaves the
	 * loop.
	 */
	public void channelClose(){
		try {
			socketChannel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 데이타 읽은후, write 해야할 상태이면 true 리턴
	 * @return
	 * @throws IOException
	 */
	public abstract boolean implementWriteChannel() throws IOException;

	/**
	 * 읽기 가능한 데이타가 있으면, QUERY 수행
	 * write 가 필요하면 true 를 리턴
	 * @return
	 * @throws IOException
	 */
	public abstract boolean processRequest() throws IOException;
	/**
	 * 채널을 반환한다. 하위 클래스만 호출할 수 있다. 그것도 모든 하위 클래스에서... 동일 계열에서만 사용하기 위해
	 * @return
	 */
	protected SocketChannel getChannel()
	{
		return socketChannel;
	}

	/**
	 * Set the channel for this IChannelReadWriteHandler.
	 * @param socketChannel The channel.
	 */
	public void setSocketChannel(SocketChannel socketChannel) {
		this.socketChannel = socketChannel;
	}

	/**
	 * Sends a response with code -1 and the exception message, then always closes the channel,
	 * even when that send fails.
	 */
	public void errorSend(Exception ex) {

		try {
			MakePacket.makePacket(socketChannel, new ResponseMsg(-1,ex.getMessage()));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			channelClose();
		}
	}
}
