package com.list.ontobase.framework.service.monitor;

import com.list.ontobase.framework.msg.RequestQueryData;
import com.list.ontobase.framework.service.manager.log.LogManager;
import com.list.ontobase.framework.service.monitor.report.MailReporter;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.framework.util.network.server.ServerInfo;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.MailReportData;
import com.list.ontobase.msg.network.Client;

import java.util.Date;
import java.util.List;

/**
 * 간단한 쿼리를 수행하여 해당서버가 살아 있는지 검사한다.<br>
 */
public class SimpleCheckQueryTask extends ATimerTask {
	
	public SimpleCheckQueryTask() {
	}
	
	public SimpleCheckQueryTask(Date time, long _period) {
		super(time, _period);
	}

	@Override
	public void runTask() {
		LogManager.getLogInstance("monitoring").info(ResourceBundleUtil.getMsg(12643));
		// 나의 설정 객체에 적힌 서버리스트들은 리스트 객체로 얻는다.
		List<ServerInfo> list = getServerList();
		ServerInfo server = null;
		String ip = null;
		String alias = null;
		
		// Holds the aliases of failed servers, each followed by a space; it stays empty when every
		// server passes, so no mail is sent.
		String errServerList = "";
		for (int idx =0; idx < list.size(); idx++) {
			server = list.get(idx);
			ip = server.getIp();
			alias = server.getAlias();
			// 해당서버 점검을 실행한다.
			if (isAliveServer(server)) {// 해당서버가 살아있는 서버이면 다음 로직 실행(Manager 연결로 확인)
				// 해당 서버에게 쿼리를 전송하는 Command 를 실행한다.
				int code = sendQuery(server.getIp(), server.getPort());
				// A code of 1 means the query succeeded; -1 means there was no response, and any
				// other code counts as a failure.
				if (code == 1) {// 정상 결과 처리 로직
					LogManager.getLogInstance("monitoring").info(ResourceBundleUtil.getMsg(alias, ip, 12641));
				} else {
					errServerList += server.getAlias()+" ";
					LogManager.getLogInstance("monitoring").waring(ResourceBundleUtil.getMsg(alias, ip, 12642));
				}
			} else {
				// A server that fails the manager-port check is never queried; it is reported as
				// down with message 32600.
				errServerList += server.getAlias() +" ";
				LogManager.getLogInstance("monitoring").waring(ResourceBundleUtil.getMsg(alias, ip, 32600));
			}
		}
		// 서버가 다운되었음을 메일로 통지한다.
		if (!"".equals(errServerList)) {
			// The joined alias list is sent as the first field of MailReportData; one mail covers
			// all failed servers in this run.
			MailReporter.getInstance().report(new MailReportData(errServerList, "", "서버가 동작하지 않습니다.", "", System.currentTimeMillis()));
		}
		LogManager.getLogInstance("monitoring").info(ResourceBundleUtil.getMsg(12644));
	}
	
	/**
	 * 지정한 서버에 쿼리 요청 메세지를 전송하여 처리결과를 받는다.<br>
	 * - @param _hostName
	 * - @param _port
	 * - @return
	 */
	private int sendQuery(String _hostName, int _port) {
		RequestMsg request = null;
		ResponseMsg response = null;
		Client client = new Client(_hostName, _port);
				
		String[] store = PropManager.getInstance().getStoreProperties()
				.getServiceNameList();

		// The query asks for at most one triple, so only the fact that a store answers is tested,
		// not its contents.
		String query = "select * where {?s ?p ?o} limit 1";

		RequestQueryData std = new RequestQueryData(store,query);
		
		MessageBody body = new MessageBody(1);
		body.set(0, std);
		
		request = new RequestMsg("com.list.ontobase.framework.service.store.msg.MockServerCheckSimpleQueryMessage", body);
		try {
			response = client.request(request);
		} catch (OntoException e) {
			LogManager.getLogInstance("monitoring").log(e);
		}
		
		// 요청에 실패하여 응답이 없으면 오류 코드를 반환한다.
		return response == null ? -1 : response.getCode();// 정상 동작시 1 을 반환함.
	}

}
