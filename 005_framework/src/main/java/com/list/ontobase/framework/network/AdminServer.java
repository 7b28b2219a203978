/*
 * Starts and stops the network manager's component services through one lazily created AdminServer
 * instance. Each method turns the UnknownHostException declared by NetworkManager.getInstance into
 * an OntoException. main starts the server on the configured host and then registers a JVM
 * shutdown hook.
 */
package com.list.ontobase.framework.network;

import com.list.ontobase.msg.common.OntoException;

import java.net.UnknownHostException;

/**
 *
 *	네트워크 및 서버 관리를 담당하는 클래스 (실질적으로 이 클래스를 가지고 Server관리를 하다됨)
 *
 */
public class AdminServer {

	// ***** 전역변수 선언 ***** //
	private static AdminServer instance = null;

	// ***** 생성자 ***** //
	private AdminServer() {
		super();
	}

	// ***** 인스턴스 생성 및 반환 ***** //
	public static AdminServer getInstance() {
		if (instance == null) {
			instance = new AdminServer();
		}
		return instance;
	}

	// ***** 서버 시작!! & 종료!! ***** //

	public void startServer() throws OntoException {
		try {
			NetworkManager.getInstance().startComponentService();
		}
		catch (UnknownHostException e) {
			throw new OntoException(e);
		}
	}

	/**
	 * The host name only matters when no NetworkManager exists yet; otherwise the existing
	 * instance and its host are started.
	 */
	public void startServer(String _hostName) throws OntoException {
		try {
			NetworkManager.getInstance(_hostName).startComponentService();
		}
		catch (UnknownHostException e) {
			throw new OntoException(e);
		}
	}

	public void stopServer() throws OntoException {
		try {
			NetworkManager.getInstance().stopComponentService();
		}
		catch (UnknownHostException e) {
			throw new OntoException(e);
		}
	}

	/**
	 * Reaches the same single NetworkManager. If none exists, one is created for this host, and
	 * its stop throws because it has no server.
	 */
	public void stopServer(String _hostName) throws OntoException {
		try {
			NetworkManager.getInstance(_hostName).stopComponentService();
		}
		catch (UnknownHostException e) {
			throw new OntoException(e);
		}
	}

	// ***** 메인 메소드 ***** //
	public static void main(String[] args) throws OntoException {
		AdminServer.getInstance().startServer();
		// Registered only after a successful start, so Ctrl-C stops the running server.
		NetworkManager.stopOnShutdown();
	}
}
