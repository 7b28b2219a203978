/*
 * Manager server base that starts its services around the NIO server thread: the log service
 * first, then the selector and listening socket, then the thread itself, then the Java DB manager
 * in main mode or the subclass's clone initialization otherwise.
 */
package com.list.ontobase.framework.service.manager.server.frwk;

import com.list.ontobase.framework.common.OntoComponentService;
import com.list.ontobase.framework.network.server.ServerSocketCFG;
import com.list.ontobase.framework.service.database.JavaDBManager;
import com.list.ontobase.framework.service.log.file.FileLogService;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.msg.common.OntoException;

import java.nio.channels.SocketChannel;

public abstract class AManagerServer extends AOntoNioServer implements OntoComponentService {
	private boolean isMainMode = false;

	public AManagerServer(ServerSocketCFG cfg_) {
		super(cfg_);
	}

	@Override
	public void executeWrite(SocketChannel socketChannel) {
	}

	public void startComponentService() throws OntoException {
		FileLogService.getInstance().startComponentService();
		// The mode is stored here, and stopComponentService later uses it to decide whether to
		// stop the DB manager.
		isMainMode = PropManager.getInstance().getSystemProp().getIsMainMode();
		// readyAccept must come before start so the selector exists when runThread starts
		// selecting.
		readyAccept();
		start();
		if (isMainMode) {
			JavaDBManager.getInstance().startComponentService();
		} else {
			cloneManagerInitialize();
		}
	}

	public void stopComponentService() throws OntoException {
		if (isMainMode) {
			JavaDBManager.getInstance().stopComponentService();
		}
		FileLogService.getInstance().stopComponentService();
		stopThread();
		interrupt();
	}

	public abstract void cloneManagerInitialize();

	public boolean isMainMode() {
		return isMainMode;
	}
}
