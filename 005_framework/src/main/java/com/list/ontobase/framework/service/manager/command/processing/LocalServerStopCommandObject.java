/*
 * Console command "stop server", the mirror of the start command. After NetworkCommandObject.setUp
 * resolves and probes the address, only a '5' result prepares a StopAdminServer; any other result
 * prints message 32603.
 */
package com.list.ontobase.framework.service.manager.command.processing;

import com.list.ontobase.framework.service.manager.command.frwk.CommandHelp;
import com.list.ontobase.framework.service.manager.command.frwk.NetworkCommandObject;
import com.list.ontobase.framework.service.manager.command.reflector.StopAdminServer;
import com.list.ontobase.framework.util.ResourceBundleUtil;

/**
 * 로컬 Server를 멈추기 위한 child command class
 */
public class LocalServerStopCommandObject extends NetworkCommandObject {
    @Override
    public String helpMsg() {
	StringBuffer sb = new StringBuffer();
	sb.append(CommandHelp.getIntro());
	sb.append(CommandHelp.STOP_SERVER);
	return sb.toString();
    }

    @Override
    public boolean executeCommand(char isServerAlive) {
	try {
	    if (isServerAlive == '5') {
		// Only prepared here; commandRequest later sends it through AServerCommand.request().
		aServerCommand = new StopAdminServer(_managerIP, _managerPort);
		return true;
	    } else {
		System.out.println(ResourceBundleUtil.getMsg(32603));
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    System.out.println(e.getMessage());
	    this.helpMsg();
	}
	// Reached on the non-'5' branch and after any exception, so both report failure.
	return false;
    }

}
