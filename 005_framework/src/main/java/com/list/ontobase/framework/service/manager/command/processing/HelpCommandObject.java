/*
 * Lists the top-level console commands. executeCommand prints the CommandHelp intro followed by
 * every key in Command's command map except "default"; setUp always succeeds.
 */
package com.list.ontobase.framework.service.manager.command.processing;

import com.list.ontobase.framework.service.manager.command.frwk.Command;
import com.list.ontobase.framework.service.manager.command.frwk.CommandHelp;
import com.list.ontobase.framework.service.manager.command.frwk.ExecuteCommandObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 입력가능한 명령어의 도움말을 보여주기 위한 Command child class
 */
public class HelpCommandObject extends ExecuteCommandObject {

    @Override
    public void executeCommand() {
	System.out.println(helpMsg());
    }

    @Override
    public String helpMsg() {
	StringBuffer sb = new StringBuffer();
	sb.append(CommandHelp.getIntro());

	// The map is a TreeMap, so keys come out sorted: in main mode, exit, help and server follow
	// the intro in that order, each followed by LINETAB.
	Set set = Command.getCommandList().entrySet();
	Iterator iter = set.iterator();
	while (iter.hasNext()) {
	    Map.Entry entry = (Map.Entry) iter.next();
	    if (entry.getKey().equals(Command.C_DEFAULT)) {
		continue;
	    }
	    sb.append(entry.getKey());
	    sb.append(CommandHelp.LINETAB);
	}

	return sb.toString();
    }

    @Override
    public boolean setUp(List<String> commandList) {
	return true;
    }
}
