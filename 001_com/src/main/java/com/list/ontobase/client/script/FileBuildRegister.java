/*
 * Command-line tool that reads eight positional arguments, opens a StoreManager with the first six
 * and dispatches on the run type in args[7]. Types 1 to 3 go through the ServerBuildManager taken
 * from that manager and report whether a work ID came back. Types 4 to 6 call the manager's own
 * directory methods and print the count they return. The usage text in help is built once, when
 * the class loads.
 */
package com.list.ontobase.client.script;

import com.list.ontobase.client.mgr.ServerBuildManager;
import com.list.ontobase.client.mgr.StoreManager;

public class FileBuildRegister {
	
	public static StringBuffer help = new StringBuffer();
	
	static
	{
		help.append("Help: ");
		help.append("FileBuildRegister : [id] [pwd] [ip] [port] [service] [store] [build dir] [runtype]\n");
		help.append(" run type  : 1(full-server file), 2(add increment-server file) 3(delete increment-server file) 4(full-client file)5(add increment-client file) 6(delete increment-client file)\n");
		help.append(" <Caution> Server must be running and log file can review in server log.\n");
	}
		
	public static void main(String[] args) throws Exception{
		
		// Fewer than eight arguments prints the usage and exits with -1 before anything is parsed;
		// arguments past the eighth are ignored.
		if(args.length < 8)
		{
			System.out.println("Please, check argument..");
			System.out.println(help.toString());
			
			System.exit(-1);
		}
		
		////////// parameter setting
		String id = args[0];
		String pwd = args[1];
		String ip = args[2];
		// parseInt throws NumberFormatException when the port or run type is not a number, before
		// any connection is made.
		int port = Integer.parseInt(args[3]);
		String service = args[4];
		String store = args[5];
		String dir = args[6];
		int type = Integer.parseInt(args[7]);
		
		StoreManager mgr = new StoreManager( id, pwd, ip, port, service, store);
		
		if(1 <= type && type <= 3)
		{
			
			ServerBuildManager  buildMgr = mgr.getServerBuildManager();
			
			int workID = -1;
			
			switch(type)
			{
			case 1:
				workID = buildMgr.registFileFullBuild(dir);
				break;
			case 2:
				workID = buildMgr.registFileAddIncrementBuild(dir);
				break;
			case 3:
				workID = buildMgr.registFileDeleteIncrementBuild(dir);
				break;
			}
			
			// The register calls signal failure with -1, so any other value means the server
			// accepted the work and its outcome is in the server log.
			if(workID == -1)
				System.out.println("An error has occurred. Please check log file in server.");
			else System.out.println("The command in server is registered. Please check log file in server.");

		}else
		{
			int count = 0;
			
			switch(type)
			{
			case 4:
				count = mgr.bulkLoading(dir);
				break;
			case 5:
				count = mgr.addFiles(dir);
				break;
			case 6:
				count = mgr.deleteFiles(dir);
				break;
			}
			
			System.out.println("count = " + count);
		}

	}

}
