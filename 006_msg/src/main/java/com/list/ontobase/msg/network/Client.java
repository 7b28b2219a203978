package com.list.ontobase.msg.network;

import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;

/**
 * 서버에 요청메세지를 보내고 응답메세지를 받는다.
 * ip:port별 ClientWorkerPool을 통해 요청마다 소켓채널을 연결한다.
 */
public class Client {

	private String ip;
	private int port;

	public Client(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	/**
	 * @param msg 요청메세지 객체
	 * @return 응답메세지, 서버가 응답없이 끝낸 경우 null
	 * @throws OntoException
	 */
	public ResponseMsg request(RequestMsg msg) throws OntoException {
		// This object holds no connection; the pool is looked up on every call.
		return ClientWorkerPool.getInstance(ip, port).call(msg);
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}
}
