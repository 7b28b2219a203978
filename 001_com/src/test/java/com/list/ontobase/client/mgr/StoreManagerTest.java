/*
 * Tests StoreManager against a server started here, from builds and counts to export, schema,
 * inference trace, rule reload, prefixes, clearing and login. Before each test the store is
 * emptied and bulk-loaded from a four-line N-Triples folder: Red subClassOf Wine, Red a owl:Class,
 * and r1 and r2 typed Red. Most checks are ASK queries on triples that only RDFS inference gives,
 * such as r1 a Wine, so they also show inference following adds and deletes. Folder fixtures live
 * in a temporary directory that is deleted after the class.
 */
package com.list.ontobase.client.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.list.ontobase.client.query.SparqlQuery;
import com.list.ontobase.client.util.writer.RDFExportFactory;
import com.list.ontobase.common.util.FileUtil;
import com.list.ontobase.framework.TestServer;
import com.list.ontobase.framework.service.manager.command.CommandProcessing;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.inference.rete.verify.VerifyingInfoM;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * StoreManager against a server started in the test: builds, counts, export, schema, inference
 * trace, prefixes, clearing and the account check. Each test starts from the loaded sample.
 */
public class StoreManagerTest {

	static final String T = "http://t/";
	static final String SCHEMA = "<" + T + "Red> <" + RDFS.subClassOf + "> <" + T + "Wine> .\n" + "<" + T + "Red> <" + RDF.type
			+ "> <" + OWL.Class + "> .\n";
	static StoreManager mgr;
	static File tmp, full, add;

	static Triple type(String s, String c) {
		return new Triple(Node.createURI(T + s), RDF.type.asNode(), Node.createURI(T + c));
	}

	static String nt(Triple t) {
		// Relies on a URI node printing as its bare URI; the result is one N-Triples line.
		return "<" + t.getSubject() + "> <" + t.getPredicate() + "> <" + t.getObject() + "> .\n";
	}

	/** Writes text as the one file a.nt of a new folder. */
	static File folder(String name, String text) throws Exception {
		File dir = new File(tmp, name);
		dir.mkdir();
		Files.write(new File(dir, "a.nt").toPath(), text.getBytes("UTF-8"));
		return dir;
	}

