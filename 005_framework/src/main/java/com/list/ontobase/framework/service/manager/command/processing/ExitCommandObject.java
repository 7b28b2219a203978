/*
 * Shuts the console process down. executeCommand first probes the address from the system
 * properties and, when the alive check returns '5', stops the NetworkManager component service. It
 * then stops LauncherManager.iServerManager if one is set, and finally exits the JVM with status
 * -1. A failure while stopping either service is logged to the consoleManager log and does not
 * prevent the exit.
 */
package com.list.ontobase.framework.service.manager.command.processing;

import com.list.ontobase.framework.network.NetworkManager;
import com.list.ontobase.framework.service.manager.LauncherManager;
import com.list.ontobase.framework.service.manager.command.frwk.ExecuteCommandObject;
import com.list.ontobase.framework.service.manager.log.LogManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.SystemProp;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.common.OntoException;

import java.net.UnknownHostException;
import java.util.List;

/**
 * Manager를 종료하거나 Server 종료 후 종료하기 위한 Command class
 */
public class ExitCommandObject extends ExecuteCommandObject {

    @Override
    public void executeCommand() {
	SystemProp sProp = PropManager.getInstance().getSystemProp();
	this._managerIP = sProp.getIp();
	// The probe uses the server port from getPort, not the manager port that NetworkCommandObject
	// uses for local addresses.
	this._managerPort = sProp.getPort();
	if (this.isAliveServer() == '5') {
	    try {
		NetworkManager.getInstance().stopComponentService();
		LogManager.getLogInstance("consoleManager").info(ResourceBundleUtil.getMsg(12104));
	    } catch (UnknownHostException e) {
		LogManager.getLogInstance("consoleManager").log(e);
	    } catch (OntoException e) {
		LogManager.getLogInstance("consoleManager").log(e);
	    }
	}

	if (LauncherManager.iServerManager != null) {
	    try {
		LauncherManager.iServerManager.stopComponentService();
		LogManager.getLogInstance("consoleManager").info(ResourceBundleUtil.getMsg(12105));
	    } catch (OntoException e) {
		LogManager.getLogInstance("consoleManager").log(e);
	    }
	}

	LauncherManager.forceExit = false;
	System.exit(-1);
    }

    /**
     * No help text exists for exit, so callers receive null here.
     */
    @Override
    public String helpMsg() {
	return null;
    }

    @Override
    public boolean setUp(List<String> commandList) {
	return true;
    }
}
