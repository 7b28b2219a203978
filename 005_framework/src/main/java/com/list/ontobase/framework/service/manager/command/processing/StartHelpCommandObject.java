/*
 * Prints the usage text for starting the server; setUp returns true for any argument list, so this
 * command never rejects its input.
 */
package com.list.ontobase.framework.service.manager.command.processing;

import com.list.ontobase.framework.service.manager.command.frwk.CommandHelp;
import com.list.ontobase.framework.service.manager.command.frwk.ExecuteCommandObject;

import java.util.List;

public class StartHelpCommandObject extends ExecuteCommandObject{
	
	public StartHelpCommandObject(){
	}
	/**
	 * The text is the shared intro followed by the START_SERVER entry, with no trailing separator.
	 */
	@Override
	public String helpMsg() {
		StringBuffer sb = new StringBuffer();
		sb.append(CommandHelp.getIntro());
		sb.append(CommandHelp.START_SERVER);
		return sb.toString();
	}
	@Override
	public void executeCommand() {
		System.out.println(helpMsg());
	}
	@Override
	public boolean setUp(List<String> commandList) {
		return true;
	}

}