	static boolean ask(Triple t) throws Exception {
		// Turns the N-Triples line into an ASK pattern by replacing the closing " .\n" with " }".
		return new SparqlQuery(TestServer.IP, TestServer.dataPort, "defaultService")
				.execute("ASK { " + nt(t).replace(" .\n", " }")).getBooleanResult();
	}

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		mgr = new StoreManager("admin", "admin@#$", TestServer.IP, TestServer.dataPort, "defaultService", "defaultStore");
		tmp = Files.createTempDirectory("data").toFile();
		// Four lines: the two schema triples plus r1 and r2, which is the 4 that bulkLoading
		// reports.
		full = folder("full", SCHEMA + nt(type("r1", "Red")) + nt(type("r2", "Red")));
		add = folder("add", nt(type("r3", "Red")));
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		FileUtil.delete(tmp);
	}

	@Before
	public void load() throws Exception {
		// Clearing first keeps each test's changes out of the next one.
		assertTrue(mgr.initStore());
		assertEquals(4, mgr.bulkLoading(full.getPath()));
	}

	@Test
	public void filesAddAndDelete() throws Exception {
		assertTrue(ask(type("r1", "Wine")));
		// The count is the number of triples the file added: one.
		assertEquals(1, mgr.addFiles(add.getPath()));
		assertTrue(ask(type("r3", "Wine")));
		assertEquals(1, mgr.deleteFiles(add.getPath()));
		assertFalse(ask(type("r3", "Wine")));
		// r1 a Wine still rests on r1 a Red and the schema, so removing r3 leaves it.
		assertTrue(ask(type("r1", "Wine")));
		// an upload to a missing store, larger than the socket buffers hold, gets the server's refusal
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 100000; i++) text.append(nt(type("w" + i, "Red")));
		File big = folder("big", text.toString());
		try {
			new StoreManager("admin", "admin@#$", TestServer.IP, TestServer.dataPort, "defaultService", "noStore").addFiles(big.getPath());
			fail("upload to a missing store accepted");
		} catch (OntoException e) {
			// The server's message text is compared verbatim.
			assertEquals("noStore은 존재하지 않는 스토어 명입니다.", e.getMessage());
		}
	}

	/**
	 * Red < Potable and r3 a Wine are inferred, then stated (promoted, so not counted as added). r3 a
	 * Wine, unstated, stays inferred; deleting the file withdraws what rested on the two.
	 */
	@Test
	public void statedAndInferredWithdrawn() throws Exception {
		String sub = "> <" + RDFS.subClassOf + "> <" + T + "Potable> .\n";
		File more = folder("more", "<" + T + "Wine" + sub + "<" + T + "Red" + sub + nt(type("r3", "Red")) + nt(type("r3", "Wine")));
		// Of the four file lines, only Wine subClassOf Potable and r3 a Red were new.
		assertEquals(2, mgr.addFiles(more.getPath()));
		mgr.deleteTriple(type("r3", "Wine"));
		// Deleting the stated copy leaves the triple inferred from r3 a Red.
		assertTrue(ask(type("r3", "Wine")));
		assertTrue(ask(type("r3", "Potable")));
		// Three is the four file lines less r3 a Wine, which was already deleted above.
		assertEquals(3, mgr.deleteFiles(more.getPath()));
		assertFalse(ask(type("r3", "Potable")));
		// Red subClassOf Potable is no longer derivable once Wine subClassOf Potable is gone.
		assertFalse(ask(type("r1", "Potable")));
		assertTrue(ask(type("r1", "Wine")));
	}

	@Test
	public void tripleAddAndDelete() throws Exception {
		mgr.addTriple(type("r4", "Red"));
		// Inferred from r4 a Red and Red subClassOf Wine.
		assertTrue(ask(type("r4", "Wine")));
		mgr.deleteTriple(type("r4", "Red"));
		assertFalse(ask(type("r4", "Wine")));
	}

	@Test
	public void counts() throws Exception {
		assertEquals(4, mgr.getFactCount());
		// At least r1 a Wine and r2 a Wine are inferred.
		assertTrue(mgr.getInferenceCount() >= 2);
		assertEquals(mgr.getTotalCount(), mgr.getFactCount() + mgr.getAxiomCount() + mgr.getInferenceCount());
	}

	@Test
	public void exportNTriplesInPages() throws Exception {
		// A page size of 2 makes the four facts span two pages.
		mgr.export(RDFExportFactory.createRDFExport(tmp.getPath() + "/", "out.nt", RDFExport.EXPORT_NTRIPLE), RDFExport.DATA_FACT, 2);
		File out = new File(tmp, "out.nt");
		assertEquals(4, Files.readAllLines(out.toPath()).size());
		Model model = ModelFactory.createDefaultModel().read(new FileInputStream(out), null, "N-TRIPLE");
		Model loaded = ModelFactory.createDefaultModel().read(new FileInputStream(new File(full, "a.nt")), null, "N-TRIPLE");
		// An isomorphism check, so triple order in the export does not matter.
		assertTrue(model.isIsomorphicWith(loaded));
	}

	/** Exporting a missing store reports the server's refusal instead of writing an empty file. */
	@Test
	public void exportOfMissingStoreRefused() throws Exception {
		try {
			new StoreManager("admin", "admin@#$", TestServer.IP, TestServer.dataPort, "defaultService", "noStore")
					.export(RDFExportFactory.createRDFExport(tmp.getPath() + "/", "none.nt", RDFExport.EXPORT_NTRIPLE), RDFExport.DATA_FACT, 2);
			fail("export of a missing store accepted");
		} catch (OntoException e) {
			assertTrue(e.getMessage().contains("noStore"));
		}
	}

	@Test
	public void schemaModel() throws Exception {
		assertTrue(mgr.getModel().getGraph().contains(Node.createURI(T + "Red"), RDFS.subClassOf.asNode(), Node.createURI(T + "Wine")));
	}

	@Test
	public void verifyTracesInference() throws Exception {
		VerifyingInfoM[] trace = mgr.verify(type("r1", "Wine"), true);
		// r1 a Wine comes from one rule firing, on r1 a Red and Red subClassOf Wine, which are the
		// 2 statements.
		assertEquals(1, trace.length);
		assertTrue(trace[0].getBase().isInferred());
		assertTrue(trace[0].getRule().startsWith("[rdfs9:"));
		assertEquals(2, trace[0].getStatements().size());
	}

	/** Names the store's user rule file (empty for none) in its properties and restarts the store. */
	static void userRuleFile(String name) throws Exception {
		File prop = new File(TestServer.home, "setting/defaultService/defaultStore/defaultStore.properties");
		// The regex replaces the whole user.rule.file line, and the restart makes the store read
		// the file again.
		Files.write(prop.toPath(), new String(Files.readAllBytes(prop.toPath()), "UTF-8")
				.replaceAll("user\\.rule\\.file=.*", "user.rule.file=" + name).getBytes("UTF-8"));
		CommandProcessing.commandExecute("server stop");
		CommandProcessing.commandExecute("server start");
	}

	/** "R" answers what a user rule infers, and once the rule is taken out, only what the shipped rules infer. */
	@Test
	public void reasonerRebuildFollowsRuleFiles() throws Exception {
		File rules = new File(TestServer.home, "setting/defaultService/defaultStore/urules/mine.rules");
		// The rule types every Red as Sweet, so r1 a Sweet can only come from this file.
		Files.write(rules.toPath(), ("prefix t: <" + T + ">\n[sweet: t:Red(?x) -> t:Sweet(?x)]\n").getBytes("UTF-8"));
		userRuleFile("mine.rules");
		mgr.reasonerTextSearchBuild("R");
		assertTrue(ask(type("r1", "Sweet")));
		userRuleFile("");
		mgr.reasonerTextSearchBuild("R");
		assertFalse(ask(type("r1", "Sweet")));
		// The RDFS inference still holds after the user rule is gone.
		assertTrue(ask(type("r1", "Wine")));
	}

	@Test
	public void prefixes() throws Exception {
		assertTrue(mgr.getPrefixManager().setNsPrefix("t", T));
		assertEquals(T, mgr.getPrefixManager().getNsPrefixMap().get("t"));
	}

	@Test
	public void initStoreClears() throws Exception {
		assertTrue(mgr.initStore());
		assertEquals(0, mgr.getFactCount());
		// Inferred triples go as well, not just the four facts.
		assertFalse(ask(type("r1", "Wine")));
	}

	@Test
	public void wrongLogin() throws Exception {
		try {
			// The account is checked when the manager is constructed, so no call is needed.
			new StoreManager("admin", "wrong", TestServer.IP, TestServer.dataPort, "defaultService", "defaultStore");
			fail("wrong password accepted");
		} catch (OntoException e) {
			assertEquals("Your account is incorrect. Please check account.", e.getMessage());
		}
	}
}
