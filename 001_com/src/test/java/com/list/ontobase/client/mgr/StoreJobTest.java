/*
 * Drives a live server's store jobs from the client and checks their effects through SPARQL and
 * fact counts. Setup writes a three-triple Turtle file into the translation model folder and turns
 * on pre/post commands that each touch a marker file. All tests share one server, so most of them
 * start with a full build to reset the data to those three triples. Helpers queue file builds to
 * wait on the work queue (await) or to block it on a named pipe (hold/release). Tool messages go
 * to the manager port with service and store prepended.
 */
package com.list.ontobase.client.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.list.ontobase.client.query.SparqlQuery;
import com.list.ontobase.database.handler.StoreWorkResultDB;
import com.list.ontobase.framework.TestServer;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.mgr.body.ResGetPackingInfoMsg;
import com.list.ontobase.msg.setting.PackingInfo;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Store jobs through the client against a server started here, with trans.use on and the
 * translation's model folder holding a small Turtle file: full and incremental builds with their
 * pre/post commands, redo, packing, work status and cancel.
 */
public class StoreJobTest {

	private static final String SVC = "defaultService", STORE = "defaultStore", EX = "http://example.org/";
	private static final String WORK = "com.list.ontobase.framework.msg.mgrtool.work.";
	/**
	 * Each entry has the "s p o" form that triples() builds, so containsAll can compare sets
	 * directly.
	 */
	private static final List<String> MODEL = Arrays.asList(EX + "a " + EX + "knows " + EX + "b",
			EX + "b " + EX + "knows " + EX + "c", EX + "knows http://www.w3.org/2000/01/rdf-schema#domain " + EX + "Person");
	private static StoreManager mgr;
	private static ServerBuildManager build;

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// Its three lines are the same triples as MODEL, so after any full build the store holds
		// exactly these three facts.
		Files.write(new File(TestServer.home, "setting/" + SVC + "/" + STORE + "/trans/default/model/data.ttl").toPath(),
				("@prefix ex: <" + EX + "> .\nex:a ex:knows ex:b .\nex:b ex:knows ex:c .\n"
				+ "ex:knows <http://www.w3.org/2000/01/rdf-schema#domain> ex:Person .\n").getBytes());
		// index and repository cache sizes, pre/post full and inc build commands, trans.use
		assertEquals(1, TestServer.request(TestServer.managerPort, "com.list.ontobase.framework.msg.mgrtool.ToolsModifyStoreSettingNotClearMsg",
				SVC, STORE, "1024 * 1024 * 256", "1024 * 1024 * 256", touch("preFull"), touch("postFull"),
				touch("preInc"), touch("postInc"), "true").getCode());
		mgr = new StoreManager("admin", "admin@#$", TestServer.IP, TestServer.dataPort, SVC, STORE);
		build = mgr.getServerBuildManager();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	private static String touch(String name) {
		// The marker file only exists after the server runs the command, which is what the build
		// tests check.
		return "touch " + new File(TestServer.home, name).getAbsolutePath();
	}

	private static Set<String> triples() throws Exception {
		// The SELECT also returns inferred triples, such as a rdf:type Person from the rdfs:domain
		// line.
		ResultSet rs = new SparqlQuery(TestServer.IP, TestServer.dataPort, SVC).execute("SELECT * WHERE { ?s ?p ?o }").getResultSet();
		Set<String> set = new HashSet<String>();
		while (rs.hasNext()) {
			QuerySolution qs = rs.nextSolution();
			set.add(qs.get("s") + " " + qs.get("p") + " " + qs.get("o"));
		}
		return set;
	}

	private static Triple triple(String s, String p, String o) {
		return Triple.create(Node.createURI(EX + s), Node.createURI(EX + p), Node.createURI(EX + o));
	}

	/**
	 * Builds the body as service, store, then the caller's items; the tests treat a response code
	 * of 1 as accepted.
	 */
	private static ResponseMsg tool(String msg, Object... body) throws Exception {
		Object[] items = new Object[body.length + 2];
		items[0] = SVC;
		items[1] = STORE;
		System.arraycopy(body, 0, items, 2, body.length);
		return TestServer.request(TestServer.managerPort, WORK + msg, items);
	}

	private static void await(int workID) throws Exception {
		while (!mgr.isFinishWork(workID)) Thread.sleep(100);
	}

	/** Waits until every work queued so far has run. */
	private static void await() throws Exception {
		// An empty folder means the queued build adds nothing, so waiting on its work ID only
		// waits for the queue ahead of it.
		File empty = Files.createTempDirectory(TestServer.home.toPath(), "empty").toFile();
		await(build.registFileAddIncrementBuild(empty.getPath()));
	}

	/** Queues a file build that reads a named pipe, so the store's work thread waits on it. */
	private static File hold() throws Exception {
		File dir = Files.createTempDirectory(TestServer.home.toPath(), "hold").toFile();
		File pipe = new File(dir, "h.ttl");
		// mkfifo needs a Unix system; a non-zero exit fails the test before anything is queued.
		assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
		build.registFileAddIncrementBuild(dir.getPath());
		return pipe;
	}

	private static void release(File pipe) throws Exception {
		// Writing opens the pipe's write end, which unblocks the work thread reading h.ttl and
		// adds the triple h p i.
		Files.write(pipe.toPath(), ("<" + EX + "h> <" + EX + "p> <" + EX + "i> .\n").getBytes());
		await();
	}

	private static int packingDeleted() throws Exception {
		PackingInfo info = ((ResGetPackingInfoMsg) (Object) tool("ToolGetPackingInfoMsg").getData()).getPackingInfo();
		// Side check that the packing total matches the fact count before the deleted count is
		// returned.
		assertEquals(mgr.getFactCount(), info.getTotalCnt());
		return info.getDeleteCnt();
	}

