/*
 * Prints the help for the server subcommands. helpMsg joins the CommandHelp intro with the nine
 * server help strings, separated by LINETAB, and executeCommand prints that text. setUp accepts
 * any arguments and always succeeds.
 */
package com.list.ontobase.framework.service.manager.command.processing;

import com.list.ontobase.framework.service.manager.command.frwk.CommandHelp;
import com.list.ontobase.framework.service.manager.command.frwk.ExecuteCommandObject;

import java.util.List;

/**
 * 서버를 시작하기 위한 도움말을 보여주기 위한 Command child class
 */
public class ServerHelpCommandObject extends ExecuteCommandObject {

    @Override
    public String helpMsg() {
	StringBuffer sb = new StringBuffer();
	sb.append(CommandHelp.getIntro());
	sb.append(CommandHelp.SERVER_START);
	sb.append(CommandHelp.LINETAB);
	sb.append(CommandHelp.SERVER_REMOTE_START);
	sb.append(CommandHelp.LINETAB);
	sb.append(CommandHelp.SERVER_START_ALIAS);
	sb.append(CommandHelp.LINETAB);
	sb.append(CommandHelp.SERVER_STOP);
	sb.append(CommandHelp.LINETAB);
	sb.append(CommandHelp.SERVER_REMOTE_STOP);
	sb.append(CommandHelp.LINETAB);
	sb.append(CommandHelp.SERVER_STOP_ALIAS);
	sb.append(CommandHelp.LINETAB);
	sb.append(CommandHelp.SERVER_REMOVE);
	sb.append(CommandHelp.LINETAB);
	sb.append(CommandHelp.SERVER_INFO);
	sb.append(CommandHelp.LINETAB);
	// The last entry gets no trailing LINETAB, unlike HelpCommandObject, which appends one after
	// every key.
	sb.append(CommandHelp.SERVER_HELP);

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
