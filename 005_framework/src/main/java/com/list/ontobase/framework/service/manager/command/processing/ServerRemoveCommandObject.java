/*
 * Removes a clone manager entry by alias, but only when that manager does not answer. setUp takes
 * the first argument as the alias, looks it up, probes the manager with an AliveServerCheckMessage
 * and stores the alias. executeCommand then removes the entry under that stored alias, so it
 * relies on setUp having succeeded first.
 */
package com.list.ontobase.framework.service.manager.command.processing;

import com.list.ontobase.framework.service.manager.command.frwk.CommandHelp;
import com.list.ontobase.framework.service.manager.command.frwk.ExecuteCommandObject;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.CloneProperty;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.network.Client;

import java.util.List;

/**
 * Clone Server 정보를 제거하기 위한 child command class
 */
public class ServerRemoveCommandObject extends ExecuteCommandObject {

    @Override
    public String helpMsg() {
	StringBuffer sb = new StringBuffer();
	sb.append(CommandHelp.getIntro());
	sb.append(CommandHelp.SERVER_REMOVE);
	return sb.toString();
    }

    @Override
    public void executeCommand() {
	PropManager.getInstance().getCloneProp().removeCloneProperty(this._alias);
	System.out.println(ResourceBundleUtil.getMsg(this._alias, 12106));
    }

    @Override
    public boolean setUp(List<String> commandList) {
	// With no arguments there is no alias, so the command fails at once; only the first token is
	// used and any later tokens are ignored.
	if (commandList.size() == 0) {
	    return false;
	}

	String alias = commandList.remove(0);
	CloneProperty prop = PropManager.getInstance().getCloneProp().getCloneProperty(alias);
	if (prop == null) {
	    return false;
	}
	this._alias = alias;
	this._managerIP = prop.getIp();
	this._managerPort = prop.getManagerPort();

	Client client = new Client(_managerIP, _managerPort);

	// A code other than 1 or -1, such as 0, leaves alive false, as does an OntoException, so
	// either case allows removal.
	boolean alive = false;
	try {
	    ResponseMsg response = client
		    .request(new RequestMsg("com.list.ontobase.framework.service.manager.msg.AliveServerCheckMessage"));
	    int resultCode = response.getCode();
	    // Both 1 and -1 mean the manager answers, and either one blocks removal.
	    if (resultCode == -1 || resultCode == 1) {
		alive = true;
	    }
	} catch (OntoException e) {
	    alive = false;
	}

	if (alive) {
	    System.out.println(new StringBuilder("\t [").append(_alias).append("] Can't delete because manager server works.").toString());
	    return false;
	}

	return true;
    }
}
