package com.list.ontobase.framework.network;

import com.list.ontobase.framework.common.OntoComponentService;
import com.list.ontobase.framework.common.OntoThread;
import com.list.ontobase.framework.network.server.NetworkServer;
import com.list.ontobase.framework.network.server.ServerSocketCFG;
import com.list.ontobase.framework.network.server.channel.NetworkReceiverFactory;
import com.list.ontobase.framework.service.dispatcher.DispatcherService;
import com.list.ontobase.framework.service.manager.log.LogManager;
import com.list.ontobase.framework.service.scheduler.ScheduleService;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.service.timer.TimerUtil;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.common.OntoException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *
 *	네트워크 서버 관리를 담당하는 클래스
 *
 */
public class NetworkManager implements OntoComponentService {

	// ***** 전역변수 선언 ***** //
	private static AtomicBoolean isRunning = new AtomicBoolean(false);
	private NetworkServer server = null;
	private static NetworkManager instance = null;
	private ServerSocketCFG serverSocketCFG = null;
	/**
	 * These are static and read from the system properties at class load, so every instance shares
	 * one host and port.
	 */
	private static String hostName = PropManager.getInstance().getSystemProp().getIp();
	private static int port = PropManager.getInstance().getSystemProp().getPort();
	private final String alias = PropManager.getInstance().getSystemProp().getAlias();

	/**
	 * Overwrites the static host name, so the last constructed instance decides the bind address.
	 */
	private NetworkManager(String _hostName) {
		hostName = _hostName;
	}

	// ***** 서버 매니저 인스턴스 생성 및 반환 ***** //
	public static NetworkManager getInstance() throws UnknownHostException {
		if (instance == null) {
			instance = new NetworkManager(hostName);
		}
		return instance;
	}
	/**
	 * The argument is used only when no instance exists; a later call with another host returns
	 * the old instance unchanged.
	 */
	public static NetworkManager getInstance(String _hostName) throws UnknownHostException {
		if (instance == null) {
			instance = new NetworkManager(_hostName);
		}
		return instance;
	}

	// ***** 서버 설정 시작!! & 종료!! ***** //
	private void startNetworkServer() throws OntoException {
		// A fresh NetworkServer is made on each start. It replaces the earlier one only once bound,
		// so a start on a running port fails and leaves the running one for stop.
		NetworkServer started = new NetworkServer();
		try {
			//OntoBase가 시작될 서버의 IP정보와 Port 입력 (OntoDB Server Binding용)
			serverSocketCFG = new ServerSocketCFG(new InetSocketAddress(getHostName(), getPort()));
			started.startServer(new NetworkReceiverFactory(), serverSocketCFG);
			server = started;
			LogManager.getLogInstance("consoleManager").info(ResourceBundleUtil.getMsg(serverSocketCFG.getIp(), serverSocketCFG.getPort(), 12100));
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new OntoException(this.getClass().getSimpleName(), "startNetwork", e.getMessage());
		}
	}

	// ***** get metohd *****//
    public String getHostName() {
        return hostName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int _port) {
		port = _port;
	}

    @Deprecated
    public String getAlias() {
		return alias;
	}

    // ***** 오버라이드 메소드 ***** //
	@Override
	public void startComponentService()  throws OntoException {
		// The socket is bound before the services start, so a bind failure throws before any of
		// them run.
		startNetworkServer();

		StoreServiceManager.getInstance().startComponentService();
		DispatcherService.getInstance().startComponentService();
		// The schedule service runs only in main mode; stop applies the same check so the two stay
		// paired.
		if(PropManager.getInstance().getSystemProp().getIsMainMode())
			ScheduleService.getInstance().startComponentService();

		TimerUtil.getInstance().startComponentService();

		// Only flips false to true; a weak compare-and-set may fail spuriously and leave the flag
		// unchanged.
		isRunning.weakCompareAndSet(false, true);
	}

	@Override
	public void stopComponentService()  throws OntoException {
		// Stopping before a successful start has no server to close and is reported as an error.
		if(server==null) {
			throw new OntoException(ResourceBundleUtil.getMsg(32310));
		}
		// Services stop in roughly the reverse order of startup, after the listening socket is
		// closed.
		server.stopServer();

		//Master Mode(Main) 이면 Schedule서비스를 종료함
		if(PropManager.getInstance().getSystemProp().getIsMainMode())
			ScheduleService.getInstance().stopComponentService();

		DispatcherService.getInstance().stopComponentService();
		StoreServiceManager.getInstance().stopComponentService();

		//Timer 서비스 종료
		TimerUtil.getInstance().stopComponentService();

		isRunning.weakCompareAndSet(true, false);
		LogManager.getLogInstance("consoleManager").info(ResourceBundleUtil.getMsg(12101));
		// Clearing the singleton makes the next getInstance build a new manager, though the static
		// host and port keep their last values.
		instance = null;

	}

	// ***** main method (서버 시작) ***** //
	public static void main(String[] args) throws UnknownHostException {
		try {
			// New server start
			if(args.length == 2){
				NetworkManager.getInstance(args[0]);
				NetworkManager.getInstance().setPort(Integer.parseInt(args[1]));
			}

			NetworkManager.getInstance().startComponentService();
			stopOnShutdown();
		} catch (OntoException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}

	/**
	 * A data port started on its own ends with Ctrl-C: this stops the network server, and so
	 * closes its stores, when the JVM shuts down, as the console server's hook does.
	 */
	static void stopOnShutdown() {
		Runtime.getRuntime().addShutdownHook(new OntoThread() {
			@Override
			public void runThread() throws OntoException {
				stopIfRunning();
			}

			@Override
			public void stopThread() throws OntoException {
			}
		});
	}

	/** Stops the network server if it runs and says so; the shutdown hooks call this. */
	public static void stopIfRunning() {
		if (isNetworkServerRunning()) {
			try {
				getInstance().stopComponentService();
				System.out.println(ResourceBundleUtil.getMsg(12104));
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (OntoException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isNetworkServerRunning() {
		return isRunning.get();
	}
}
