/*
 * Command-line tool that asks the manager service, at the address in the system settings, to start
 * or stop the database, then prints the response.
 */
package com.list.ontobase.framework.service.database;

import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.network.Client;

public class DBLaunchManager {

	public static void help(){
		System.out.println("Please : input a parameter ");
		System.out.println("$HOME : set home directory. ");
		System.out.println("start : DataBase start");
		System.out.println("stop : DataBase stop");
		System.out.println("Usage : DBLaunchManager $HOME [start|stop] ");
		System.exit(-1);
	}
	
	public static void main(String[] args) {
		try {
			System.out.println(args.length);
			// With fewer than two arguments, help prints usage and ends the process, so args[0]
			// and args[1] exist below.
			if(args.length <2){
				help();
			}
			System.setProperty("ONTOBASE_HOME_DIR", args[0]);
			String ip = PropManager.getInstance().getSystemProp().getIp();
			int port = PropManager.getInstance().getSystemProp().getManagerPort();
			Client client = new Client(ip,port);
			ResponseMsg res = null;
			// Any word other than start or stop (case and surrounding spaces ignored) sends
			// nothing, and null is printed.
			String arg = args[1];
			if("start".equalsIgnoreCase(arg.trim())){
				res = client.request(new RequestMsg("com.list.ontobase.framework.msg.service.StartUpDB"));
			}else if("stop".equalsIgnoreCase(arg.trim())){
				res = client.request(new RequestMsg("com.list.ontobase.framework.msg.service.ShutDownDB"));
			}
			System.out.println(res);
		} catch (OntoException e) {
			e.printStackTrace();
		}finally{
			// The process exits with -1 on every path, including a successful request.
			System.exit(-1);
		}
	}
}
