package com.list.ontobase.framework.util.network;

import com.list.ontobase.framework.network.NetworkManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.CloneProperty;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.framework.util.StringUtil;
import com.list.ontobase.framework.util.network.server.ServerInfo;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.BooleanData;
import com.list.ontobase.msg.mgr.body.ResGetServicesInfoMsg;
import com.list.ontobase.msg.network.Client;
import com.list.ontobase.msg.network.ClientWorkerPool;
import com.list.ontobase.msg.setting.ServiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Title: ServerUtil
 * </p>
 * <p>
 * Description: 서버 관련 유틸리티
 * </p>
 */
public class ServerUtil {
	/**
	 * 서버로부터 응답을 받지 못한 상태
	 */
	public final static char NO_RESPONSE = '0'; // Client 요청에 대한 응답 없음
	/**
	 * 서버가 동작하지 않는 상태.(Dead or Idle Status)
	 */
	public final static char NOT_RUNNING = '3';
	/**
	 * 서버가 동작 중인 상태(Running Status)
	 */
	public static final char RUNNING = '5';
	/**
	 * 클라이언트로 부터 요청된 스토어가 지정된 서비스에 존재함.
	 */
	public static final char EXISTSTORE = '8';

	/**
	 * 클라이언트로 부터 요청된 스토어가 지정된 서비스에 존재하지 않음.
	 */
	public static final char NO_EXISTSTORE = '9';

	/**
	 * 서버의 IP, Port를 입력 받아 해당 서버의 동작 여부를 체크한다. 1. 현재 수행 중인 서버에 대한 체크인
	 * 경우는 NetworkManager의 동작 여부를 직접 확인하고, 다른 서버에 대한 체크 시에는
	 * AliveServerCheckMessage를 포함하는 Client의 리퀘스트를 송신하도록 한다. 2. 성공 응답을 받은 경우
	 * Running Status 반환 3. 실패 응답을 받은 경우 : Dead or Idle Status 반환 4. 요청 서버에
	 * 대한 응답을 받지 못한 경우 : NO_RESPONSE 반환
	 * 
	 * @param managerIP
	 *            String
	 * @param managerPort
	 *            int
	 * @return char
	 */
	public static char isAliveServer(String managerIP, int managerPort) {
		Client client = null;
		RequestMsg request = null;
		ResponseMsg response = null;
		char alive = NO_RESPONSE;

		try {
			// The local address and store port are checked first, so a self check reads the
			// NetworkManager state and sends no request to itself.
			if (PropManager.getInstance().getSystemProp().getIp()
					.equalsIgnoreCase(managerIP.trim())
					&& PropManager.getInstance().getSystemProp().getPort() == managerPort) {
				if (NetworkManager.isNetworkServerRunning()) {
					return RUNNING;
				}
				return NOT_RUNNING;
			} else {
				client = new Client(managerIP, managerPort);
				request = new RequestMsg(
						"com.list.ontobase.framework.service.manager.msg.AliveServerCheckMessage");

				response = client.request(request);
				// Codes other than 1 and -1 leave NO_RESPONSE in place, and so does any exception,
				// including a null response.
				if (response.getCode() == 1) {
					alive = RUNNING;
				} else if (response.getCode() == -1) {
					alive = NOT_RUNNING;
				}
			}
		} catch (Exception e) { // 응답 오류 및 기타 오류
			alive = NO_RESPONSE;
		}

		return alive;
	}

	/**
	 * serverName 에 매핑된 ip와 포트로 해당 서버의 동작 여부를 체크한다.
	 * 
	 * @param serverName
	 *            String
	 * @throws OntoException
	 *             잘못된 서버명인 경우
	 * @return char
	 */
	public static char isAliveServer(String serverName) throws OntoException {
		String ip = "";
		int port = 0;

		CloneProperty cloneProp = PropManager.getInstance().getCloneProp()
				.getCloneProperty(serverName);

		// A name missing from the clone settings is taken as the main server only when it equals
		// the system alias after trimming.
		if (cloneProp == null) {
			if (PropManager.getInstance().getSystemProp().getAlias().trim()
					.equals(serverName.trim())) {
				ip = PropManager.getInstance().getSystemProp().getIp();
				port = PropManager.getInstance().getSystemProp()
						.getManagerPort();
			} else {
				throw new OntoException("잘못된 서버명이 들어왔습니다. serverName = ["
						+ serverName + "]");
			}
		} else {
			ip = cloneProp.getIp();
			port = cloneProp.getManagerPort();
		}
		// Both clone servers and the main server are checked through their manager port, not their
		// store port.
		return isAliveServer(ip, port);
	}