	@Test
	public void fullBuildReplacesDataWithTranslationAndRunsCommands() throws Exception {
		// The full build must drop this triple because it replaces the store with the translation.
		mgr.addTriple(triple("old", "p", "x"));
		assertTrue(build.registFullBuild() > 0);
		Set<String> all = triples();
		assertTrue(all.containsAll(MODEL));
		// Inferred from a knows b and the rdfs:domain line, so it shows that inference ran after
		// the build.
		assertTrue(all.contains(EX + "a http://www.w3.org/1999/02/22-rdf-syntax-ns#type " + EX + "Person"));
		assertFalse(all.contains(EX + "old " + EX + "p " + EX + "x"));
		// 3 is the file's three triples; the inferred type is not counted as a fact.
		assertEquals(3, mgr.getFactCount());
		assertTrue(new File(TestServer.home, "preFull").isFile());
		assertTrue(new File(TestServer.home, "postFull").isFile());
	}

	@Test
	public void incBuildAddsTranslationAgainWithoutDuplicates() throws Exception {
		build.registFullBuild();
		// The increment build must bring this triple back without duplicating the other two, which
		// keeps the count at 3.
		mgr.deleteTriple(triple("a", "knows", "b"));
		assertTrue(build.registIncrementBuild() > 0);
		assertTrue(triples().containsAll(MODEL));
		assertEquals(3, mgr.getFactCount());
		assertTrue(new File(TestServer.home, "preInc").isFile());
		assertTrue(new File(TestServer.home, "postInc").isFile());
	}

	@Test
	public void redoUndoesLaterWorks() throws Exception {
		build.registFullBuild();
		mgr.addTriple(triple("d", "p", "e"));
		mgr.deleteTriple(triple("a", "knows", "b"));
		Set<String> beforeDelete = triples();
		beforeDelete.add(EX + "a " + EX + "knows " + EX + "b");
		mgr.addTriple(triple("f", "p", "g"));
		// Redo points are addressed by the day of the works, and then by index: 0 is the add of d,
		// 1 is the delete.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// back to the delete (redo point 1): the delete and the add after it are undone
		assertEquals(1, tool("ToolRedoApplyMsg", today, 1).getCode());
		await();
		assertTrue(triples().containsAll(beforeDelete));
		assertFalse(triples().contains(EX + "f " + EX + "p " + EX + "g"));
		// after another add, back to the first add, across the triple the last redo removed
		mgr.addTriple(triple("g", "p", "h"));
		tool("ToolRedoApplyMsg", today, 0);
		await();
		// Trace: 3 after the build, 4 with d, 3 after the delete, 4 with f, 4 after redo 1 (f
		// gone, a knows b back), 5 with g, 3 after redo 0.
		assertEquals(3, mgr.getFactCount());
		assertTrue(triples().containsAll(MODEL));
	}

	@Test
	public void packingKeepsRemainingTriplesAndClearsDeletedCount() throws Exception {
		build.registFullBuild();
		// Leaves 2 facts and 1 deleted entry, which packing should reclaim.
		mgr.deleteTriple(triple("b", "knows", "c"));
		Set<String> before = triples();
		assertEquals(1, packingDeleted());
		assertEquals(1, tool("ToolPackingApplyMsg").getCode());
		await();
		assertEquals(0, packingDeleted());
		assertEquals(before, triples());
		assertEquals(2, mgr.getFactCount());
	}

	/**
	 * The timeout keeps a pipe that never gets written from hanging the run.
	 */
	@Test(timeout = 120000)
	public void queuedWorkIsUnfinishedUntilItRuns() throws Exception {
		File pipe = hold();
		File dir = Files.createTempDirectory(TestServer.home.toPath(), "add").toFile();
		Files.write(new File(dir, "q.ttl").toPath(), ("<" + EX + "q> <" + EX + "p> <" + EX + "r> .\n").getBytes());
		int queued = build.registFileAddIncrementBuild(dir.getPath());
		// The hold build still owns the work thread, so this work is queued but not run.
		assertFalse(mgr.isFinishWork(queued));
		release(pipe);
		assertTrue(mgr.isFinishWork(queued));
		assertTrue(triples().contains(EX + "q " + EX + "p " + EX + "r"));
	}

	@Test(timeout = 120000)
	public void queuedFullBuildCanBeCancelled() throws Exception {
		// This gives a previous full-build work ID, so the loop below can tell when the new
		// request has been recorded.
		build.registFullBuild();
		File pipe = hold();
		Connection conn = ConnectionFactory.getConnection();
		int last = new StoreWorkResultDB().fetchWorkID(conn, 'F', SVC, STORE);
		final AtomicReference<Exception> answer = new AtomicReference<Exception>();
		// registFullBuild does not return while its work is pending, so it runs on its own thread
		// while this one cancels it.
		Thread requester = new Thread() {
			public void run() {
				try {
					build.registFullBuild();
				} catch (Exception e) {
					answer.set(e);
				}
			}
		};
		requester.start();
		int queued;
		while ((queued = new StoreWorkResultDB().fetchWorkID(conn, 'F', SVC, STORE)) == last) Thread.sleep(100);
		ConnectionFactory.release(conn);
		assertFalse(mgr.isFinishWork(queued));
		assertEquals(1, tool("ToolCancelWorkMsg", queued).getCode());
		requester.join();
		// The cancelled request ends with an OntoException instead of a result.
		assertTrue(answer.get() instanceof OntoException);
		assertTrue(mgr.isFinishWork(queued));
		release(pipe);
		// the cancelled build never ran, so the file build's triple stays
		assertTrue(triples().contains(EX + "h " + EX + "p " + EX + "i"));
	}
}
