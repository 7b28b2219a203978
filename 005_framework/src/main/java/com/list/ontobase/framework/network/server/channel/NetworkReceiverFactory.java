/*
 * Supplies a new NetworkReceiver for each socket the acceptor takes, binding the channel to it
 * before the acceptor registers it with the server.
 */
package com.list.ontobase.framework.network.server.channel;

import com.list.ontobase.framework.network.server.NetworkReceiver;

import java.nio.channels.SocketChannel;

public class NetworkReceiverFactory implements IChannelReadWriteHandlerFactory {

	public IChannelReadWriteHandler createHandler(
			SocketChannel socketChannel) {
		NetworkReceiver receiver = new NetworkReceiver();
		receiver.setSocketChannel(socketChannel);
		return receiver;
	}

}
