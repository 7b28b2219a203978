/*
 * Starts the launcher in a separate JVM on a fresh home and waits until its manager port accepts a
 * connection. It then runs ShutDownServer in another JVM and expects the server process to exit
 * within 60 s. In finally the process is killed and the home deleted, whatever the outcome.
 */
package com.list.ontobase.framework;

import static org.junit.Assert.assertTrue;

import com.list.ontobase.common.util.FileUtil;
import com.list.ontobase.framework.service.manager.LauncherManager;
import com.list.ontobase.framework.service.manager.ShutDownServer;

import java.io.File;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ShutDownServerTest {

	/**
	 * Builds java -cp followed by this JVM's class path and the arguments; output is discarded so
	 * an unread pipe cannot stall the child.
	 */
	private static ProcessBuilder java(String... args) {
		String[] command = new String[args.length + 3];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		System.arraycopy(args, 0, command, 3, args.length);
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
	}

	@Test
	public void shutDownServerEndsTheServer() throws Exception {
		File home = TestServer.makeHome();
		Process server = java("-Dderby.system.home=" + new File(home, "bin"), LauncherManager.class.getName(), home.getPath()).start();
		try {
			for (int i = 0; ; i++) {
				try {
					new Socket(TestServer.IP, TestServer.managerPort).close();
					break;
				} catch (Exception e) {
					// Allows up to 120 tries at 500 ms, about 60 s, and gives up at once if the
					// server process has exited.
					assertTrue("manager port not open", i < 120 && server.isAlive());
					Thread.sleep(500);
				}
			}
			java(ShutDownServer.class.getName(), home.getPath()).start().waitFor(60, TimeUnit.SECONDS);
			assertTrue(server.waitFor(60, TimeUnit.SECONDS));
		} finally {
			server.destroyForcibly();
			FileUtil.delete(home);
		}
	}
}
