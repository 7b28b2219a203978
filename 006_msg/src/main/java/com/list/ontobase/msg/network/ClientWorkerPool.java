package com.list.ontobase.msg.network;

import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 클라이언트소켓채널의 pool관리기
 */
public class ClientWorkerPool {
	// 최대 소켓채널 생성가능 크기
	private final int DEFAULT_POOL_SIZE = 200;
	// 최대 소켓채널 생성대기시간
	private final int DEFAULT_POOL_WAIT_TIME = 300;

	private String ip;
	private int port;
	private int pool_wait_time = DEFAULT_POOL_WAIT_TIME;

	// pool생성 가능한 최대 갯수
	private int default_pool_size = DEFAULT_POOL_SIZE;

	// 초기 생성 갯수가 저장되며, 이것을 활용하면 pool에서 확보할 수 없더라도 최대갯수까지 확장되어 소켓 채널을 생성할 수 있습니다.
	private int worker_size = 0;

	/**
	 * Holds the idle workers. worker_size counts every worker created, both idle and checked out.
	 */
	private List pool;

	/**
	 * 생성자
	 * 
	 * @param ip
	 * @param port
	 */
	public ClientWorkerPool(String ip, int port) {
		this.ip = ip;
		this.port = port;
		pool = new ArrayList();
		// The pool is filled to the cap of 200 here. The expansion branch is therefore reached
		// only after removeClinetWorkerPool lowers worker_size.
		for (int idx = 0; idx < default_pool_size; idx++) {
			ClientWorker clientWorker = new ClientWorker(ip, port);
			pool.add(clientWorker);
			worker_size++;
		}// end for
	}// end ClientWorkerPool()

	/**
	 * 응답메세지를 반환한다.
	 * 
	 * @param msg    요청메세지 객체
	 * @return
	 * @throws OntoException
	 */
	public ResponseMsg call(RequestMsg msg) throws OntoException {
		// This may block until a worker is free. The finally block returns the worker even when
		// the call throws.
		ClientWorker worker = getClientWorker();
		ResponseMsg repMSG;
		try {
			repMSG = worker.call(msg);
		} catch (IOException e) {
			throw new OntoException(e);
		} finally {
			releaseClientWorker(worker);
		}
		return repMSG;
	}

	/**
	 * Pool에서 소켓채널 작업객체를 꺼내 반환한다.
	 * 
	 * @return ClientWorker
	 */
	public synchronized ClientWorker getClientWorker() {
		ClientWorker clientWorker = null;
		// ------------------------------------------------------
		// Pool객체가 생성되어있는지 검사
		// 1. 현재 Pool에 없는 경우 새로 생성한다. => 이벤트사건 발생건수가 Pool사이즈보다 크므로..
		// (단, 최대 Pool갯수 한계 검토하여 초과시 wait)
		// 2. 현재 Pool에 있는 경우 기존 Pool반환..
		// ------------------------------------------------------
		while (clientWorker == null) {
			// The pool is checked again after every wake-up or timeout, because another waiter may
			// already have taken the returned worker.
			if (pool.size() == 0) {// 1. 현재 Pool에 없는 경우 -
				if (worker_size >= default_pool_size) {
					// ------------------------------------------------------
					// 현재 생성된 소켓채널이 Pool에서 꺼내갈수있는 최대 갯수를 넘기 때문에
					// 소켓채널생성안하고..
					// Pool반납을 대기한다.
					// ------------------------------------------------------
					try {
						// The wait releases the monitor for up to 300 ms. There is no overall
						// limit, so a caller waits until some worker comes back.
						wait(pool_wait_time);
					} catch (InterruptedException ex) {
						// The interrupt is swallowed and the wait starts again. wait() has already
						// cleared the interrupt status.
						continue;
					}
				} else {
					clientWorker = new ClientWorker(ip, port);
					worker_size++;
				}
			} else {
				// 현재 Pool에 있는 경우
				// - 기존 생성된 Pool을 반환..
				clientWorker = (ClientWorker) pool.remove(0);
			}// end if
		}// end while
		return clientWorker;
	}// end getClientWorker

	/**
	 * ****************************************************
	 * <p>
	 * 사용된 소켓채널을 반납한다.
	 * </p>
	 * 
	 * @param clientWorker 소켓채널 작업객체
	 */
	public synchronized void releaseClientWorker(ClientWorker clientWorker) {
		// ---------------------------------------------------
		// 반환된 ClientWorker의 채널을 닫아,
		// ClientWorker가 재사용될수 있도록 초기화한다.
		// 그리고, pool에 넣어준다.
		// ---------------------------------------------------
		clientWorker.channelClose();
		// Membership is not checked. Each worker taken must be released exactly once, or it will
		// sit in the list twice.
		pool.add(clientWorker);
		notifyAll();
	}// end releaseClientWorker()

	/**
	 * 소켓채널을 pool에서 제거한다.
	 * @param clientWorker 소켓채널 객체
	 */
	public synchronized void removeClinetWorkerPool(ClientWorker clientWorker) {
		pool.remove(clientWorker);
		clientWorker.channelClose();
		// The count drops even if the worker was not in the list. Call this only for a worker this
		// pool created.
		worker_size--;
		notifyAll();
	}// end removeClinetWorkerPool

	// ----------------------------------------------
	// end Methods
	// ----------------------------------------------
	private static Map poolInstance = new HashMap(); // ip:port별 pool 인스턴스
	/**
	 * 객체선언 static Method
	 * 
	 * @return ip:port별 ClientWorkerPool 객체
	 */

	public static synchronized ClientWorkerPool getInstance(String ip, int port) {
		// The key is the text as given, so a host name and its address get separate pools.
		String key = ip + ":" + port;
		ClientWorkerPool workerPool = (ClientWorkerPool) poolInstance.get(key);
		if (workerPool == null) {
			workerPool = new ClientWorkerPool(ip, port);
			poolInstance.put(key, workerPool);
		}
		return workerPool;
	}
}
