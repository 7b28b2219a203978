/*
 * Registers a scheduled job on the server for a service and store, given a start date string, an
 * integer period and a path, over a Client opened for this call only.
 */
package com.list.ontobase.client.mgr;

import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.network.Client;

public class ScheduleAddManager {

	private static final String Schedule_Add_MSG = "com.list.ontobase.framework.msg.net.ScheduleAddNetMsg";

	public void runScheduleAdd(String ip, String sPort, String store,
			String service, String startdate, int period, String path) throws Exception {
		int iPort = Integer.parseInt(sPort);
		Client client = new Client(ip, iPort);

		// Slot order: service, store, start date, period, path.
		MessageBody body = new MessageBody(5);
		body.setString(0, service);
		body.setString(1, store);
		body.setString(2, startdate);
		body.setInt(3, period);
		body.setString(4, path);

		RequestMsg request = new RequestMsg(
				Schedule_Add_MSG, body);
		ResponseMsg response = client.request(request);

		int reCode = response.getCode();
		if (reCode == 1) {
			String msg = ((StringData) response.getData()).getValue();
			System.out.println("Success " + msg);
		} else if (reCode == -1) {
			String errorMsg = ((StringData) response.getData()).getValue();
			System.out.println("Fail");
			throw new Exception(errorMsg);
		}
	}

}
