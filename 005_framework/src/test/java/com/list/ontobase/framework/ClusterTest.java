package com.list.ontobase.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.ResultSet;
import com.list.ontobase.common.util.FileUtil;
import com.list.ontobase.framework.service.manager.DaemonServerManager;
import com.list.ontobase.framework.service.manager.DaemonServerManagerLauncher;
import com.list.ontobase.framework.service.manager.LauncherManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.ArrayData;
import com.list.ontobase.msg.message.primitive.BooleanData;
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.message.query.ResultSetData;
import com.list.ontobase.msg.message.query.TripleData;
import com.list.ontobase.msg.mgr.body.ResGetServerInfoMsg;
import com.list.ontobase.msg.setting.ServerInfo;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runners.MethodSorters;

/**
 * A main server and a clone, each a child process on its own home with loopback ports, the clone
 * on the main's database: registration, the changes and full builds the main pushes to the clone,
 * manual sync and removal. The tests run in name order, each on the state the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClusterTest {

	/**
	 * EX prefixes every subject, predicate and object that build() makes, so "a knows b" becomes
	 * three URIs under EX.
	 */
	private static final String SVC = "defaultService", STORE = "defaultStore", EX = "http://ex/";
	/**
	 * NET and TOOL are package prefixes of the message class names that TestServer.request sends,
	 * joined to a simple class name.
	 */
	private static final String NET = "com.list.ontobase.framework.msg.net.", TOOL = "com.list.ontobase.framework.msg.mgrtool.server.";
	private static final String MGR = "com.list.ontobase.framework.service.manager.msg.";
	private static File mainHome, cloneHome;
	private static int mainData, mainMgr, cloneData, cloneMgr;
	private static Process main, clone;

	/** A request the servers never answer would otherwise wait for ever. */
	@Rule
	public Timeout timeout = new Timeout(2, TimeUnit.MINUTES);

	/** Starts a server on the home given as argument, as the daemon launcher does after its licence check. */
	public static class Server {
		public static void main(String[] args) throws Exception {
			// Both properties are set before any server class is built, so each child process
			// reads its own home and keeps its Derby system home under that home's bin folder.
			System.setProperty("ONTOBASE_HOME_DIR", args[0]);
			System.setProperty("derby.system.home", new File(args[0], "bin").getPath());
			// The manager must be assigned before the launcher is constructed and before it is
			// started.
			DaemonServerManagerLauncher.iServerManager = new DaemonServerManager();
			new DaemonServerManagerLauncher();
			DaemonServerManagerLauncher.iServerManager.startComponentService();
		}
	}

	private static Process java(String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(args));
		// Output and errors are merged and discarded, so the child never blocks on a full pipe
		// that nothing reads.
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
	}

	@BeforeClass
	public static void start() throws Exception {
		// makeHome leaves the ports of the home it made in TestServer's static fields, so they are
		// copied right after each call, before the next call overwrites them.
		mainHome = TestServer.makeHome();
		mainData = TestServer.dataPort;
		mainMgr = TestServer.managerPort;
		Properties p = new Properties();
		// The main's database port is read so the clone's settings can point at the same database.
		p.load(Files.newInputStream(new File(mainHome, "setting/system.properties").toPath()));
		cloneHome = TestServer.makeHome();
		cloneData = TestServer.dataPort;
		cloneMgr = TestServer.managerPort;
		File system = new File(cloneHome, "setting/system.properties");
		// The clone gets alias clone1, which cloneInfo looks for, and is told where the main's
		// manager listens. The manager port is replaced only if the template holds exactly 9995.
		String text = new String(Files.readAllBytes(system.toPath()), StandardCharsets.UTF_8)
				.replace("system.alias=main", "system.alias=clone1").replace("system.main=true", "system.main=false")
				.replace("clone.main.manager.port=9995", "clone.main.manager.port=" + mainMgr)
				.replaceAll("database.connect.port=\\d+", "database.connect.port=" + p.getProperty("database.connect.port"));
		Files.write(system.toPath(), text.getBytes(StandardCharsets.UTF_8));
		main = java(Server.class.getName(), mainHome.getPath());
		// The main must answer before the clone starts, so the clone can register with it.
		await(() -> TestServer.request(mainData, "com.list.ontobase.framework.msg.AliveCheckMessage").getCode() == 1);
		clone = java(Server.class.getName(), cloneHome.getPath());
		// The clone counts as ready once the main lists it with its store running.
		await(() -> cloneInfo().isStoreRunning());
	}

	@AfterClass
	public static void stop() throws Exception {
		// The clone is stopped before the main; each gets up to 60 seconds before it is killed.
		for (Process p : new Process[] { clone, main }) {
			if (p != null) {
				p.destroy();
				if (!p.waitFor(60, TimeUnit.SECONDS)) p.destroyForcibly();
			}
		}
		FileUtil.delete(cloneHome);
		FileUtil.delete(mainHome);
	}

	/** Polls for up to a minute. */
	private static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				// An exception counts as "not yet", including the NullPointerException thrown
				// while cloneInfo still returns null.
				if (condition.call()) return;
			} catch (Exception e) {
			}
			// A main that has died fails at once instead of after the full minute. This means
			// await can only be used once main has started.
			assertTrue("timed out", System.currentTimeMillis() < end && main.isAlive());
			Thread.sleep(250);
		}
	}

	private static ServerInfo cloneInfo() throws Exception {
		// Returns null while the main does not list clone1.
		ServerInfo[] list = ((ResGetServerInfoMsg) TestServer.request(mainMgr, TOOL + "ToolGetAllServerInfoMsg").getData()).getServerInfoList();
		for (ServerInfo info : list) {
			if (info.getAlias().equals("clone1")) return info;
		}
		return null;
	}

	/** Adds (type 1) or deletes (2) triples "s p o" on the main, which answers after syncing its clone. */
	private static void build(int type, String... triples) throws Exception {
		AbsDataFrame[] data = new AbsDataFrame[triples.length];
		for (int i = 0; i < triples.length; i++) {
			// Triples are split on single spaces, so the names cannot contain a space.
			String[] t = triples[i].split(" ");
			data[i] = new TripleData(Triple.create(Node.createURI(EX + t[0]),
					Node.createURI(EX + t[1]), Node.createURI(EX + t[2])));
		}
		assertEquals(1, TestServer.request(mainData, NET + "ManualBuildNetMsg", SVC, STORE, type, new ArrayData(data)).getCode());
	}

	/** A folder on the main's home holding d.ttl. */
	private static File turtleDir(String turtle) throws Exception {
		// The folder lies under the main's home, so stop() deletes it with the home. The full
		// build receives only the folder's path, which the main reads itself.
		File dir = Files.createTempDirectory(mainHome.toPath(), "ttl").toFile();
		Files.write(new File(dir, "d.ttl").toPath(), ("@prefix ex: <" + EX + "> .\n" + turtle).getBytes(StandardCharsets.UTF_8));
		return dir;
	}

	/** Uploads a file as FileBuildRegister's add (5) and delete (6) do, through StoreManager.addFiles and deleteFiles. */
	private static void upload(String msg, String turtle) throws Exception {
		assertEquals(1, TestServer.request(mainData, NET + msg, SVC, STORE, new File(turtleDir(turtle), "d.ttl")).getCode());
	}

	private static void fullBuild(String turtle) throws Exception {
		// The full build answers with a work number at once; completion is polled with that
		// number.
		int work = ((IntData) TestServer.request(mainData, NET + "FileFullBuildNetMsg", SVC, STORE, turtleDir(turtle).getPath()).getData()).getValue();
		await(() -> ((BooleanData) TestServer.request(mainData, NET + "IsFinishWorkNetMsg", SVC, STORE, work).getData()).getValue());
	}

	private static Set<String> rows(int port, String where) throws Exception {
		ResponseMsg r = TestServer.request(port, NET + "SparqlQueryNetMsg", SVC,
				new ArrayData(new AbsDataFrame[] { new StringData("SELECT * WHERE { " + where + " }") }));
		// The first array item answers the first query; slot 1 of that answer holds the result
		// set.
		AbsDataFrame[] result = ((ArrayData) ((ArrayData) r.getData()).getValue()[0]).getValue();
		ResultSet rs = ((ResultSetData) result[1]).getValue().getResultSet();
		Set<String> set = new HashSet<String>();
		while (rs.hasNext()) set.add(rs.nextSolution().toString());
		return set;
	}

	private static int count(int port, String msg) throws Exception {
		return ((IntData) TestServer.request(port, NET + msg, SVC, STORE).getData()).getValue();
	}

	/** Asks the same query of both servers, asserts the same answer and returns it. */
	private static Set<String> same(String where) throws Exception {
		Set<String> set = rows(mainData, where);
		// The clone is queried on its own data port, so this compares what the clone holds itself.
		assertEquals(set, rows(cloneData, where));
		return set;
	}

	private static void manualSync() throws Exception {
		assertEquals(1, TestServer.request(mainMgr, TOOL + "ToolStoreSynchronizingMsg", "clone1", SVC, STORE).getCode());
		// The sync request returns before the sync ends; the clone's flag is polled until it is
		// done.
		await(() -> cloneInfo().isSynchronize());
	}

	@Test
	public void a_cloneIsListedRunning() throws Exception {
		ServerInfo info = cloneInfo();
		assertTrue(info.isManagerRunning() && info.isStoreRunning() && info.isSynchronize());
		assertEquals(cloneData, info.getStore_port());
	}

	/** A delete that adds nothing reaches the clone too. */
	@Test
	public void b_changesOnMainReachClone() throws Exception {
		build(1, "a knows b", "b knows c");
		// Two triples after the add; the delete of "b knows c" leaves one.
		assertEquals(2, same("?s <" + EX + "knows> ?o").size());
		build(2, "b knows c");
		assertEquals(1, same("?s <" + EX + "knows> ?o").size());
	}

	/**
	 * With the shipped store settings (no text search, the rule reasoner): the clone gets every
	 * store file, and a later add reaches it with what the rules infer from it.
	 */
	@Test
	public void c_fullBuildReachesClone() throws Exception {
		// Because ex:knows has domain ex:Person, the rules infer that every subject of knows is a
		// Person.
		fullBuild("ex:x ex:knows ex:y .\nex:y ex:likes ex:z .\nex:knows <http://www.w3.org/2000/01/rdf-schema#domain> ex:Person .\n");
		assertEquals(count(mainData, "TripleTotalCountNetMsg"), same("?s ?p ?o").size());
		for (String msg : new String[] { "TripleFactCountNetMsg", "TripleInferenceCountNetMsg", "TripleTotalCountNetMsg" }) {
			assertEquals(count(mainData, msg), count(cloneData, msg));
		}
		build(1, "m knows n");
		// 2 is x and m. The count holds only because the full build replaced the earlier "a knows
		// b".
		assertEquals(2, same("?s a <" + EX + "Person>").size());
		assertTrue(cloneInfo().isSynchronize());
	}

	/**
	 * The missed changes include a full build; the changes after the manual sync reach the clone again.
	 * Then it misses an add upload and a delete upload, which the manual sync replays from their redo logs.
	 */
	@Test
	public void d_manualSyncBringsCloneUpToDate() throws Exception {
		// Only the clone's data side stops; its manager keeps answering on cloneMgr, so it can be
		// started again.
		TestServer.request(cloneMgr, MGR + "StopAdminServerMessage", TestServer.IP);
		build(1, "p knows q");
		fullBuild("ex:f ex:knows ex:g .\n");
		build(1, "g knows h");
		TestServer.request(cloneMgr, MGR + "StartAdminServerMessage", TestServer.IP);
		await(() -> cloneInfo().isStoreRunning());
		assertFalse(cloneInfo().isSynchronize());
		manualSync();
		// 2 is f-g and g-h. The earlier "p knows q" was dropped by the full build that followed
		// it.
		assertEquals(2, same("?s <" + EX + "knows> ?o").size());
		build(1, "h knows i");
		assertEquals(3, same("?s <" + EX + "knows> ?o").size());
		assertTrue(cloneInfo().isSynchronize());
		TestServer.request(cloneMgr, MGR + "StopAdminServerMessage", TestServer.IP);
		upload("FileStreamAddBuildNetMsg", "ex:j ex:knows ex:k .\n");
		upload("FileStreamDeleteBuildNetMsg", "ex:h ex:knows ex:i .\n");
		TestServer.request(cloneMgr, MGR + "StartAdminServerMessage", TestServer.IP);
		await(() -> cloneInfo().isStoreRunning());
		manualSync();
		// 3 is f-g, g-h and j-k: the add upload put in j-k and the delete upload took out h-i.
		assertEquals(3, same("?s <" + EX + "knows> ?o").size());
		build(1, "k knows l");
		assertEquals(4, same("?s <" + EX + "knows> ?o").size());
		assertTrue(cloneInfo().isSynchronize());
	}

	/** It missed a change before its removal; it is killed, as its stop can hang in the log writer. */
	@Test
	public void e_removedCloneLeavesCloneProperties() throws Exception {
		// The clone is killed before the change it misses, so that change is made while it is
		// still registered.
		clone.destroyForcibly();
		assertTrue(clone.waitFor(60, TimeUnit.SECONDS));
		build(1, "r knows s");
		assertEquals(1, TestServer.request(mainMgr, TOOL + "ToolRemoveServerMsg", "clone1").getCode());
		Properties p = new Properties();
		p.load(Files.newInputStream(new File(mainHome, "setting/clone.properties").toPath()));
		// Removing the only clone leaves the key in place with an empty value.
		assertEquals("", p.getProperty("alias.list"));
		assertEquals(null, cloneInfo());
	}

	/** The change it missed before its removal counts no more once a full build followed. */
	@Test
	public void f_cloneRegisteredAgainCatchesUp() throws Exception {
		fullBuild("ex:t ex:knows ex:u .\n");
		clone = java(Server.class.getName(), cloneHome.getPath());
		await(() -> cloneInfo().isStoreRunning());
		manualSync();
		build(1, "u knows v");
		// 2 is t-u and u-v. The full build dropped r-s.
		assertEquals(2, same("?s <" + EX + "knows> ?o").size());
		assertTrue(cloneInfo().isSynchronize());
	}

	/**
	 * Registered again as a console server after a manual sync: it catches up on the change made
	 * while it was away, and its start and exit leave the main's database alone.
	 */
	@Test
	public void g_consoleCloneCatchesUpAndLeavesMainDatabase() throws Exception {
		clone.destroyForcibly();
		assertTrue(clone.waitFor(60, TimeUnit.SECONDS));
		assertEquals(1, TestServer.request(mainMgr, TOOL + "ToolRemoveServerMsg", "clone1").getCode());
		build(1, "w knows x");
		// LauncherManager takes commands on its standard input; its output is discarded like the
		// others'.
		clone = java(LauncherManager.class.getName(), cloneHome.getPath());
		OutputStream console = clone.getOutputStream();
		console.write("start server\n".getBytes());
		console.flush();
		await(() -> cloneInfo().isStoreRunning());
		manualSync();
		// 3 is t-u, u-v and w-x, where w-x was made while the clone was unregistered.
		assertEquals(3, same("?s <" + EX + "knows> ?o").size());
		console.write("exit\n".getBytes());
		console.flush();
		// the log writer's stop can miss its wake-up: a clone still up after a minute is killed
		if (!clone.waitFor(60, TimeUnit.SECONDS)) clone.destroyForcibly();
		// The clone shares the main's database port, so the main must still be able to read
		// accounts after the clone exits.
		assertTrue(((BooleanData) TestServer.request(mainData, NET + "AccountCheckNetMsg", "admin", "admin@#$").getData()).getValue());
	}
}
