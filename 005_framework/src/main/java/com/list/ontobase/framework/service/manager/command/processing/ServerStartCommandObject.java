/*
 * Checks a one-character server state before a start request and, when the state allows it,
 * prepares a StartAdminServer command aimed at the manager address held in the inherited fields;
 * it also builds the usage text for the start commands.
 */
package com.list.ontobase.framework.service.manager.command.processing;

import com.list.ontobase.framework.service.manager.command.frwk.CommandHelp;
import com.list.ontobase.framework.service.manager.command.frwk.NetworkCommandObject;
import com.list.ontobase.framework.service.manager.command.reflector.StartAdminServer;
import com.list.ontobase.framework.util.ResourceBundleUtil;

public class ServerStartCommandObject extends NetworkCommandObject{
	public ServerStartCommandObject(){
	}
	/**
	 * Returns true only when a command was stored in aServerCommand; states '5' and '0' print a
	 * message code and return false, as does any exception.
	 */
	@Override
	public boolean executeCommand(char serverState) {
		try{
			boolean result = false;
		
			// '5' means the server is already running
			if(serverState == '5'){
				System.out.println(ResourceBundleUtil.getMsg(32602));
				return false;
			}else if(serverState == '0'){
				System.out.println(ResourceBundleUtil.getMsg(32601));
				return false;
			}
			// Any other state, for example '1', reaches this line.
			this.aServerCommand = new StartAdminServer(_managerIP, _managerPort);					
			result = true;
			return result;
		}catch(Exception e){
			e.printStackTrace();
			System.out.println(e.getMessage());
			this.helpMsg();
			return false;
		}
	}
	
	/**
	 * Concatenates the intro and three start usage strings, each followed by a newline and tab.
	 */
	@Override
	public String helpMsg(){
		StringBuffer sb = new StringBuffer();
		sb.append(CommandHelp.getIntro());
		sb.append(CommandHelp.SERVER_START);
		sb.append("\n\t");
		sb.append(CommandHelp.SERVER_REMOTE_START);
		sb.append("\n\t");
		sb.append(CommandHelp.SERVER_START_ALIAS);
		sb.append("\n\t");
		return sb.toString();
	}
}
