/*
 * Runs one in-process server for the whole class and drives it with request messages on the data
 * and manager ports. The tests then check the results in database tables, the store log file, a
 * static field and a local SMTP server. Scheduled tests pick a start time with nextMinute and poll
 * with await until result rows or log text appear. Extension is handed to the server by class name
 * and records what it was given in a static field that the test reads back. The mail test turns
 * mail on through the manager port and then provokes an error with a message class that does not
 * exist.
 */
package com.list.ontobase.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.service.extension.IExtensionReflect;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.MapForPrimitiveData;
import com.list.ontobase.msg.network.Client;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.Callable;

import jakarta.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Scheduled jobs, extension classes and the error mail on a server started here.
 */
public class ScheduleExtensionMailTest {

	/**
	 * Joined with a simple class name to form the reflector string, which names the message class
	 * the server runs for a request.
	 */
	private static final String NET = "com.list.ontobase.framework.msg.net.";
	private static final String WORK = "com.list.ontobase.framework.msg.mgrtool.work.";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	/** Stands for the user's extension class. */
	public static class Extension implements IExtensionReflect {
		/**
		 * Static, so that the instance the server makes writes where the test can read it; nothing
		 * resets it between tests.
		 */
		static String ran;
		private String service, store, message;
		public void setServiceName(String serviceName) { service = serviceName; }
		public void setStoreName(String storeName) { store = storeName; }
		public void setClassPath(String classPath) { }
		public void setMessage(String msg) { message = msg; }
		/**
		 * For service defaultService, store defaultStore and message hello, this gives
		 * "defaultService/defaultStore:hello", the value extensionClassRuns expects.
		 */
		public void extensionClsHandler() { ran = service + "/" + store + ":" + message; }
		/**
		 * Each call makes a fresh object, so the static field is the only state the server's
		 * instance shares with the test.
		 */
		public IExtensionReflect getInstance() { return new Extension(); }
	}

