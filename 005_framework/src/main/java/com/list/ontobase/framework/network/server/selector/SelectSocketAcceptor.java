package com.list.ontobase.framework.network.server.selector;

import com.list.ontobase.framework.network.server.NetworkServer;
import com.list.ontobase.framework.network.server.channel.IChannelReadWriteHandler;
import com.list.ontobase.framework.network.server.channel.IChannelReadWriteHandlerFactory;
import com.list.ontobase.msg.common.OntoException;

import java.net.SocketAddress;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

public class SelectSocketAcceptor {

	SocketAddress socketAddress;
	NetworkServer server;

	IChannelReadWriteHandlerFactory factory;

	boolean isStop = false;
	/**
	 * @return the stop
	 */
	public boolean isStop() {
		return isStop;
	}

	/**
	 * @param isstop the stop to set
	 */
	public void setStopped(boolean isstop) {
		this.isStop = isstop;
	}

	/**
	 * Create a new acceptor for a particular IChannelReadWriteHandlerFactory.
	 * @param factory The factory which will produce handlers.
	 * @param socketAddress The address to bind to.
	 */
	public SelectSocketAcceptor(NetworkServer server, IChannelReadWriteHandlerFactory factory, final SocketAddress socketAddress) {
		this.server = server;
		this.factory = factory;
		// Stored only here; the shown code never binds it.
		this.socketAddress = socketAddress; // 이 값은 선언된 값이고, 서버 기동시 설정될 것이다.

	}

	/**
	 * If the accept flag is set for this connection, accept the socket.<br>
	 * This! is where a new IChannelReadWriteHandler gets created.<br>
	 *
	 * @param selectionKey The socket from this to be accepted.
	 * @return <code>true</code> to remove the key from this selector; <code>false</code> once a handler was registered
	 */
	public boolean readyToAccept(SelectionKey selectionKey) throws OntoException {
		try
		{
			// With a non-blocking server channel accept can yield null when no connection is
			// pending.
			SocketChannel socketChannel = ((ServerSocketChannel)selectionKey.channel()).accept();
			if (socketChannel != null)
			{
				// Must be non-blocking before registration, or register throws
				// IllegalBlockingModeException.
				socketChannel.configureBlocking(false);

				IChannelReadWriteHandler rwHandler = factory.createHandler(socketChannel);
				if (rwHandler == null)
				{
					// 생성비용이 걸리고, 새로운 핸들러를 구성하는것이 필요하지만, 생성되기 싫으면 null 을 리턴한다.
					socketChannel.close();
					return false;
				}
				// Returning false keeps the accept key registered so later connections are still
				// accepted.
				server.registerRWHandler(rwHandler, socketChannel);
				// 새로운 핸들러를 read/write Loop에 추가
				return false;
			}
			else
			{
				// handler의 소켓 채널이 Null 이다.
				System.out.println("handler의 소켓 채널이 Null 이다.");
			}

		} catch (ClosedChannelException cce) {
			// 채널이 이미 닫혀 있으면 키를 제거한다.
			return true;
		} catch (Exception e) {
			//심각하지는 않지만, 예상치 못했던 오류이다.
			throw new OntoException(getClass().getSimpleName(), "readyToAccept", e.getMessage());
		}
		// A null accept also ends here with false, so the accept key stays registered.
		return false;
	}

	public SocketAddress getSocketAddress() {
		return socketAddress;
	}


}
