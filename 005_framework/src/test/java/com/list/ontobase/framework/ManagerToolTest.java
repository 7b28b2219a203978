/*
 * Sends the messages an administration tool sends to the manager port: send wraps
 * TestServer.request with a server-side class name built from the TOOL, SERVER, TRANS and MGR
 * prefixes. Each test checks the response code, the returned data objects and often the properties
 * files the server writes under TestServer.home. Helpers capture what console commands print,
 * count stored facts over the data port, and read a scheduling flag from the database. One server
 * runs for the whole class and its state carries from test to test, so several tests remove the
 * services, triples or settings they add before returning.
 */
package com.list.ontobase.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.network.NetworkManager;
import com.list.ontobase.framework.service.manager.command.CommandProcessing;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.ArrayData;
import com.list.ontobase.msg.message.primitive.BooleanData;
import com.list.ontobase.msg.message.primitive.IntArrayData;
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.MapForPrimitiveData;
import com.list.ontobase.msg.message.primitive.SetData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.message.query.ResultSetData;
import com.list.ontobase.msg.message.query.TripleData;
import com.list.ontobase.msg.mgr.body.ResGetServerInfoMsg;
import com.list.ontobase.msg.mgr.body.ResGetServerStatusMsg;
import com.list.ontobase.msg.mgr.body.ResGetServicesInfoMsg;
import com.list.ontobase.msg.mgr.body.ResGetStoreInfoMsg;
import com.list.ontobase.msg.mgr.body.ResOntoTransSettingInfoMsg;
import com.list.ontobase.msg.mgr.body.ResTransSettingMsg;
import com.list.ontobase.msg.setting.ServerInfo;
import com.list.ontobase.msg.setting.ServiceInfo;
import com.list.ontobase.msg.setting.StoreInfo;
import com.list.ontobase.msg.setting.TransSetting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The manager port's tool messages, sent as an administration client sends them, against a server
 * started here.
 */
public class ManagerToolTest {

	/**
	 * Reflector names are full server-side class names, and these prefixes group the tool, server
	 * tool, translation tool and manager messages.
	 */
	private static final String TOOL = "com.list.ontobase.framework.msg.mgrtool.";
	private static final String SERVER = TOOL + "server.";
	private static final String TRANS = TOOL + "trans.";
	private static final String MGR = "com.list.ontobase.framework.service.manager.msg.";
	/**
	 * MAIN is the alias the test server runs under, and SVC and STORE are its service and default
	 * store, as serverAndStoreInfo asserts.
	 */
	private static final String MAIN = "main", SVC = "defaultService", STORE = "defaultStore";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	/**
	 * Only manager-port messages go through here, while data-port messages call TestServer.request
	 * with dataPort directly.
	 */
	private static ResponseMsg send(String reflector, Object... items) throws Exception {
		return TestServer.request(TestServer.managerPort, reflector, items);
	}

	private static Map<String, String> map(ResponseMsg response) {
		// Success is asserted before the cast, so a refused request fails on the code rather than
		// with a ClassCastException.
		assertEquals(1, response.getCode());
		return ((MapForPrimitiveData) response.getData()).getValue();
	}

	/**
	 * The file is read from disk on each call, so asserts see what the server has just written.
	 */
	private static Properties file(String path) throws Exception {
		Properties p = new Properties();
		try (FileReader in = new FileReader(new File(TestServer.home, path))) {
			p.load(in);
		}
		return p;
	}