	public static List<ServerInfo> getCloneServerList() {
		List<ServerInfo> serverList = new ArrayList<ServerInfo>();
		CloneProperty[] cloneList;
		cloneList = PropManager.getInstance().getCloneProp().getCloneProperty();
		for (int idx = 0; idx < cloneList.length; idx++) {
			// Clone entries come first and the main server is always added last, so the list is
			// never empty.
			serverList.add(cloneList[idx]);
		}
		serverList.add(PropManager.getInstance().getSystemProp()
				.getMainServerInfo());
		return serverList;
	}

	/**
	 * 원격 서버의 모든 서비스 설정 정보를 갖는 ServiceInfo[]값을 반환한다.
	 * 
	 * @param managerIP
	 *            String
	 * @param managerPort
	 *            int
	 * @return ServiceInfo[]
	 */
	public static ServiceInfo[] getRemoteServerInfo(String managerIP,
			int managerPort) throws OntoException {
		ServiceInfo[] info = null;

		try {
			char serverStatus = isAliveServer(managerIP, managerPort);

			// Only a missing response stops the call; NOT_RUNNING still goes on to request the
			// service info.
			if (serverStatus == NO_RESPONSE) {
				throw new OntoException(ResourceBundleUtil.getMsg(managerIP,
						managerPort, 32601));
			}

			ClientWorkerPool worker = new ClientWorkerPool(managerIP,
					managerPort);
			RequestMsg request = new RequestMsg(
					"com.list.ontobase.framework.service.manager.msg.GetServerInfoMessage");
			ResponseMsg response = worker.call(request);
			// The cast fails with ClassCastException if the response carries a different data
			// type.
			ResGetServicesInfoMsg receiveData = (ResGetServicesInfoMsg) response
					.getData();
			// 전체 서비스의 설정 정보를 가지는 ServiceInfo[]
			info = receiveData.getAllServices();

		} catch (OntoException e) {
			throw e;
		}

		return info;
	}

	/**
	 * serverName 에 매핑된 ip와 Manager 포트를 조회한다. 조회 결과는 매개변수에만 대입되므로 호출자에게는
	 * 반영되지 않는다.
	 * 
	 * @param serverName
	 *            String
	 * @throws OntoException
	 *             잘못된 서버명인 경우
	 */
	@Deprecated
	public static void setAddresInfo(String serverName, String ip, int port)
			throws OntoException {

		CloneProperty cloneProp = PropManager.getInstance().getCloneProp()
				.getCloneProperty(serverName);

		if (cloneProp == null) {
			if (PropManager.getInstance().getSystemProp().getAlias().trim()
					.equals(serverName.trim())) {
				// Java passes these arguments by value, so the assigned ip and port never reach
				// the caller.
				ip = PropManager.getInstance().getSystemProp().getIp();
				port = PropManager.getInstance().getSystemProp()
						.getManagerPort();
			} else {
				throw new OntoException("잘못된 서버명이 들어왔습니다. serverName = ["
						+ serverName + "]");
			}
		} else {
			ip = cloneProp.getIp();
			port = cloneProp.getManagerPort();
		}
	}

