package com.list.ontobase.msg.network;

import com.list.ontobase.msg.message.MakePacket;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.channels.SocketChannel;

/**
 * Each call opens a fresh channel to ip:port, sends one request, reads one reply and closes the
 * channel again. No connection stays open between calls.
 */
public class ClientWorker {
	private final String ip;
	private final int port;
	private final int socketTimeout = 3000;

	private SocketChannel socketChannel = null;

	/**
	 * 생성자
	 * 
	 * @param ip
	 * @param port
	 */
	public ClientWorker(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}
	
	/**
	 * 소켓 채널을 생성한다.
	 * 
	 * @return
	 */
	public SocketChannel connect() throws IOException {
		return connect(socketTimeout);
	}

	/**
	 * 소켓채널을 생성한다.
	 * 
	 * @param timeout
	 * @return
	 */
	public SocketChannel connect(int timeout) throws IOException {
		// The host name is resolved again on every connect. getByName is the inherited InetAddress
		// method, so any host name or literal is accepted.
		SocketAddress inetAddress = new InetSocketAddress(Inet4Address.getByName(ip), port);
		SocketChannel socketChannel = null;
		try {
			socketChannel = SocketChannel.open();
			// A newly opened channel is in blocking mode, so connect returns only once connected
			// (or throws after timeout milliseconds), and finishConnect then reports true.
			socketChannel.socket().connect(inetAddress, timeout);
			while (!socketChannel.finishConnect());
			return socketChannel;
		} catch (SocketException se) {
			se.printStackTrace();
			throw new SocketException("[" + ip + ":" + port + "] 주소로 접속할 수 없습니다.");
		} catch (SocketTimeoutException ce) {
			// SocketTimeoutException is an InterruptedIOException, not a SocketException, so it
			// needs its own branch.
			throw new SocketTimeoutException("[" + ip + ":" + port + "] 주소로 접속대기시간이 초과하였습니다.");
		}
	}

	/**
	 * *************************************************** 이벤트 메시지를 전송한다. *
	 * 
	 * @param msg
	 * @return
	 * @throws IOException
	 */
	public ResponseMsg call(RequestMsg msg) throws IOException {
		// The channel is kept in a field, so one worker must serve only one call at a time. The
		// pool hands each worker to a single caller.
		socketChannel = connect();
		if (socketChannel != null && socketChannel.isConnected()) {
			return transferPacket(msg);
		}
		channelClose();
		return null;
	}// end call()
	
	int mockID = 0;

	/**
	 * ********************************************* 이벤트 메시지를 전송한다.
	 * 
	 * @param requestMSG
	 * @return 응답메시지객체
	 */
	private ResponseMsg transferPacket(RequestMsg requestMSG) {
		ResponseMsg response = null;
		try {
			MakePacket.makePacket(socketChannel, requestMSG);
			// Header 1 means a reply follows. Header 2 means no reply and returns null. Any other
			// header is printed and also returns null.
			int headerType = MakePacket.takeHeader(socketChannel);

			if (headerType == MakePacket.MOCK_HEADER) {
				response = restorationMsg(socketChannel);
			} else if (headerType == MakePacket.MOCK_CLOSE) {
				// 전송 실패: 응답메시지 없음
			}// end if
			else {
				throw new Exception("잘못된 패킷이 들어왔습니다..");
			}// end else if
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The channel is closed on every path, whether the transfer succeeded or failed.
			channelClose();
		}
		return response;
	}// end transferPacket()

	/**
	 * *********************************************** 응답메시지를 복원한다.
	 * 
	 * @param channel
	 * @return 응답메시지
	 * @throws IOException
	 */
	private ResponseMsg restorationMsg(SocketChannel channel) throws IOException {
		// 1. 패킷에 포함된 이름 문자열은 읽고 버린다.
		ChannelUtil.readString(channel);
		// 2. ResponseMsg 구성하고 리턴
		ResponseMsg msg = new ResponseMsg();
		// The name string must be consumed first, because the body follows it on the wire.
		msg.deserialize(channel);
		return msg;
	}// end restorationMsg()

	/**
	 * 채널을 닫아주는 메소드
	 */
	protected void channelClose() {
		channelClose(socketChannel);
	}
	
	protected void channelClose(SocketChannel socketChannel) {
		try {
			if (socketChannel != null) {
				socketChannel.close();
			}
		} catch (IOException e) {
			// 닫힐수 없으면 자원해제를 위해 채널 null만들자.
			e.printStackTrace();
		} finally {
			socketChannel = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[ClientWorker]");
		sb.append(" (ip) ");
		sb.append(ip);
		sb.append(" (port)");
		sb.append(port);
		return sb.toString();
	}// end toString
}// end class
