/*
 * Reports the state of every configured clone manager and of the local one. executeCommand sends
 * an AliveServerCheckMessage to each manager address, turns the response into a status line stored
 * in the result map, then prints printServerInfo's rendering of that map. printServerInfo reads
 * result, which stays null until executeCommand has run, so the two must be called in that order.
 * setUp always succeeds without reading its arguments.
 */
package com.list.ontobase.framework.service.manager.command.processing;

import com.list.ontobase.framework.service.manager.command.frwk.CommandHelp;
import com.list.ontobase.framework.service.manager.command.frwk.ExecuteCommandObject;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.CloneProperty;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.network.Client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Server의 정보를 가져오기 위한 Child Command class
 *
 */
public class ServerInfoCommandObject extends ExecuteCommandObject {

    /** Alive 결과에 대한 Map */
    private Map<CloneProperty, String> result = null;

    @Override
    public void executeCommand() {
	CloneProperty[] propArray = PropManager.getInstance().getCloneProp().getCloneProperty();
	String key = "";
	// A fresh HashMap on each run drops entries left from earlier runs; its iteration order, and
	// so the printed order, need not match the configuration order.
	result = new HashMap<CloneProperty, String>();
	CloneProperty cloneP = null;
	String ip = "";
	int port = 0;

	// 마지막 반복에서는 로컬 서버를 확인한다.
	for (int i = 0; i <= propArray.length; i++) {

	    // The extra pass builds an entry with alias "localhost" from the system IP, server port
	    // and manager port, so it prints like any clone.
	    if (i == propArray.length) {
		ip = PropManager.getInstance().getSystemProp().getIp();
		port = PropManager.getInstance().getSystemProp().getPort();
		int mPort = PropManager.getInstance().getSystemProp().getManagerPort();
		cloneP = new CloneProperty("localhost", ip, port, mPort);
	    } else {
		cloneP = propArray[i];
	    }

	    ip = cloneP.getIp();
	    // The probe always targets the manager port; the server port read for the local entry only
	    // feeds the CloneProperty constructor. For example, IP ip with manager port 9000 gives the
	    // key ip:9000.
	    port = cloneP.getManagerPort();
	    key = new StringBuilder(String.valueOf(ip)).append(":").append(port).toString();

	    Client client = new Client(ip, port);
	    try {
		ResponseMsg response = client
			.request(new RequestMsg("com.list.ontobase.framework.service.manager.msg.AliveServerCheckMessage"));

		int resultCode = response.getCode();
		// A code of 1 means the manager and server are both running, and -1 means the manager is
		// running but the server is stopped. Any other code is shown as an error.
		if (resultCode == 1) {
		    // manager : running , server : running
		    result.put(cloneP, new StringBuilder("[").append(key).append("] manager : running ").append("|| server : running ")
			    .toString());
		} else if (resultCode == -1) {
		    // manager : running , server : stop
		    result.put(cloneP, new StringBuilder("[").append(key).append("] manager : running ").append("|| server : stop ")
			    .toString());
		} else {
		    // For any other code, a StringData payload becomes the error text, as in "[ip:9000]
		    // ERROR > " plus its value; any other payload gets a fixed Korean message.
		    AbsDataFrame data = response.getData();
		    if (data instanceof StringData) {
			StringData msg = (StringData) data;
			// error
			result.put(cloneP, new StringBuilder("[").append(key).append("] ERROR > ").append(msg.getValue()).toString());
		    } else {
			// error
			result.put(cloneP, new StringBuilder("[").append(key).append("] ERROR > 확인할 수 없습니다.").toString());
		    }
		}
	    } catch (OntoException e) {
		// An OntoException from the request is recorded as manager and server both stopped, and
		// the loop goes on to the next manager.
		result.put(cloneP, new StringBuilder("[").append(key).append("] ").append(" manager : stop ").append("|| server : stop ")
			.toString());
	    }
	}

	System.out.println(printServerInfo());
    }

    /**
     * Server 정보를 가져온다.
     *
     * @return 서버정보
     */
    public String printServerInfo() {
	StringBuffer sb = new StringBuffer();
	sb.append("\n");
	Set<Map.Entry<CloneProperty, String>> set = result.entrySet();
	Iterator<Map.Entry<CloneProperty, String>> iter = set.iterator();
	while (iter.hasNext()) {
	    Map.Entry<CloneProperty, String> entry = iter.next();
	    CloneProperty clone = entry.getKey();

	    String message = entry.getValue();

	    sb.append("\t");

	    // Each line is a tab and then, for example, alias : [localhost] ==> [ip:9000] manager :
	    // running || server : stop.
	    sb.append("alias : [");
	    sb.append(clone.getAlias());
	    sb.append("] ==> ");

	    sb.append(message);
	    sb.append("\n");
	}

	return sb.toString();
    }

    @Override
    public String helpMsg() {
	StringBuffer sb = new StringBuffer();
	sb.append(CommandHelp.getIntro());
	sb.append(CommandHelp.SERVER_INFO);
	return sb.toString();
    }

    @Override
    public boolean setUp(List<String> commandList) {
	return true;
    }
}