	public static boolean isMainServer(String serverName) {

		CloneProperty cloneProp = PropManager.getInstance().getCloneProp()
				.getCloneProperty(serverName);

		// A name present in the clone settings is never the main server, even when it also matches
		// the alias.
		if (cloneProp == null) {
			if (PropManager.getInstance().getSystemProp().getAlias().trim()
					.equals(serverName.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * serverName 에 매핑된 ip와 Manager 포트를 "ip port" 형태의 문자열로 반환한다.
	 * 
	 * @param serverName
	 *            String
	 * @throws OntoException
	 *             잘못된 서버명인 경우
	 * @return String
	 */
	public static String getIpManagerPortKeySet(String serverName)
			throws OntoException {
		String ip = "";
		int port = 0;

		CloneProperty cloneProp = PropManager.getInstance().getCloneProp()
				.getCloneProperty(serverName);

		if (cloneProp == null) { // Main 서버의 설정일 경우.
			if (PropManager.getInstance().getSystemProp().getAlias().trim()
					.equals(serverName.trim())) {
				ip = PropManager.getInstance().getSystemProp().getIp();
				port = PropManager.getInstance().getSystemProp()
						.getManagerPort();
			} else {
				throw new OntoException(ResourceBundleUtil.getMsgPre(
						"[serverName:" + serverName + "]", null, 32500));
			}
		} else {
			ip = cloneProp.getIp();
			port = cloneProp.getManagerPort();
		}
		// The single space is the separator that existStore later splits on.
		return ip + " " + port;
	}

	/**
	 * serverName 에 매핑된 ip와 Store 포트를 "ip port" 형태의 문자열로 반환한다.
	 * 
	 * @param serverName
	 *            String
	 * @throws OntoException
	 *             잘못된 서버명인 경우
	 * @return String
	 */
	public static String getIpStorePortKeySet(String serverName)
			throws OntoException {
		String ip = "";
		int port = 0;

		CloneProperty cloneProp = PropManager.getInstance().getCloneProp()
				.getCloneProperty(serverName);

		if (cloneProp == null) { // Main 서버의 설정일 경우.
			if (PropManager.getInstance().getSystemProp().getAlias().trim()
					.equals(serverName.trim())) {
				ip = PropManager.getInstance().getSystemProp().getIp();
				port = PropManager.getInstance().getSystemProp().getPort();
			} else {
				throw new OntoException(ResourceBundleUtil.getMsgPre(
						"[serverName:" + serverName + "]", null, 32500));
			}
		} else { // 복제서버의 설정일 경우.
			ip = cloneProp.getIp();
			port = cloneProp.getPort();
		}
		// This returns the store port, while getIpManagerPortKeySet returns the manager port.
		return ip + " " + port;
	}

	/**
	 * 특정 서비스의 스토어가 서버에 설정되어 존재하는 지 체크한다.
	 * 
	 * @param serverName
	 *            String
	 * @param serviceName
	 *            String
	 * @param storeName
	 *            String
	 * @return EXISTSTORE, NO_EXISTSTORE, NO_RESPONSE
	 */
	public static char existStore(String serverName, String serviceName,
			String storeName) {

		try {
			String addrSet = getIpManagerPortKeySet(serverName);

			// The string comes from getIpManagerPortKeySet, so the first token is the ip and the
			// second the manager port.
			List<String> addressSet = StringUtil.blankTokenizer(addrSet);
			String ip = addressSet.remove(0);
			int managerPort = Integer.parseInt(addressSet.remove(0));

			// Client 객체 생성
			Client client = new Client(ip, managerPort);

			// 데이터 담을 바디 객체 생성
			MessageBody body = new MessageBody(2);
			body.setString(0, serviceName);
			body.setString(1, storeName);

			// 리퀘스트를 포함하는 리퀘스트 객체 생성
			RequestMsg request = new RequestMsg(
					"com.list.ontobase.framework.service.manager.msg.GetStoreInfoMessage",
					body);
			ResponseMsg response = client.request(request);

			// A failed request, an unknown server name and an OntoException all map to
			// NO_RESPONSE, so callers cannot tell them apart.
			if (response == null || response.getCode() != 1) {
				return NO_RESPONSE;
			} else {
				BooleanData exist = (BooleanData) response.getData(); // 실제 데이터 부

				if (exist.getValue() == false) {
					return NO_EXISTSTORE;
				} else {
					return EXISTSTORE;
				}
			}
		} catch (OntoException e) {
			return NO_RESPONSE;
		}
	}
}
