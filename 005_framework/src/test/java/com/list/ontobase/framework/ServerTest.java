/*
 * Starts one in-process server per class and checks it only through requests and the console. The
 * checks cover the alive messages on both ports and yes/no answers about services, stores and
 * accounts. They also stop and restart the data port and the database. answer unwraps the
 * BooleanData carried by a data-port response. The last test drives a FileLogExecutor directly.
 */
package com.list.ontobase.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.list.ontobase.framework.network.NetworkManager;
import com.list.ontobase.framework.service.log.file.FileLogExecutor;
import com.list.ontobase.framework.service.manager.command.CommandProcessing;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.primitive.BooleanData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server as the daemon starts it: its ports, default service and store, accounts, console
 * commands and database.
 */
public class ServerTest {

	private static final String NET = "com.list.ontobase.framework.msg.net.";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	/**
	 * Casts the response data to BooleanData, so this holds only for reflectors that answer with
	 * one.
	 */
	private static boolean answer(String reflector, String... body) throws Exception {
		return ((BooleanData) TestServer.request(TestServer.dataPort, NET + reflector, body).getData()).getValue();
	}

	private static void assertDataPortAlive() throws Exception {
		assertEquals(1, TestServer.request(TestServer.dataPort, "com.list.ontobase.framework.msg.AliveCheckMessage").getCode());
	}

	@Test
	public void portsAnswer() throws Exception {
		assertDataPortAlive();
		assertEquals(1, TestServer.request(TestServer.managerPort,
				"com.list.ontobase.framework.service.manager.msg.AliveServerCheckMessage").getCode());
	}

	@Test
	public void defaultServiceAndStoreExist() throws Exception {
		assertTrue(answer("ServiceCheckMsg", "defaultService"));
		assertFalse(answer("ServiceCheckMsg", "noService"));
		assertTrue(answer("StoreCheckMsg", "defaultService", "defaultStore"));
		assertFalse(answer("StoreCheckMsg", "defaultService", "noStore"));
	}

	@Test
	public void loginChecksPassword() throws Exception {
		assertTrue(answer("AccountCheckNetMsg", "admin", "admin@#$"));
		assertFalse(answer("AccountCheckNetMsg", "admin", "wrong"));
	}

	@Test
	public void consoleStopsAndStartsDataPort() throws Exception {
		// Runs the console command in this JVM; afterwards a request to the data port must throw
		// OntoException, and the empty catch is the expected path.
		CommandProcessing.commandExecute("server stop");
		assertFalse(NetworkManager.isNetworkServerRunning());
		try {
			TestServer.request(TestServer.dataPort, "com.list.ontobase.framework.msg.AliveCheckMessage");
			fail("data port still open");
		} catch (OntoException e) {
		}
		// The other tests share this server, so the data port must be open again before this test
		// ends.
		CommandProcessing.commandExecute("server start");
		assertDataPortAlive();
	}

	@Test
	public void databaseStopsAndStartsThroughManagerPort() throws Exception {
		assertEquals(1, TestServer.request(TestServer.managerPort, "com.list.ontobase.framework.msg.service.ShutDownDB").getCode());
		// With the database down, the account check answers false instead of failing the request.
		assertFalse(answer("AccountCheckNetMsg", "admin", "admin@#$"));
		// Restarts the database so later tests in the class find it running.
		assertEquals(1, TestServer.request(TestServer.managerPort, "com.list.ontobase.framework.msg.service.StartUpDB").getCode());
		assertTrue(answer("AccountCheckNetMsg", "admin", "admin@#$"));
	}

	@Test(timeout = 60000)
	public void logLinesStillQueuedAtStopAreWritten() throws Exception {
		FileLogExecutor log = new FileLogExecutor("stop.log");
		log.register("last line");
		// stopThread must flush what is still queued; the file must hold exactly the line and
		// CRLF, and the 60 s timeout catches a hang.
		log.stopThread();
		byte[] text = Files.readAllBytes(new File(log.getPath(), "stop.log").toPath());
		assertEquals("last line\r\n", new String(text, StandardCharsets.UTF_8));
	}
}
