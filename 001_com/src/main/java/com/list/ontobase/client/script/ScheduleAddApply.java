/*
 * Sends one schedule-add request to a server over a Client. Seven positional arguments are parsed,
 * five of them are packed into a MessageBody in a fixed slot order, and the body is sent in a
 * RequestMsg named by Schedule_Add_MSG. Response code 1 prints success with the returned text.
 * Code -1 prints "fail" and throws that text as an Exception. Any other code prints nothing.
 */
package com.list.ontobase.client.script;

import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.network.Client;

public class ScheduleAddApply {
	
	/**
	 * Sent as the message name of the RequestMsg.
	 */
	private static final String Schedule_Add_MSG = 
			"com.list.ontobase.framework.msg.net.ScheduleAddNetMsg";
	
	public static StringBuffer help = new StringBuffer();
	
	static
	{
		help.append("Help: ");
		help.append("ScheduleAddApply : [ip] [port] [store] [service] [startdate] [period] [path] \n");
		help.append("       startdate : 201408120100(year+date+time) \n");
		help.append("       period    : 60(minute) \n");
	}
	
	public static void main(String[] args) throws Exception{
		
		if(args.length < 7)
		{
			System.out.println("Please, check argument..");
			System.out.println(help.toString());
			
			System.exit(-1);
		}
		
		////////// parameter setting
		String ip = args[0];
		int port = Integer.parseInt(args[1]);
		String store = args[2];
		String service = args[3];
		String startdate = args[4];
		// Only period is parsed as a number, in minutes according to the help text; startdate
		// stays a string such as 201408120100.
		int period = Integer.parseInt(args[5]);
		String path  = args[6];
		/////////////////////////////////////////
		
		Client client = new Client(ip, port);

		// Slots are filled by index: service at 0 and store at 1, even though store comes first on
		// the command line, then startdate, period as an int, and path.
		MessageBody body = new MessageBody(5);
		body.setString(0, service);
		body.setString(1, store);
		body.setString(2, startdate);
		body.setInt(3, period);
		body.setString(4, path);
		
		RequestMsg request = new RequestMsg(Schedule_Add_MSG, body);
		
		ResponseMsg response = client.request(request);
		
		int reCode = response.getCode();
		
		if (reCode == 1)
		{
			// Both the success and the error branch cast the response data to StringData to read
			// its text.
			String msg = ((StringData) response.getData()).getValue();
			System.out.println("success " + msg);
			
		}else if(reCode == -1)
		{
			String errorMsg = ((StringData) response.getData()).getValue();
			System.out.println("fail");
			throw new Exception(errorMsg);
		}
		
	}

}
