/*
 * Sends one request asking the server to run a class, given by a class path, against a service and
 * store, and prints the outcome to standard output instead of returning or throwing. Each call
 * opens its own Client from a host and a port string, so no state is kept between calls.
 */
package com.list.ontobase.client.mgr;

import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.network.Client;

public class ExtensionClassManager {

	private static final String Class_Exec_MSG = "com.list.ontobase.framework.msg.net.ExtensionClassExecNetMsg";

	public void runExtensionClass(String ip, String port, String store,
			String service, String classpath, String message) {
		System.out.println("==================ip:" + ip);
		System.out.println("==================port:" + port);
		System.out.println("==================serviceName:" + service);
		System.out.println("==================storeName:" + store);
		System.out.println("==================classPath:" + classpath);
		System.out.println("==================parameterName:" + message);
		
		// The port arrives as text; a non-numeric value makes parseInt throw NumberFormatException
		// before any connection is made.
		int iPort = Integer.parseInt(port);
		Client client = new Client(ip, iPort);

		// Slot order the server expects: service, store, class path, message.
		MessageBody body = new MessageBody(4);
		body.setString(0, service);
		body.setString(1, store);
		body.setString(2, classpath);
		body.setString(3, message);

		RequestMsg request = new RequestMsg(
				Class_Exec_MSG, body);

		ResponseMsg response = null;
		try {
			response = client.request(request);
		} catch (OntoException e) {
			e.printStackTrace();
			System.out.println("request error " + e.getMessage());
		}
		// request failed and was already reported
		if (response == null)
			return;
		
		int reCode = response.getCode();
		// A code other than 1 or -1 prints nothing.
		if (reCode == 1) {
			String msg = ((StringData)response.getData()).getValue();
			System.out.println("success " + msg);
		} else if (reCode == -1) {
			String errorMsg = ((StringData) response.getData()).getValue();
			System.out.println("fail " + errorMsg);
		}
	}

}
