/*
 * Asks the server to start build jobs for one service and store and returns the job id the server
 * assigns. Every method sends service and store in slots 0 and 1, the file-based ones add a
 * directory name in slot 2, and each reads the reply the same way: code 1 carries an IntData work
 * id, code -1 a StringData error that is rethrown as OntoException. The returned id can be passed
 * to AbstractStoreManager.isFinishWork to poll completion, which treats the -1 these methods
 * return on any other code as already finished.
 */
package com.list.ontobase.client.mgr;

import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.network.Client;

/**
 * Ontology artifact building manager: full and incremental builds.
 *
 */
public class ServerBuildManager {
	
	/**
	 * Each constant is the message type string sent as the request name; the five methods differ
	 * mainly in which one they send.
	 */
	private final String FULL_BUILD_MSG = "com.list.ontobase.framework.msg.net.FullBuildNetMsg";
	private final String INC_BUILD_MSG = "com.list.ontobase.framework.msg.net.IncBuildNetMsg";
	private final String FILE_FULL_MSG = "com.list.ontobase.framework.msg.net.FileFullBuildNetMsg";
	private final String FILE_ADD_INC_MSG = "com.list.ontobase.framework.msg.net.FileAddBuildNetMsg";
	private final String FILE_DELETE_INC_MSG = "com.list.ontobase.framework.msg.net.FileDeleteBuildNetMsg";
	
	private Client client;
	private String service;
	private String store;
	
	/**
	 * Package-private; the Client is supplied by the caller rather than opened here, so one
	 * connection can serve several managers.
	 */
	ServerBuildManager(Client client, String service, String store) throws OntoException {
		this.client = client;
		this.service = service;
		this.store = store;
	}
	

	/**
	 * Full build of the store with no extra input; the result is the server's work id, or -1 when
	 * the code is neither 1 nor -1.
	 */
	public int registFullBuild() throws OntoException {
		MessageBody body = new MessageBody(2);
		body.set(0, new StringData(this.service));
		body.set(1, new StringData(this.store));

		RequestMsg request = new RequestMsg(FULL_BUILD_MSG, body);

		ResponseMsg response = client.request(request);
		int reCode = response.getCode();
		if (reCode == 1) {
			int workID = ((IntData)response.getData()).getValue();
			return workID;
		} else if (reCode == -1) {
			String errorMsg = ((StringData) response.getData()).getValue();
			throw new OntoException(errorMsg);
		}
		return -1;
	}
	
	/**
	 * Same exchange as registFullBuild but with the incremental build message.
	 */
	public int registIncrementBuild() throws OntoException {
		MessageBody body = new MessageBody(2);
		body.set(0, new StringData(this.service));
		body.set(1, new StringData(this.store));

		RequestMsg request = new RequestMsg(INC_BUILD_MSG, body);

		ResponseMsg response = client.request(request);
		int reCode = response.getCode();
		if (reCode == 1) {
			int workID = ((IntData)response.getData()).getValue();
			return workID;
		} else if (reCode == -1) {
			String errorMsg = ((StringData) response.getData()).getValue();
			throw new OntoException(errorMsg);
		}
		return -1;
	}
	
	// Registers a full build from the files in dirName; returns the work id
	public int registFileFullBuild(String dirName) throws OntoException {
		MessageBody body = new MessageBody(3);
		body.set(0, new StringData(this.service));
		body.set(1, new StringData(this.store));
		// dirName is sent as given; no local check is made that it exists.
		body.set(2, new StringData(dirName));
		
		RequestMsg request = new RequestMsg(FILE_FULL_MSG, body);
		
		ResponseMsg response = client.request(request);
		int reCode = response.getCode();
		if (reCode == 1) {
			int workID = ((IntData)response.getData()).getValue();
			return workID;
		} else if (reCode == -1) {
			String errorMsg = ((StringData) response.getData()).getValue();
			throw new OntoException(errorMsg);
		} 
		// Example: a reply with code 0 returns -1 here, and isFinishWork(-1) then returns true at
		// once.
		return -1;
	}
	
	// Registers an incremental build adding the files in dirName; returns the work id
	public int registFileAddIncrementBuild(String dirName) throws OntoException {
		MessageBody body = new MessageBody(3);
		body.set(0, new StringData(this.service));
		body.set(1, new StringData(this.store));
		body.set(2, new StringData(dirName));
		
		RequestMsg request = new RequestMsg(FILE_ADD_INC_MSG, body);
		
		ResponseMsg response = client.request(request);
		int reCode = response.getCode();
		if (reCode == 1) {
			int workID = ((IntData)response.getData()).getValue();
			return workID;
		} else if (reCode == -1) {
			String errorMsg = ((StringData) response.getData()).getValue();
			throw new OntoException(errorMsg);
		} 
		return -1;
	}
	
	// Registers an incremental build deleting the files in dirName; returns the work id
	public int registFileDeleteIncrementBuild(String dirName) throws OntoException {
		MessageBody body = new MessageBody(3);
		body.set(0, new StringData(this.service));
		body.set(1, new StringData(this.store));
		body.set(2, new StringData(dirName));
		
		RequestMsg request = new RequestMsg(FILE_DELETE_INC_MSG, body);
		
		ResponseMsg response = client.request(request);
		int reCode = response.getCode();
		if (reCode == 1) {
			int workID = ((IntData)response.getData()).getValue();
			return workID;
		} else if (reCode == -1) {
			String errorMsg = ((StringData) response.getData()).getValue();
			throw new OntoException(errorMsg);
		} 
		return -1;
	}

}
