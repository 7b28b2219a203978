/*
 * Builds and runs the one server the test classes share, with statics that hold its home and
 * ports. makeHome copies ../home into a temporary folder, picks free ports and rewrites three
 * settings by exact text. start points Derby and ONTOBASE_HOME_DIR at the copy and starts the
 * daemon in this JVM. stop shuts it down and deletes the copy. request fills a MessageBody from
 * typed items and sends it through Client, so start must run first.
 */
package com.list.ontobase.framework;

import com.list.ontobase.common.util.FileUtil;
import com.list.ontobase.framework.network.NetworkManager;
import com.list.ontobase.framework.service.manager.DaemonServerManager;
import com.list.ontobase.framework.service.manager.DaemonServerManagerLauncher;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.network.Client;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A server on a temporary copy of the shipped home, with free loopback ports, started the way
 * DaemonServerManagerLauncher starts it after its licence check. One per test JVM.
 */
public class TestServer {

	public static final String IP = "127.0.0.1";
	public static File home;
	public static int dataPort;
	public static int managerPort;

	/**
	 * Copies the shipped home (where projectDir is the module folder) and sets its ports.
	 */
	public static File makeHome() throws Exception {
		home = Files.createTempDirectory("home").toFile();
		FileUtil.copyDir(new File("../home"), home);
		File system = new File(home, "setting/system.properties");
		dataPort = freePort();
		managerPort = freePort();
		// The replacements match exact text, so a port in the shipped file with another value
		// stays as it is; the database port is not kept in a field.
		String text = new String(Files.readAllBytes(system.toPath()), StandardCharsets.UTF_8)
				.replace("system.port=9999", "system.port=" + dataPort)
				.replace("system.manager.port=9995", "system.manager.port=" + managerPort)
				.replace("database.connect.port=10000", "database.connect.port=" + freePort());
		Files.write(system.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return home;
	}

	public static void start() throws Exception {
		makeHome();
		// Set before the start, so Derby keeps its database under the copy's bin folder.
		System.setProperty("derby.system.home", new File(home, "bin").getPath());
		System.setProperty("ONTOBASE_HOME_DIR", home.getPath());
		// Stored in the launcher's static field because stop reads it from there.
		DaemonServerManagerLauncher.iServerManager = new DaemonServerManager();
		DaemonServerManagerLauncher.iServerManager.startComponentService();
	}

	public static void stop() throws Exception {
		// A test may have stopped the network already, so the network manager is stopped only
		// while it runs.
		if (NetworkManager.isNetworkServerRunning()) {
			NetworkManager.getInstance().stopComponentService();
		}
		DaemonServerManagerLauncher.iServerManager.stopComponentService();
		FileUtil.delete(home);
	}

	/** Sends Strings as StringData, Integers as IntData, Files as FileStreamData, frames as they are. */
	public static ResponseMsg request(int port, String reflector, Object... items) throws Exception {
		// Each item's position becomes its slot; items of any other type must be an AbsDataFrame,
		// or the cast throws.
		MessageBody body = new MessageBody(items.length);
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof String) {
				body.setString(i, (String) items[i]);
			} else if (items[i] instanceof Integer) {
				body.setInt(i, (Integer) items[i]);
			} else if (items[i] instanceof File) {
				body.setFile(i, (File) items[i]);
			} else {
				body.set(i, (AbsDataFrame) items[i]);
			}
		}
		return new Client(IP, port).request(new RequestMsg(reflector, body));
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system pick a free port, which is closed at once so the server can bind
		// it later.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}
}