	private static String console(String line) throws Exception {
		// Console commands print rather than return their output, so System.out is swapped while
		// one runs, and the finally restores it even if the command throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			CommandProcessing.commandExecute(line);
		} finally {
			System.setOut(out);
		}
		return buf.toString("UTF-8");
	}

	/**
	 * Counts the default store's facts over the data port, so it works only while that port is up.
	 */
	private static int facts() throws Exception {
		return ((IntData) TestServer.request(TestServer.dataPort, "com.list.ontobase.framework.msg.net.TripleFactCountNetMsg", SVC, STORE)
				.getData()).getValue();
	}

	private static ServiceInfo service(String name) throws Exception {
		// Unwraps the single ServiceInfo for one service name, and the tests compare its status
		// char.
		return ((ResGetServicesInfoMsg) send(TOOL + "ToolGetServiceInfoMsg", name).getData()).getServices();
	}

	@Test(timeout = 60000)
	public void dataPortStopsAndStarts() throws Exception {
		// a start on the running port is refused and the stop then closes that port
		assertEquals(-1, send(SERVER + "ToolStartServerMsg", MAIN).getCode());
		// After the stop a plain socket connect to the data port must fail with ConnectException,
		// and a successful connect reaches fail.
		assertEquals(1, send(SERVER + "ToolStopServerMsg", MAIN).getCode());
		try {
			new Socket(TestServer.IP, TestServer.dataPort).close();
			fail("data port still open");
		} catch (ConnectException e) {
		}
		// The alive check answers -1 while the data server is down and 1 after the restart.
		assertEquals(-1, send(MGR + "AliveServerCheckMessage").getCode());
		assertEquals(1, send(SERVER + "ToolStartServerMsg", MAIN).getCode());
		assertEquals(1, send(MGR + "AliveServerCheckMessage").getCode());
		// The admin server is stopped and started through the manager port, which stays up to
		// answer. NetworkManager is read directly because the server shares this JVM.
		assertEquals(1, send(MGR + "StopAdminServerMessage", TestServer.IP).getCode());
		assertFalse(NetworkManager.isNetworkServerRunning());
		assertEquals(1, send(MGR + "StartAdminServerMessage", TestServer.IP).getCode());
		assertEquals(1, send(MGR + "AliveServerCheckMessage").getCode());
		// The default store is still empty after all the restarts.
		assertEquals(0, facts());
	}

	@Test(timeout = 60000)
	public void serverAndStoreInfo() throws Exception {
		// Takes the first listed service, which the asserts expect to be the default one.
		ServiceInfo info = ((ResGetServicesInfoMsg) send(MGR + "GetServerInfoMessage").getData()).getAllServices()[0];
		assertEquals(SVC, info.getName());
		assertEquals('1', info.getStatus());
		StoreInfo store = info.getStoreInfo()[0];
		assertEquals(STORE, store.getStoreName());
		assertEquals('1', store.getStatus());
		assertTrue(store.isSynchronize());
		assertTrue(((BooleanData) send(MGR + "GetStoreInfoMessage", SVC, STORE).getData()).getValue());
		// GetStoreInfoMessage answers with whether the store exists: true for the default store
		// and false for an unknown name.
		assertFalse(((BooleanData) send(MGR + "GetStoreInfoMessage", SVC, "noStore").getData()).getValue());
		// A clone alias that was never registered gets an empty synchronisation array.
		assertEquals(0, ((IntArrayData) send(MGR + "GetStoreSynchInfoMessage", "clone1", SVC, STORE).getData()).getValue().length);
		ServerInfo[] servers = ((ResGetServerInfoMsg) send(SERVER + "ToolGetAllServerInfoMsg").getData()).getServerInfoList();
		assertEquals(1, servers.length);
		assertEquals(MAIN, servers[0].getAlias());
		assertTrue(servers[0].isStoreRunning());
		assertEquals(STORE, ((ResGetServicesInfoMsg) send(SERVER + "ToolGetServerInfoMsg", MAIN).getData()).getAllServices()[0]
				.getDefaultStore());
		StoreInfo status = ((ResGetServerStatusMsg) send(SERVER + "ToolGetServerStatusMsg", MAIN).getData()).getServerStatus()
				.getMainService()[0].getStoreInfo()[0];
		assertEquals('1', status.getStatus());
		assertTrue(status.isSynchronize());
		// This is the console's info line for this manager, and the text after "||" gives the data
		// server's state.
		String local = "[" + TestServer.IP + ":" + TestServer.managerPort + "] manager : running ";
		assertTrue(console("server info").contains(local + "|| server : running"));
		// The finally's server start undoes this console stop whatever the asserts in between do.
		console("server stop");
		try {
			assertTrue(console("server info").contains(local + "|| server : stop"));
			// a member whose manager answers stays listed
			assertEquals(1, send(MGR + "RegisterCloneInfoMessage", "c1", TestServer.IP, 1, TestServer.managerPort).getCode());
			console("server remove c1");
			assertEquals("c1", file("setting/clone.properties").getProperty("alias.list").trim());
		} finally {
			// Runs even when an assert above fails, so later tests don't see c1 listed.
			send(SERVER + "ToolRemoveServerMsg", "c1");
			console("server start");
		}
	}

	@Test
	public void hostInfoMemoryAndGc() throws Exception {
		// The general info map gives the server home's canonical path and the host it listens on.
		Map<String, String> general = map(send(SERVER + "ToolGetGeneralInfoMsg", MAIN));
		assertEquals(TestServer.home.getCanonicalPath(), general.get("path"));
		assertEquals(TestServer.IP, general.get("host"));
		assertTrue(map(send(SERVER + "ToolGetMemoryInfoMsg", MAIN)).containsKey("memTotal"));
		// The GC message also answers with a memory map, here checked for memFree.
		assertTrue(map(send(SERVER + "ToolExcuteGCMsg", MAIN)).containsKey("memFree"));
	}

	@Test
	public void systemSettingsReadAndChanged() throws Exception {
		// The whole settings map is read, two keys are changed and the map is sent back, so
		// unchanged keys are written with their current values.
		Map<String, String> settings = map(send(SERVER + "ToolGetSystemSettingMsg", MAIN));
		assertEquals(MAIN, settings.get("system.alias"));
		assertEquals(new File(TestServer.home, "store").getCanonicalPath(), settings.get("system.store.path"));
		settings.put("system.log.keep.date", "7");
		settings.put("report.mail.to.email", "ops@localhost");
		assertEquals(1, send(SERVER + "ToolModifySystemSettingMsg", new MapForPrimitiveData(settings)).getCode());
		// Checking both the file and a fresh read over the port shows that the change was saved
		// and is now served.
		Properties saved = file("setting/system.properties");
		assertEquals("7", saved.getProperty("system.log.keep.date"));
		assertEquals("ops@localhost", saved.getProperty("report.mail.to.email"));
		assertEquals("7", map(send(SERVER + "ToolGetSystemSettingMsg", MAIN)).get("system.log.keep.date"));
	}

	@Test
	public void servicesAndStoresAddedListedAndRemoved() throws Exception {
		// Creates svc6 with store a, then adds store b. store.properties lists a service's stores,
		// space-separated, under the key "[svc6].store.list".
		assertEquals(1, send(TOOL + "ToolAddServiceMsg", "svc6", "service six", "a", "store a").getCode());
		assertEquals(1, send(TOOL + "ToolAddStoreMsg", "svc6", "b", "store b").getCode());
		assertEquals("a b", file("setting/store.properties").getProperty("[svc6].store.list").trim());
		// a store added twice is refused, and the existing store keeps its settings
		assertEquals(-1, send(TOOL + "ToolAddStoreMsg", "svc6", "b", "again").getCode());
		assertTrue(new File(TestServer.home, "setting/svc6/b/b.properties").isFile());
		// Makes b the default store and changes the service and store descriptions, and the reads
		// below check each change.
		assertEquals(1, send(TOOL + "ToolModifyServiceInfoMsg", "svc6", "six", "b").getCode());
		assertEquals(1, send(TOOL + "ToolModifyStoreMsg", "svc6", "a", "first").getCode());
		ServiceInfo six = service("svc6");
		assertEquals("six", six.getDesc());
		assertEquals("b", six.getDefaultStore());
		assertEquals('5', six.getStatus());
		StoreInfo a = ((ResGetStoreInfoMsg) send(TOOL + "ToolGetStoreInfoMsg", "svc6", "a").getData()).getStore();
		assertEquals("first", a.getDesc());
		// a stops being the default once the modify names b.
		assertFalse(a.isDefaultStoreFlag());
		assertEquals(2, ((ResGetStoreInfoMsg) send(TOOL + "ToolGetAllStoreMsg", "svc6").getData()).getAllStores().length);
		// Two services now exist: the default one and svc6.
		assertEquals(2, ((ResGetServicesInfoMsg) send(TOOL + "ToolGetAllServiceMsg").getData()).getAllServices().length);
		// a store made on this server through its own alias
		assertEquals(1, send(SERVER + "ToolMakeStoreMsg", MAIN, "svc6", "c").getCode());
		// Compared without trim, so a make must write the list with no surrounding spaces.
		assertEquals("a b c", file("setting/store.properties").getProperty("[svc6].store.list"));
		assertEquals(1, send(SERVER + "ToolStartServiceMsg", MAIN, "svc6").getCode());
		assertEquals(1, send(TOOL + "ToolsRemoveStoreMsg", "svc6", "c").getCode());
		assertEquals("a b", file("setting/store.properties").getProperty("[svc6].store.list").trim());
		// Removing the service drops its store-list key and deletes its settings folder.
		assertEquals(1, send(TOOL + "ToolRemoveServiceMsg", "svc6").getCode());
		assertEquals(null, file("setting/store.properties").getProperty("[svc6].store.list"));
		assertFalse(new File(TestServer.home, "setting/svc6").exists());
	}

	@Test
	public void storesMadeOnANewService() throws Exception {
		// the service that the first make adds takes the second store at once
		assertEquals(1, send(SERVER + "ToolMakeStoreMsg", MAIN, "svc7", "a").getCode());
		assertEquals(1, send(SERVER + "ToolMakeStoreMsg", MAIN, "svc7", "b").getCode());
		try {
			assertEquals("a b", file("setting/store.properties").getProperty("[svc7].store.list").trim());
		} finally {
			// svc7 is removed in finally so that a failed assert doesn't leave it for other tests.
			send(TOOL + "ToolRemoveServiceMsg", "svc7");
		}
	}

	@Test
	public void serviceAndStoreStopAndStart() throws Exception {
		// The service's status char changes with each store or service stop, and returns to '1'
		// after each start.
		assertEquals(1, send(SERVER + "ToolStopStoreMsg", MAIN, SVC, STORE).getCode());
		assertEquals('7', service(SVC).getStatus());
		assertEquals(1, send(SERVER + "ToolStartStoreMsg", MAIN, SVC, STORE).getCode());
		assertEquals('1', service(SVC).getStatus());
		assertEquals(1, send(SERVER + "ToolStopServiceMsg", MAIN, SVC).getCode());
		assertEquals('5', service(SVC).getStatus());
		assertEquals(1, send(SERVER + "ToolStartServiceMsg", MAIN, SVC).getCode());
		assertEquals('1', service(SVC).getStatus());
		// what the tools send to another server's manager
		assertEquals(1, send(MGR + "StopStoreMessage", SVC, STORE).getCode());
		assertEquals(1, send(MGR + "StartStoreMessage", SVC, STORE).getCode());
		assertEquals(1, send(MGR + "StopServiceMessage", SVC).getCode());
		assertEquals(1, send(MGR + "StartServiceMessage", SVC).getCode());
		// These restarts leave the default store with no facts.
		assertEquals(0, facts());
		// a refused start of an unknown service leaves the store's later restart answering queries
		send(TOOL + "work.ToolManualBuildApplyMsg", SVC, STORE, 1, new ArrayData(new TripleData[] { triple("c") }));
		assertEquals(-1, send(SERVER + "ToolStartServiceMsg", MAIN, "nosvc").getCode());
		assertEquals(1, send(SERVER + "ToolStopStoreMsg", MAIN, SVC, STORE).getCode());
		assertEquals(1, send(SERVER + "ToolStartStoreMsg", MAIN, SVC, STORE).getCode());
		// The one triple added above is found after the store's stop and start, so the refused
		// "nosvc" start didn't disturb the store.
		assertArrayEquals(new int[] { 1 }, rows("SELECT * WHERE { ?s <http://t/p> ?o }"));
		send(TOOL + "work.ToolManualBuildApplyMsg", SVC, STORE, 2, new ArrayData(new TripleData[] { triple("c") }));
	}

	@Test
	public void storeSettingsReadAndChanged() throws Exception {
		ResponseMsg got = send(TOOL + "ToolGetStoreSettingMsg", SVC, STORE);
		assertEquals(1, got.getCode());
		MessageBody body = (MessageBody) got.getData();
		Map<String, String> settings = ((MapForPrimitiveData) body.get(0)).getValue();
		// Body slot 0 holds the store's settings map and slot 1 a set of rule file names that
		// includes the configured owl_middle.rules.
		assertEquals("owl_middle.rules", settings.get("rule.file"));
		assertTrue(((SetData) body.get(1)).getValue().contains("owl_middle.rules"));
		String path = "setting/" + SVC + "/" + STORE + "/" + STORE + ".properties";
		settings.put("post.inc.build.cmd", "true");
		// The not-clear modify writes the changed key into the store's own properties file.
		assertEquals(1, send(TOOL + "ToolsModifyStoreSettingNotClearMsg", SVC, STORE, new MapForPrimitiveData(settings)).getCode());
		assertEquals("true", file(path).getProperty("post.inc.build.cmd"));
		send(TOOL + "work.ToolManualBuildApplyMsg", SVC, STORE, 1, new ArrayData(new TripleData[] { triple("a") }));
		// A count of 1 shows the store was empty before this add and still accepts writes after
		// the modify.
		assertEquals(1, facts());
		settings.put("rep.countPerSegment", "32");
		// The clear modify also takes an index type, saved as index.type, and leaves the store
		// with no facts, as the last assert checks.
		assertEquals(1, send(TOOL + "ToolsModifyStoreSettingClearMsg", SVC, STORE, "MAX", new MapForPrimitiveData(settings)).getCode());
		assertEquals("MAX", file(path).getProperty("index.type"));
		assertEquals("32", file(path).getProperty("rep.countPerSegment"));
		assertEquals(0, facts());
	}

	private static TripleData triple(String s) {
		// All helper triples share the predicate and object, so they differ only in the subject's
		// local name.
		return new TripleData(Triple.create(Node.createURI("http://t/" + s), Node.createURI("http://t/p"), Node.createURI("http://t/o")));
	}

	@Test
	public void userRuleFileUploadedAndDeleted() throws Exception {
		// The rule file is written to a temp folder and sent as a File argument, and the server
		// saves a copy under the store's urules folder.
		File rule = new File(Files.createTempDirectory("rule").toFile(), "mine.rules");
		Files.write(rule.toPath(), "[r: (?a <http://t/p> ?b) -> (?b <http://t/q> ?a)]\n".getBytes());
		assertEquals(1, send(TOOL + "ToolResoningUserFileUploadMsg", SVC, STORE, rule).getCode());
		File saved = new File(TestServer.home, "setting/" + SVC + "/" + STORE + "/urules/mine.rules");
		assertTrue(saved.isFile());
		// Slot 2 of the store setting body lists the user rule files.
		assertTrue(((SetData) ((MessageBody) send(TOOL + "ToolGetStoreSettingMsg", SVC, STORE).getData()).get(2)).getValue()
				.contains("mine.rules"));
		assertEquals(1, send(TOOL + "ToolResoningUserFileDeleteMsg", SVC, STORE, "mine.rules").getCode());
		assertFalse(saved.exists());
		// Removes only the temp copy and its folder, since the server's copy is already deleted.
		rule.delete();
		rule.getParentFile().delete();
	}

	@Test
	public void translationSettings() throws Exception {
		File trans = new File(TestServer.home, "setting/" + SVC + "/" + STORE + "/trans");
		// Adding t1 creates its model folder under the store's trans folder.
		assertEquals(1, send(TRANS + "ToolAddTransSettingMsg", SVC, STORE, "t1", "first").getCode());
		assertTrue(new File(trans, "t1/model").isDirectory());
		assertEquals(1, send(TRANS + "ToolModifyTransSettingMsg", SVC, STORE, "t1", "one").getCode());
		TransSetting t1 = ((ResTransSettingMsg) send(TRANS + "ToolGetTransSettingMsg", SVC, STORE, "t1").getData()).getTransSetting();
		assertEquals("one", t1.getDesc());
		assertTrue(t1.isUseTrans());
		// After switching to "default", the list holds two settings and only the first has
		// useTrans set.
		assertEquals(1, send(TRANS + "ToolChangeTransSettingMsg", SVC, STORE, "default").getCode());
		TransSetting[] all = ((ResTransSettingMsg) send(TRANS + "ToolGetTransSettingListMsg", SVC, STORE).getData()).getAllTransSetting();
		assertEquals(2, all.length);
		assertTrue(all[0].isUseTrans());
		assertFalse(all[1].isUseTrans());
		Map<String, String> conf = new java.util.HashMap<String, String>();
		conf.put("symbolNull", "NULL");
		// The apply message writes the given keys into t1's conf/setting.properties.
		assertEquals(1, send(TRANS + "ToolTransApplyMsg", SVC, STORE, "t1", new MapForPrimitiveData(conf)).getCode());
		assertEquals("NULL", file("setting/" + SVC + "/" + STORE + "/trans/t1/conf/setting.properties").getProperty("symbolNull"));
		File model = new File(Files.createTempDirectory("model").toFile(), "m.ttl");
		Files.write(model.toPath(), "<http://t/a> <http://t/p> <http://t/b> .\n".getBytes());
		// Uploads the file as model m into t1's model folder, and the info message then lists it
		// among the model files.
		assertEquals(1, send(TRANS + "ToolTransFileUploadMsg", SVC, STORE, "t1", "m", model).getCode());
		assertTrue(new File(trans, "t1/model/m.ttl").isFile());
		assertTrue(((ResOntoTransSettingInfoMsg) send(TRANS + "ToolGetTransSettingInfoMsg", SVC, STORE, "t1").getData())
				.getOntoTransSettingInfo().getModelFileList().contains("m.ttl"));
		// The delete names both the file m.ttl and the model m.
		assertEquals(1, send(TRANS + "ToolTransFileDeleteMsg", SVC, STORE, "t1", "m.ttl", "m").getCode());
		assertFalse(new File(trans, "t1/model/m.ttl").exists());
		// Removing t1 deletes its folder and leaves one translation setting in the list.
		assertEquals(1, send(TRANS + "ToolRemoveTransSettingLMsg", SVC, STORE, "t1").getCode());
		assertFalse(new File(trans, "t1/model").exists());
		assertEquals(1, ((ResTransSettingMsg) send(TRANS + "ToolGetTransSettingListMsg", SVC, STORE).getData()).getAllTransSetting().length);
		model.delete();
		model.getParentFile().delete();
	}

	/** A pre command that writes much to its error stream still lets the build run and answer. */
	@Test(timeout = 90000)
	public void noisyPreCommandLetsIncBuildAnswer() throws Exception {
		// The script runs through /bin/sh and needs the timeout and head commands on the host.
		File script = new File(Files.createTempDirectory("cmd").toFile(), "noisy.sh");
		// the writer is stopped after 30 seconds, so a server that blocks on the full error pipe still answers then
		Files.write(script.toPath(), "#!/bin/sh\ntimeout 30 head -c 1000000 /dev/zero >&2\necho done\n".getBytes());
		assertTrue(script.setExecutable(true));
		Map<String, String> settings = ((MapForPrimitiveData) ((MessageBody) send(TOOL + "ToolGetStoreSettingMsg", SVC, STORE).getData()).get(0))
				.getValue();
		settings.put("pre.inc.build.cmd", script.getPath());
		assertEquals(1, send(TOOL + "ToolsModifyStoreSettingNotClearMsg", SVC, STORE, new MapForPrimitiveData(settings)).getCode());
		try {
			long start = System.currentTimeMillis();
			assertEquals(1, TestServer.request(TestServer.dataPort, "com.list.ontobase.framework.msg.net.IncBuildNetMsg", SVC, STORE).getCode());
			// An answer within 20 seconds, before the writer's 30-second limit, means the server
			// didn't wait for the script's error output to drain.
			assertTrue(System.currentTimeMillis() - start < 20000);
		} finally {
			// Clears the pre command even on failure, so later builds in this JVM don't run the
			// deleted script.
			settings.put("pre.inc.build.cmd", "");
			send(TOOL + "ToolsModifyStoreSettingNotClearMsg", SVC, STORE, new MapForPrimitiveData(settings));
			script.delete();
			script.getParentFile().delete();
		}
	}

	/** An unknown translation setting name is answered with -1. */
	@Test(timeout = 20000)
	public void unknownTranslationSettingAnswered() throws Exception {
		assertEquals(-1, send(TRANS + "ToolGetTransSettingMsg", SVC, STORE, "nosuch").getCode());
	}

	@Test
	public void buildsByProxy() throws Exception {
		// Adds one triple with mode 1 through the manual build message.
		ResponseMsg added = send(TOOL + "work.ToolManualBuildApplyMsg", SVC, STORE, 1, new ArrayData(new TripleData[] { triple("b") }));
		assertEquals(1, added.getCode());
		assertTrue(facts() > 0);
		// Incremental and then total indexing must both answer 1.
		assertEquals(1, send(TOOL + "work.ToolIndexingIncrementApplyMsg", SVC, STORE).getCode());
		assertEquals(1, send(TOOL + "work.ToolIndexingTotalApplyMsg", SVC, STORE).getCode());
		// without a translation the full build reads an empty folder
		assertEquals(0, facts());
	}

	@Test
	public void incrementalBuildScheduleSetAndRemoved() throws Exception {
		// Setting the incremental build schedule marks the incremental job row Y, and removing it
		// marks the row N.
		assertEquals(1, send(TOOL + "work.TooSchedulelIndexingIncrementApplyMsg", SVC, STORE, "209901010000", 60).getCode());
		assertEquals("Y", scheduling());
		assertEquals(1, send(TOOL + "work.ToolRemoveScheduleIndexingAddApplyMsg", SVC, STORE).getCode());
		assertEquals("N", scheduling());
	}

	private static String scheduling() throws Exception {
		Connection conn = ConnectionFactory.getConnection();
		// Reads the first row whose WORK_TYPE is 'I', and release closes the result set, statement
		// and connection even when the query throws and rs is still null.
		PreparedStatement ps = conn.prepareStatement("SELECT IS_SCHEDULING FROM SCHEDULE_JOB WHERE WORK_TYPE = 'I'");
		ResultSet rs = null;
		try {
			rs = ps.executeQuery();
			rs.next();
			return rs.getString(1);
		} finally {
			ConnectionFactory.release(rs, ps, conn);
		}
	}

	/** The row counts of SELECT queries asked in one request, as the web client's test query asks them. */
	private static int[] rows(String... queries) throws Exception {
		// Each query is wrapped as StringData, and all are sent together in one test-query
		// message.
		StringData[] data = new StringData[queries.length];
		for (int i = 0; i < queries.length; i++) data[i] = new StringData(queries[i]);
		ResponseMsg response = send(SERVER + "ToolTestQueryMsg", MAIN, SVC, new ArrayData(data));
		assertEquals(1, response.getCode());
		int[] rows = new int[queries.length];
		for (int i = 0; i < queries.length; i++) {
			AbsDataFrame item = ((ArrayData) response.getData()).getValue()[i];
			// several queries answer each result array in the one-slot body that held it
			if (item instanceof MessageBody) item = ((MessageBody) item).get(0);
			AbsDataFrame[] result = ((ArrayData) item).getValue();
			// Each result array holds a status int in slot 0, expected to be 0, and the result set
			// in slot 1.
			assertEquals(0, ((IntData) result[0]).getValue());
			com.hp.hpl.jena.query.ResultSet rs = ((ResultSetData) result[1]).getValue().getResultSet();
			// Counts rows by walking the result set, with rows[i] starting from the array default
			// of 0.
			for (; rs.hasNext(); rs.next()) rows[i]++;
		}
		return rows;
	}

	/**
	 * Two queries in one request, the first answering more rows than one frame of the reply holds.
	 * Asked five times, as the second answer may reach the client with the first's last frame or after it.
	 */
	@Test(timeout = 60000)
	public void testQuery() throws Exception {
		// All 200 triples share predicate p, so the first query answers 200 rows and the second,
		// fixed to subject q0, answers 1.
		TripleData[] triples = new TripleData[200];
		for (int i = 0; i < triples.length; i++) triples[i] = triple("q" + i);
		send(TOOL + "work.ToolManualBuildApplyMsg", SVC, STORE, 1, new ArrayData(triples));
		for (int i = 0; i < 5; i++) {
			assertArrayEquals(new int[] { 200, 1 }, rows("SELECT ?s WHERE { ?s <http://t/p> ?o }", "SELECT ?o WHERE { <http://t/q0> <http://t/p> ?o }"));
		}
		send(TOOL + "work.ToolManualBuildApplyMsg", SVC, STORE, 2, new ArrayData(triples));
	}

	/** A typed literal whose text holds an @ and a newline, and a plain one holding an @, come back whole in a query answer. */
	@Test
	public void typedLiteralComesBackWhole() throws Exception {
		// One typed xsd:string literal holds an @ and a newline, and one plain literal holds an @.
		TripleData[] t = { new TripleData(Triple.create(Node.createURI("http://t/n"), Node.createURI("http://t/p"),
				Node.createLiteral("a@b\nc", null, XSDDatatype.XSDstring))),
				new TripleData(Triple.create(Node.createURI("http://t/m"), Node.createURI("http://t/p"), Node.createLiteral("a@b"))) };
		send(TOOL + "work.ToolManualBuildApplyMsg", SVC, STORE, 1, new ArrayData(t));
		try {
			for (TripleData sent : t) {
				// Queries each subject over the data port and compares the bound ?o with the node
				// sent, so text, datatype and the absence of a language tag all count.
				ResponseMsg r = TestServer.request(TestServer.dataPort, "com.list.ontobase.framework.msg.net.SparqlQueryNetMsg", SVC,
						new ArrayData(new AbsDataFrame[] { new StringData("SELECT ?o WHERE { <" + sent.getValue().getSubject() + "> <http://t/p> ?o }") }));
				AbsDataFrame[] result = ((ArrayData) ((ArrayData) r.getData()).getValue()[0]).getValue();
				com.hp.hpl.jena.query.ResultSet rs = ((ResultSetData) result[1]).getValue().getResultSet();
				assertEquals(sent.getValue().getObject(), rs.nextBinding().get(com.hp.hpl.jena.sparql.core.Var.alloc("o")));
			}
		} finally {
			// Sends both triples again with mode 2, even when a comparison fails.
			send(TOOL + "work.ToolManualBuildApplyMsg", SVC, STORE, 2, new ArrayData(t));
		}
	}

	@Test
	public void consoleHelp() throws Exception {
		// help lists the top-level commands in order, each on a tab-indented line.
		assertTrue(console("help").contains("Usage:\n\texit\n\thelp\n\tserver"));
		String server = console("server help");
		assertTrue(server.contains("server start <alias>"));
		assertTrue(server.contains("server info "));
		// A bare "server" and "server status" must print exactly the same text as "server help".
		assertEquals(server, console("server"));
		assertEquals(server, console("server status"));
		// Any unrecognised word gets the "Unknown command." reply.
		assertTrue(console("what").startsWith("Unknown command."));
	}
}