	/** The start of the minute at least 5 s ahead, as the schedule messages take it. */
	private static String nextMinute() {
		// Adding 65 s and cutting to minutes lands between 5 and 65 s ahead. At 10:20:54.999 it
		// gives 10:21, 5 s ahead; at 10:20:55 it gives 10:22, 65 s ahead.
		return new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis() + 65000));
	}

	/**
	 * Binds each parameter as a string in order, reads column 1 of the first row, and releases the
	 * result set, statement and connection in finally, even when the query throws.
	 */
	private static int count(String sql, String... params) throws Exception {
		Connection conn = ConnectionFactory.getConnection();
		PreparedStatement ps = conn.prepareStatement(sql);
		ResultSet rs = null;
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			rs = ps.executeQuery();
			// The result of next is not checked; the callers' COUNT(*) queries return exactly one
			// row.
			rs.next();
			return rs.getInt(1);
		} finally {
			ConnectionFactory.release(rs, ps, conn);
		}
	}

	/**
	 * Counts STORE_WORK_RESULT rows for one work name and result type; the tests pair "Schedule
	 * Add" with R and "Full Build" with S.
	 */
	private static int works(String name, String result) throws Exception {
		return count("SELECT COUNT(*) FROM STORE_WORK_RESULT WHERE WORK_NAME = ? AND RESULT_TYPE = ?", name, result);
	}

	/**
	 * Polls every 500 ms and fails once 90 s have passed, which is inside the 120 s timeout of the
	 * tests that call it.
	 */
	private static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 90000;
		while (!done.call()) {
			assertTrue("not done in time", System.currentTimeMillis() < end);
			Thread.sleep(500);
		}
	}

	@Test(timeout = 120000)
	public void scheduledExtensionRowRunsItsWorkOnce() throws Exception {
		String start = nextMinute();
		// more adds than the database pool has connections
		for (int i = 0; i < 10; i++) {
			// Each add must answer code 1; the Integer 0 goes as IntData, and the last string is a
			// message class name handed to the job.
			assertEquals(1, TestServer.request(TestServer.dataPort, NET + "ScheduleAddNetMsg", "defaultService", "defaultStore", start, 0,
					"com.list.ontobase.framework.msg.work.ScheduleClientReqIncExecMsg").getCode());
		}
		// The store log sits under the temporary home, in a path built from the service and store
		// names.
		File log = new File(TestServer.home, "store/defaultService/defaultStore/log/defaultService.defaultStore.log");
		// Needs exactly one R row for the ten adds with the same start time, plus the start line
		// in the log.
		await(() -> works("Schedule Add", "R") == 1
				&& new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("Client Request Schedule Start"));
		// a one-shot job that has run is not run again when the jobs are fetched anew (the start
		// time is taken with the current milliseconds: it is past only after the minute's first second)
		Thread.sleep(2000);
		// Makes the server fetch its jobs again; the count checked after the next pause must still
		// be 1.
		assertEquals(1, TestServer.request(TestServer.dataPort, "com.list.ontobase.framework.service.scheduler.msg.RequestScheduleJobFetchMessage").getCode());
		Thread.sleep(2000);
		assertEquals(1, works("Schedule Add", "R"));
	}

	@Test(timeout = 120000)
	public void fullBuildScheduleRunsAndIsRemoved() throws Exception {
		// 60 goes as IntData after the start time; the full build is scheduled for the coming
		// minute.
		assertEquals(1, TestServer.request(TestServer.managerPort, WORK + "ToolScheduleIndexingTotalApplyMsg", "defaultService", "defaultStore",
				nextMinute(), 60).getCode());
		await(() -> works("Full Build", "S") == 1);
		assertEquals(1, TestServer.request(TestServer.managerPort, WORK + "ToolRemoveScheduleIndexingTotalApplyMsg", "defaultService", "defaultStore").getCode());
		// After removal the test expects the F job row to remain, flagged N in IS_SCHEDULING.
		assertEquals(1, count("SELECT COUNT(*) FROM SCHEDULE_JOB WHERE WORK_TYPE = 'F' AND IS_SCHEDULING = 'N'"));
	}

	@Test
	public void extensionClassRuns() throws Exception {
		// The server runs in this JVM, so the class name of the nested Extension can be given to
		// it directly.
		assertEquals(1, TestServer.request(TestServer.dataPort, NET + "ExtensionClassExecNetMsg", "defaultService", "defaultStore",
				Extension.class.getName(), "hello").getCode());
		assertEquals("defaultService/defaultStore:hello", Extension.ran);
	}

	@Test
	public void receiveErrorIsMailed() throws Exception {
		// SMTP on port 25 at the loopback address, with authentication off so the server can send
		// without credentials.
		GreenMail smtp = new GreenMail(new ServerSetup(25, TestServer.IP, "smtp"));
		smtp.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		smtp.start();
		try {
			// the home's own settings with the mail on, through the manager tool's message
			Properties settings = new Properties();
			// Loads the copied home's settings, so every other value is sent back unchanged.
			try (FileReader in = new FileReader(new File(TestServer.home, "setting/system.properties"))) {
				settings.load(in);
			}
			settings.setProperty("report.mail.use", "true");
			// MapForPrimitiveData is a frame, so request passes it as it is.
			assertEquals(1, TestServer.request(TestServer.managerPort,
					"com.list.ontobase.framework.msg.mgrtool.server.ToolModifySystemSettingMsg", new MapForPrimitiveData(settings)).getCode());
			// The answer is ignored; only the error it causes in the server matters here.
			TestServer.request(TestServer.dataPort, "no.such.Message");
			assertTrue(smtp.waitForIncomingEmail(20000, 1));
			MimeMessage[] mails = smtp.getReceivedMessages();
			assertEquals(1, mails.length);
			// The mail body must name the method that rejected the unknown message class.
			assertTrue(new String(mails[0].getInputStream().readAllBytes(), "UTF-8").contains("NetworkReceiver.checkMessageClass"));
		} finally {
			// Stops SMTP even when an assertion fails, which frees port 25.
			smtp.stop();
		}
	}
}
