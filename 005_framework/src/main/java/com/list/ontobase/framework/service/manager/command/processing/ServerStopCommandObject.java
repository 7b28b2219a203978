/*
 * Prepares a StopAdminServer command only when the reported server state is '5', and prints a
 * message code for any other state; it also builds the usage text for the stop commands.
 */
package com.list.ontobase.framework.service.manager.command.processing;

import com.list.ontobase.framework.service.manager.command.frwk.CommandHelp;
import com.list.ontobase.framework.service.manager.command.frwk.NetworkCommandObject;
import com.list.ontobase.framework.service.manager.command.reflector.StopAdminServer;
import com.list.ontobase.framework.util.ResourceBundleUtil;

public class ServerStopCommandObject extends NetworkCommandObject{
	public ServerStopCommandObject(){
	}
	
	/**
	 * Every path except state '5' ends at the final return false, including exceptions, which are
	 * printed before falling through.
	 */
	@Override
	public boolean executeCommand(char serverState) {
		try{
			boolean result = false;
			// '5' means the server is running and can be stopped
			if(serverState == '5'){
				this.aServerCommand = new StopAdminServer(_managerIP, _managerPort);
				result = true;
				return result;
			}
			
			// State '0' prints message 32601, the same code the start command prints for '0';
			// every other state prints 32603.
			if(serverState == '0'){
				System.out.println(ResourceBundleUtil.getMsg(32601));
			}else{
				System.out.println(ResourceBundleUtil.getMsg(32603));
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println(e.getMessage());
			this.helpMsg();
		}
		return false;
	}
	@Override
	public String helpMsg(){
		StringBuffer sb = new StringBuffer();
		sb.append(CommandHelp.getIntro());
		sb.append(CommandHelp.SERVER_STOP);
		sb.append("\n\t");
		sb.append(CommandHelp.SERVER_REMOTE_STOP);
		sb.append("\n\t");

		sb.append(CommandHelp.SERVER_STOP_ALIAS);
		sb.append("\n\t");

		return sb.toString();
	}
}
