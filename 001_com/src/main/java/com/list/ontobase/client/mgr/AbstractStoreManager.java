/*
 * Base for store clients that connect to a server, send fixed-layout request messages and read
 * back a numeric code plus a data frame. The constructor opens the Client, records the service and
 * store names, then authenticates at once, so a subclass object exists only after the account
 * check has not thrown. isFinishWork reuses the shared client, service and store to poll the
 * status of a server job by its id.
 */
package com.list.ontobase.client.mgr;

import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.BooleanData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.network.Client;

public abstract class AbstractStoreManager {
	
	private final String CHECK_ACCOUNT_MSG = "com.list.ontobase.framework.msg.net.AccountCheckNetMsg";
	private final String IS_FINISH_WORK_MSG = "com.list.ontobase.framework.msg.net.IsFinishWorkNetMsg";
	
	protected Client client;
	protected String service;
	protected String store;
	
	public AbstractStoreManager(String id, String pwd, String ip, int port, String service, String store) throws OntoException {
		this.client = new Client(ip,port);
		this.service = service;
		this.store = store;
		// Runs last so the client and names are set before any request; its boolean result is not
		// used here, so only an exception stops construction.
		this.checkAccount(id, pwd);
	}
	
	
	/**
	 * check account
	 * @param id
	 * @param pwd
	 * @return check result true: success false: invalid
	 * @throws OntoException
	 */
	protected boolean checkAccount(String id, String pwd) throws OntoException {
		
		MessageBody body = new MessageBody(2);
		body.set(0, new StringData(id));
		body.set(1, new StringData(pwd));
		RequestMsg request = new RequestMsg(CHECK_ACCOUNT_MSG, body);
		
		ResponseMsg response =  client. request(request);
		int reCode = response.getCode();
		// Code 1 carries the check result as BooleanData; false or code -1 means rejected; any other
		// code returns false without throwing.
		if (reCode == 1 && ((BooleanData) response.getData()).getValue()) {
			return true;
		} else if (reCode == 1 || reCode == -1) {
			throw new OntoException("Your account is incorrect. Please check account.");
		}
		return false;
	}
	
	public boolean isFinishWork(int workID) throws OntoException {
		// Negative ids, such as the -1 the build registration methods return on an unexpected
		// code, are reported as finished without contacting the server.
		if (workID < 0)
			return true;
		
		MessageBody body = new MessageBody(3);
		body.setString(0, service);
		body.setString(1, store);
		body.setInt(2, workID);
		RequestMsg request = new RequestMsg(IS_FINISH_WORK_MSG, body);
		ResponseMsg response = client.request(request);
		int reCode = response.getCode();
		if (reCode == 1) {
			return ((BooleanData)response.getData()).getValue();
		} else if (reCode == -1) {
			String errorMsg = ((StringData) response.getData()).getValue();
			throw new OntoException(errorMsg);
		}
		return true;
	}

}
