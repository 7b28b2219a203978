/*
 * Command-line tool that registers store initialization or build work on a running server. It
 * reads seven positional arguments, creates a StoreManager and its ServerBuildManager, and picks
 * one action by run type. Only the outcome is printed; details are in the server log.
 */
package com.list.ontobase.client.script;

import com.list.ontobase.client.mgr.ServerBuildManager;
import com.list.ontobase.client.mgr.StoreManager;

public class BuildRegister {

	public static StringBuffer help = new StringBuffer();
	static {
		help.append("Help: ");
		help.append("BuildRegister : [id] [pwd] [ip] [port] [service] [store] [runtype]\n");
		help.append(" run type  : 1(clear-initialize), 2(full build), 3(increment build)\n");
		help.append(" <Caution> Server must be running and log file can review in server log.\n");
	}
	
	public static void main(String[] args) throws Exception {
		
		// With fewer than seven arguments it prints the help and exits with -1; any extra
		// arguments are ignored.
		if(args.length < 7) {
			System.out.println("Please, check argument..");
			System.out.println(help.toString());
			System.exit(-1);
		}
		
		String 		id 			= args[0];
		String 		pwd 		= args[1];
		String		ip			= args[2];
		// A non-numeric port or run type makes parseInt throw NumberFormatException, which ends
		// main.
		int			port		= Integer.parseInt(args[3]);
		String 		service		= args[4];
		String 		store		= args[5];
		int			type		= Integer.parseInt(args[6]);
				
		StoreManager 		mgr 		= new StoreManager(id, pwd, ip, port, service, store);
		ServerBuildManager 	buildMgr 	= mgr.getServerBuildManager();
		// Both register calls signal failure by returning -1.
		int 				workID 		= -1;
		
		// A run type such as 4 matches no case, so nothing is printed even though the StoreManager
		// was already created.
		switch(type){
		case 1:
			boolean result = mgr.initStore();
			if(result){
				System.out.println("The command in server is registered. Please check log file in server.");
			} else {
				System.out.println("An error has occurred. Please check log file in server.");
			}			
			break;
		
		case 2:
			workID = buildMgr.registFullBuild();
			if(workID != -1){
				System.out.println("The command in server is registered. Please check log file in server.");
			} else {
				System.out.println("An error has occurred. Please check log file in server.");
			}
			break;
			
		case 3:
			workID = buildMgr.registIncrementBuild();
			if(workID != -1){
				System.out.println("The command in server is registered. Please check log file in server.");
			} else {
				System.out.println("An error has occurred. Please check log file in server.");
			}
			break;
		}

	}

}
