/*
 * Builds each accepted connection's read/write handler; returning null makes the acceptor close
 * the socket.
 */
package com.list.ontobase.framework.network.server.channel;

import java.nio.channels.SocketChannel;

public interface IChannelReadWriteHandlerFactory {

	public IChannelReadWriteHandler createHandler(SocketChannel socketChannel);
}
