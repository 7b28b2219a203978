package com.list.ontobase.framework.service.manager.server.frwk;

import com.list.ontobase.framework.common.OntoComponentService;
import com.list.ontobase.framework.network.server.ServerSocketCFG;
import com.list.ontobase.framework.service.manager.command.frwk.AServerCommand;
import com.list.ontobase.framework.service.manager.server.ManagerServer;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.ResponseMsg;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * <p>
 * Title: ServerManager
 * </p>
 * <p>
 * Description: 관리 서비스 관리자. 사용자가 관리 작업에 주로 필요한 메소드를 제공.
 * </p>
 * 
 * 
 */
public abstract class ServerManager implements OntoComponentService {
	/**
	 * Stays null if building the socket config throws, because the IOException is only printed.
	 */
	public AManagerServer managerServer = null;

	public ServerManager() {
		try {
			managerServer = new ManagerServer(new ServerSocketCFG());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ServerManager(String ip, int port) {
		try {
			// InetSocketAddress throws IllegalArgumentException for a port outside 0 to 65535. An
			// unresolvable host does not throw here.
			managerServer = new ManagerServer(new ServerSocketCFG(new InetSocketAddress(ip, port)));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * 콘솔매니저 동작시키기.
	 * </p>
	 * 
	 * @throws OntoException
	 *             OntoException
	 */
	public abstract void startManager() throws OntoException;

	/**
	 * <p>
	 * 콘솔매니저 중지시키기.
	 * </p>
	 * 
	 * @throws OntoException
	 *             OntoException
	 */
	public abstract void stopManager() throws OntoException;

	/**
	 * 관리자 서버가 실행 중.
	 */
	public boolean isRunningManager = false;

	/**
	 * <p>
	 * 명령을 입력, 서버에 보냄.
	 * </p>
	 * 
	 * @param _serverCommand
	 *            AServerCommand
	 * @return ResponseMsg
	 * @throws OntoException
	 *             OntoException
	 */
	public ResponseMsg commandRequest(AServerCommand _serverCommand) throws OntoException {
		// Returns the command's own response unchanged.
		return _serverCommand.request();
	}
}
