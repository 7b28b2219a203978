package com.list.ontobase.msg.network.result;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * A session on one pooled worker. Each create call replaces the session's channel, and release
 * gives the worker back.
 */
public interface Connection {
	/**
	 * 연결을 종료한다.
	 */
	void release();
	/**
	 * 쿼리 메시지를 생성한다.
	 * 
	 * @param clientRef
	 * @param query
	 * @return
	 * @throws IOException
	 */
	IMessage createQueryMessage(String clientRef, String query) throws IOException;
	
	/**
	 * 메시지를 생성한다.
	 * 
	 * @param clientRef
	 * @param target
	 * @param reflector
	 * @return
	 * @throws IOException
	 */
	IMessage createMessage(String clientRef, String target, String reflector) throws IOException;
	
	/**
	 * 쿼리를 수행할 채널을 반환한다.
	 * 
	 * @return
	 */
	SocketChannel getConnectChannel();
}
