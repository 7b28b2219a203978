/*
 * Manager-side server whose socket read hook is empty and whose cloneManagerInitialize registers
 * this node with a main manager. It reads the main node's IP and manager port from the system
 * properties, sends a RegisterCloneInfoMessage request carrying this node's alias, IP, port and
 * manager port, and maps the reply code to a console log entry. A missing reply or a duplicated
 * main alias is treated as fatal: the OntoException is logged as a warning and the process exits
 * with -1.
 */
package com.list.ontobase.framework.service.manager.server;

import com.list.ontobase.framework.network.server.ServerSocketCFG;
import com.list.ontobase.framework.service.manager.log.LogManager;
import com.list.ontobase.framework.service.manager.server.frwk.AManagerServer;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.SystemProp;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageCode;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.network.Client;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public class ManagerServer extends AManagerServer {

	public ManagerServer(ServerSocketCFG cfg_) throws IOException {
		super(cfg_);
	}

	@Deprecated
	@Override
	public void executeRead(SocketChannel socketChannel) {

	}

	@Override
	public void cloneManagerInitialize()  {

		SystemProp prop = PropManager.getInstance().getSystemProp();
		String main_ip = prop.getMainIP();
		int main_port = prop.getMainManagerPort();

		Client client = new Client(main_ip, main_port);
		// Fixed four-slot layout: 0 alias (string), 1 IP (string), 2 port (int), 3 manager port
		// (int).
		MessageBody body = new MessageBody(4);
		body.set(0, new StringData(prop.getAlias()));
		body.set(1, new StringData(prop.getIp()));
		body.set(2, new IntData(prop.getPort()));
		body.set(3, new IntData(prop.getManagerPort()));

		RequestMsg req = new RequestMsg("com.list.ontobase.framework.service.manager.msg.RegisterCloneInfoMessage", body);

		// The same main IP and port are read again here only for the log messages below.
		String ip = prop.getMainIP();
		int port = prop.getMainManagerPort();
		ResponseMsg rep;
		try {
			rep = client.request(req);

			if (rep == null) {
				throw new OntoException(ResourceBundleUtil.getMsg(32400));
			}

			if (rep.getCode() == MessageCode.SUCCESS) {
				LogManager.getLogInstance("consoleManager").info(ResourceBundleUtil.getMsg(ip, port, 12108));
			} else if (rep.getCode() == MessageCode.DUPLICATED_ALIAS_ERROR) {
				LogManager.getLogInstance("consoleManager").info(ResourceBundleUtil.getMsg(ip, port, 32616));
			} else if (rep.getCode() == MessageCode.DUPLICATED_MAIN_ALIAS_ERROR) {
				throw new OntoException(ResourceBundleUtil.getMsg(ip, port, 32620));
			} else {
				LogManager.getLogInstance("consoleManager").info(ResourceBundleUtil.getMsg(ip, port, 32617));
			}
		} catch (OntoException e) {
			LogManager.getLogInstance("consoleManager").waring(e.getMessage());
			System.exit(-1);
		}
	}

}
