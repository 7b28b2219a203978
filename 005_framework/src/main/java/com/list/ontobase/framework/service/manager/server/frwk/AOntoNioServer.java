/*
 * Single-threaded NIO server loop. readyAccept opens a selector and registers the configured
 * server socket for accepts, and runThread then selects until no keys are ready. Each accepted
 * connection is set non-blocking, registered for read and write, and paired in tmpMap with a new
 * ManagerReceiver. When the channel becomes readable, its receiver is taken from the map and asked
 * to handle it. Errors on a client channel cancel its key, drop it from the map and close it.
 * stopThread asks the loop to stop and closes the socket and selector.
 */
package com.list.ontobase.framework.service.manager.server.frwk;

import com.list.ontobase.framework.common.OntoThread;
import com.list.ontobase.framework.network.server.ServerSocketCFG;
import com.list.ontobase.framework.service.manager.log.LogManager;
import com.list.ontobase.framework.service.manager.server.receiver.ManagerReceiver;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.common.OntoException;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * Title: 수신서버.
 * </p>
 * <p>
 * Description: 관리자의 명령어/응답을 처리해주는 프로그램.
 * </p>
 * 
 * 
 */
public abstract class AOntoNioServer extends OntoThread {
	Selector selector;
	ServerSocket serverSocket = null;
	ServerSocketCFG cfg = null;

	/**
	 * @param cfg_
	 */
	public AOntoNioServer(ServerSocketCFG cfg_) {
		super("Manager_Nio_Server");
		cfg = cfg_;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.framework.common.OntoThread#runThread()
	 */
	public void runThread() throws OntoException {
		try {
			boolean time = false;
			// A select result of 0 ends the loop; a closed selector throws instead, and the outer
			// catch absorbs that.
			while (selector.select() > 0) {
				Set<SelectionKey> keys = selector.selectedKeys();
				Iterator<SelectionKey> iter = keys.iterator();
				while (iter.hasNext()) {
					SelectionKey selectedKey = iter.next();
					// The selector never clears its selected set itself, so without this removal
					// the key would be handled again on the next round.
					iter.remove();
					SelectableChannel channel = selectedKey.channel();
					try {
					if (channel instanceof ServerSocketChannel) {
						acceptServersocket(selectedKey);
					} else {
						SocketChannel socketChannel = (SocketChannel) channel;
						if (selectedKey.isReadable()) {
							ManagerReceiver tServer = tmpMap.remove(socketChannel);
							tServer.selector = this.selector;
							time = tServer.readWriteChannel(); // 클라이언트와 대응하는 작업 쓰레드를 실행합니다.

							// When readWriteChannel returns true, the key is cancelled so the
							// selector stops reporting this channel.
							if (time) {
								selectedKey.cancel();
							}
						}
					}
					} catch (Exception e) {
						e.printStackTrace();
						// Only client channels are cleaned up; a failure on the server socket key
						// is printed and the loop goes on.
						if (channel instanceof SocketChannel) {
							selectedKey.cancel();
							tmpMap.remove(channel);
							closeChannel((SocketChannel) channel);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.framework.common.OntoThread#stopThread()
	 */
	public void stopThread() throws OntoException {
		stopRequest();
		close();
	}

	public void readyAccept() throws OntoException {

		try {
			selector = Selector.open();
			serverSocket = cfg.createServerSocket();
			serverSocket.getChannel().register(selector, SelectionKey.OP_ACCEPT);
		} catch (IOException e) {
			throw new OntoException(e);
		}
	}

	/**
	 * Holds each accepted client channel's receiver from accept until that channel's readable
	 * event takes it out.
	 */
	ConcurrentHashMap<SocketChannel, ManagerReceiver> tmpMap = new ConcurrentHashMap<SocketChannel, ManagerReceiver>();

	/**
	 * 서버소켓에 클라이언트 접속 신호가 들어오면, 클라이언트와 연결하고, 선택기에 생성된
	 * 연결을 등록합니다.
	 */

	public SocketChannel acceptServersocket(SelectionKey selectionKey) {
		SocketChannel socketChannel = null;
		try {
			// 아래 accept 메소드를 호출하면 클라이언트 접속 신호가 올 때까지 블로킹 된다.
			socketChannel = ((ServerSocketChannel) selectionKey.channel()).accept();
			// accept can yield null; then nothing is registered and null is returned.
			if (socketChannel != null) {
				socketChannel.configureBlocking(false);
				ManagerReceiver tServer = new ManagerReceiver();
				tServer.setSocketChannel(socketChannel);
				// Write readiness is also requested, but the loop acts only on readable keys.
				socketChannel.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
				tmpMap.put(socketChannel, tServer);
			}
		} catch (IOException e) {
			LogManager.getLogInstance("consoleManager").waring(ResourceBundleUtil.getMsg(32261));
			e.printStackTrace();
		}
		return socketChannel;
	}
	
	public void closeChannel(SocketChannel socketChannel) {
		if (socketChannel != null) {
			// Threads waiting on this channel object are woken before it is closed.
			synchronized (socketChannel) {
				socketChannel.notifyAll();
				try {
					socketChannel.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	/**
	 * IOExceptions while closing are dropped.
	 */
	private void close() {
		try {
			if (serverSocket != null) {
				serverSocket.getChannel().close();
				serverSocket.close();
			}
			selector.close();
		} catch (IOException e) {
			// No Log
		}
	}

	@Deprecated
	public abstract void executeRead(SocketChannel socketChannel);

	@Deprecated
	public abstract void executeWrite(SocketChannel socketChannel);

}
