package com.list.ontobase.framework.service.manager.server.receiver;

import com.list.ontobase.framework.network.server.channel.AbsChannelReadWriteHandler;
import com.list.ontobase.msg.message.MakePacket;
import com.list.ontobase.msg.message.ResponseMsg;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * <p>
 * Title: ManagerHandler 클래스 (CarrotServerChannelHandler).
 * </p>
 * <p>
 * Description: Manager Server에서 요청을 받고 응답을 하는 역할을 하는 Handler
 * </p>
 * 
 * 
 */
public abstract class ManagerHandler extends AbsChannelReadWriteHandler {
	/**
	 * <p>
	 * 응답.
	 * </p>
	 * 
	 * @param socketChannel
	 *            SocketChannel
	 * @param response
	 *            ResponseMsg
	 */
	public void send(SocketChannel socketChannel, ResponseMsg response) {
		// The channel is closed in finally, so each call ends the connection whether or not the
		// response went out.
		try {
			MakePacket.makePacket(socketChannel, response);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			channelClose();
		}
	}
}
