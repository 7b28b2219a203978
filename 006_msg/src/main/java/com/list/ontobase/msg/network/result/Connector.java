package com.list.ontobase.msg.network.result;

import com.list.ontobase.msg.network.ClientWorker;
import com.list.ontobase.msg.network.ClientWorkerPool;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * Keeps one worker from the first create call until release. Each create call closes the previous
 * channel, so only the most recent message can be executed.
 */
public class Connector implements Connection {
	private SocketChannel channel = null;
	private ClientWorker worker = null;
	private ClientWorkerPool pool = null;
	
	/**
	 * No worker is taken here. The first create call takes one and may block.
	 */
	public Connector(ClientWorkerPool _pool) throws IOException {
		pool = _pool;
	}
	
	/**
	 * 연결을 종료한다.
	 */
	public void release() {
		if (pool != null && worker != null) {
			// The channel stays open: a result set reads its next batches from it and closes it
			// after the last one; ResultSetFetch closes it for other replies. The worker field is
			// not cleared, so call release only once.
			pool.releaseClientWorker(worker);
		}
	}
	
	/**
	 * 쿼리 메시지를 생성한다.
	 * 
	 * @param serviceName
	 * @param _query
	 * @return
	 * @throws IOException
	 */
	public IMessage createQueryMessage(String serviceName, String _query) throws IOException {
		if (channel != null) {
			channel.close();
		}
		if (worker == null) {
			worker = pool.getClientWorker();
		}
		channel = worker.connect();
		// Query messages always use this fixed reflector name.
		Message m = new Message("com.list.ontobase.framework.msg.net.SparqlQueryNetFetchMsg", this);
		m.setServiceName(serviceName);
		m.setQuery(_query);
		return m;
	}
	
	/**
	 * 쿼리를 수행할 채널을 반환한다.
	 * 
	 * @return
	 */
	public SocketChannel getConnectChannel() {
		return channel;
	}

	public IMessage createMessage(String serviceName, String storeName, String reflector) throws IOException {
		if (channel != null) {
			channel.close();
		}
		if (worker == null) {
			worker = pool.getClientWorker();
		}
		channel = worker.connect();
		Message m = new Message(reflector, this);
		m.setServiceName(serviceName);
		m.setStoreName(storeName);
		return m;
	}

}
