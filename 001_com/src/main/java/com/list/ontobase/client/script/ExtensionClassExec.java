/*
 * Sends one request asking the server to run an extension class, then reports the outcome. The
 * command line gives host, port, store, service, class path and message; the last four are packed
 * into a message body and the reply code decides the output.
 */
package com.list.ontobase.client.script;

import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.network.Client;

public class ExtensionClassExec {
	private static final String Class_Exec_MSG = "com.list.ontobase.framework.msg.net.ExtensionClassExecNetMsg";
	public static StringBuffer help = new StringBuffer();
	static{
		       help.append("Help: ");
		help.append("ExtensionClassExec : [ip] [port] [store] [service] [classpath] [message]\n");
	}
	public static void main(String[]args )throws Exception {
		if(args.length<6){
			System.out.println("Please, check argument..");
			System.out.println(help.toString());
			System.exit(-1);
		}
		String ip =args[0];
		int port =Integer.parseInt(args[1]);
		String	store =args[2];
		String	service =args[3];
		String	classpath =args[4];
		String	message =args[5];
		Client client = new Client(ip, port);
		// The command line gives store before service, but the body puts service in slot 0 and
		// store in slot 1.
		MessageBody body = new MessageBody(4);
		body.setString(0, service);
		body.setString(1, store);
		body.setString(2, classpath);
		body.setString(3, message);
		RequestMsg request = new RequestMsg(Class_Exec_MSG, body);
		ResponseMsg response =client.request(request);
		// Code 1 prints the reply string after "success". Code -1 prints "fail" and throws with
		// the server's text. Any other code prints nothing.
		int reCode = response.getCode();
		// 1 = success, -1 = failure
		if(reCode==1){
			String msg = ((StringData)response.getData()).getValue();
			System.out.println("success " + msg);
		}else if(reCode==-1){
			String errorMsg = ((StringData)response.getData()).getValue();
			System.out.println("fail ");
			throw new Exception(errorMsg); 			
		}

	}

}
