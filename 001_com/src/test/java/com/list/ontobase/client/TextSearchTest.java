/*
 * Runs pf:textMatch text searches against an embedded test server, with four triples loaded into
 * the default store before any test. The search helper turns each answer into a sorted list of
 * subject local names, so results compare as strings such as "[a, a, b]" whatever the row order.
 * Test a runs with text search off. Test b sets search.text in the store's properties file,
 * restarts the server, builds the index and checks that deletes and adds keep it in step, so the
 * a_ and b_ prefixes set the run order.
 */
package com.list.ontobase.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.ResultSet;
import com.list.ontobase.client.mgr.StoreManager;
import com.list.ontobase.client.query.SparqlQuery;
import com.list.ontobase.framework.TestServer;
import com.list.ontobase.framework.service.manager.command.CommandProcessing;
import com.list.ontobase.msg.common.OntoException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * pf:textMatch through the client: first on the default store as created (no text search), then
 * with search.text=true. ARQ keeps one default text index per JVM, hence the fixed order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TextSearchTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// Subject a has two literals containing "seoul" in some case and b has one, so a search
		// for that word later yields a twice and b once, while c never matches.
		manager().addTriple(new Triple[] { triple("a", "Seoul city"), triple("a", "seoul region"),
				triple("b", "Seoul station"), triple("c", "Busan port") });
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	private static StoreManager manager() throws Exception {
		return new StoreManager("admin", "admin@#$", TestServer.IP, TestServer.dataPort, "defaultService", "defaultStore");
	}

	private static Triple triple(String s, String literal) {
		// Every triple uses the one predicate and a subject under the same namespace, so
		// getLocalName in search returns the bare s argument, such as "a".
		return Triple.create(Node.createURI("http://ex.org/" + s), Node.createURI("http://ex.org/p"), Node.createLiteral(literal));
	}

	private static String search(String word) throws Exception {
		// The word goes between single quotes as given, so a phrase like "\"seoul city\"" reaches
		// the query with its double quotes.
		ResultSet rs = new SparqlQuery(TestServer.IP, TestServer.dataPort, "defaultService", 100).execute(
				"PREFIX pf: <http://jena.hpl.hp.com/ARQ/property#> SELECT ?s WHERE { ?s pf:textMatch '" + word + "' }").getResultSet();
		List<String> found = new ArrayList<String>();
		while (rs.hasNext()) {
			found.add(rs.nextSolution().getResource("s").getLocalName());
		}
		// Sorting removes any dependence on result order, but duplicates stay, so a subject with
		// two matching literals appears twice.
		Collections.sort(found);
		return found.toString();
	}

	@Test
	public void a_storeWithoutTextSearchHasNoIndex() throws Exception {
		try {
			// With no index the server answers with an OntoException, and a normal return falls
			// through to fail.
			search("seoul");
			fail();
		} catch (OntoException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("Index not found"));
		}
	}

	@Test
	public void b_textBuildThenDeleteAndAddKeepIndexCurrent() throws Exception {
		File prop = new File(TestServer.home, "setting/defaultService/defaultStore/defaultStore.properties");
		// The flag is flipped by plain text replacement, so the file must hold exactly
		// "search.text=false" for the later asserts to pass.
		Files.write(prop.toPath(), new String(Files.readAllBytes(prop.toPath()), "UTF-8")
				.replace("search.text=false", "search.text=true").getBytes("UTF-8"));
		CommandProcessing.commandExecute("server stop");
		CommandProcessing.commandExecute("server start");
		// After the restart the index exists but is empty, so the query answers with no rows
		// instead of failing.
		assertEquals("[]", search("seoul"));
		StoreManager store = manager();
		store.reasonerTextSearchBuild("T");
		assertEquals("[a, a, b]", search("seoul"));
		assertEquals("[a]", search("\"seoul city\""));
		store.deleteTriple(triple("b", "Seoul station"));
		// The deleted triple's entry is gone at once, without another build.
		assertEquals("[a, a]", search("seoul"));
		// a pattern delete takes the text entries of the triples it matched
		store.deleteTriple(Node.createURI("http://ex.org/a"), null, null);
		assertEquals("[]", search("seoul"));
		store.addTriple(triple("d", "Incheon airport"));
		// A triple added after the build is searchable as soon as it is stored.
		assertEquals("[d]", search("incheon"));
	}
}
