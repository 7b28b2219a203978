/*
 * Console command "start server". NetworkCommandObject.setUp resolves the manager address, probes
 * it and passes the probe result here. When the result is '5', this command prints message 32602
 * and fails; otherwise it prepares a StartAdminServer for that address.
 */
package com.list.ontobase.framework.service.manager.command.processing;

import com.list.ontobase.framework.service.manager.command.frwk.CommandHelp;
import com.list.ontobase.framework.service.manager.command.frwk.NetworkCommandObject;
import com.list.ontobase.framework.service.manager.command.reflector.StartAdminServer;
import com.list.ontobase.framework.util.ResourceBundleUtil;

/**
 * 로컬 Server를 실행시키기 위한 child command class
 */
public class LocalServerStartCommandObject extends NetworkCommandObject {

    @Override
    public String helpMsg() {
	StringBuffer sb = new StringBuffer();
	sb.append(CommandHelp.getIntro());
	sb.append(CommandHelp.START_SERVER);
	return sb.toString();
    }

    @Override
    public boolean executeCommand(char isServerAlive) {
	try {
	    if (isServerAlive == '5') {
		System.out.println(ResourceBundleUtil.getMsg(32602));
		return false;
	    } else {
		// Nothing is sent yet: commandRequest later calls request() on this stored aServerCommand.
		aServerCommand = new StartAdminServer(_managerIP, _managerPort);
		return true;
	    }
	} catch (Exception e) {
	    System.out.println(e.getMessage());
	    this.helpMsg();
	    return false;
	}
    }
}
