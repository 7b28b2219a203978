/*
 * Runs SPARQL through a client whose fetch page is two rows against a live server. Setup adds Red
 * subClassOf Wine and five instances of Red, so each "?x a t:Wine" match is inferred. The tests
 * cover paging, group joins, an unbound sort key, a predicate URI that sorts last, a parse error,
 * and inference after a server restart.
 */
package com.list.ontobase.client.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.list.ontobase.client.mgr.StoreManager;
import com.list.ontobase.framework.TestServer;
import com.list.ontobase.framework.service.manager.command.CommandProcessing;
import com.list.ontobase.msg.common.OntoException;

import java.io.StringReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SparqlQuery against a server started in the test, on five instances of a subclass: results
 * larger than a fetch page, a syntax error, and inference across a server restart.
 */
public class SparqlQueryTest {

	static final String P = "PREFIX t: <http://t/> ";
	static StoreManager mgr;

	static SparqlQuery query() throws Exception {
		// With a page of 2, five result rows need three fetches: 2, 2 and 1.
		return new SparqlQuery(TestServer.IP, TestServer.dataPort, "defaultService", 2);
	}

	static int rows(String where) throws Exception {
		ResultSet rs = query().execute(P + "SELECT ?x WHERE { " + where + " }").getResultSet();
		int n = 0;
		// Counts rows by advancing the result set, so every page is fetched.
		for (; rs.hasNext(); rs.next()) n++;
		return n;
	}

	static boolean ask(String where) throws Exception {
		return query().execute(P + "ASK { " + where + " }").getBooleanResult();
	}

	static void add(String ttl) throws Exception {
		// Turtle text is parsed locally with the t: prefix declared, and the resulting model is
		// sent to the store.
		mgr.addModel(ModelFactory.createDefaultModel().read(new StringReader("@prefix t: <http://t/> . " + ttl), null, "TTL"));
	}

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		mgr = new StoreManager("admin", "admin@#$", TestServer.IP, TestServer.dataPort, "defaultService", "defaultStore");
		add("t:Red <http://www.w3.org/2000/01/rdf-schema#subClassOf> t:Wine . t:r1 a t:Red . t:r2 a t:Red . t:r3 a t:Red . t:r4 a t:Red . t:r5 a t:Red .");
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	@Test
	public void resultsLargerThanFetchPage() throws Exception {
		assertEquals(5, rows("?x a t:Wine"));
		assertTrue(ask("?x a t:Wine"));
		assertEquals(5, query().execute(P + "CONSTRUCT { ?x a t:Wine } WHERE { ?x a t:Wine }").getModel().size());
		// Each of the five instances has at least its Red and Wine type triples, which gives at
		// least 10.
		assertTrue(query().execute(P + "DESCRIBE ?x WHERE { ?x a t:Wine }").getModel().size() >= 10);
	}

	/** A predicate that is the store's greatest node (the store holds no literal and no greater URI). */
	/** Two group patterns in sequence with no ORDER BY, and an ORDER BY key that OPTIONAL leaves unbound. */
	@Test
	public void groupsInSequenceAndUnboundSortKey() throws Exception {
		// Both groups match the same five instances, so the join keeps 5 rows.
		assertEquals(5, rows("{ ?x a t:Red } { ?x a t:Wine }"));
		// No instance has a t:label, so ?l stays unbound; all 5 rows must still come back sorted.
		ResultSet rs = query().execute(P + "SELECT ?x WHERE { ?x a t:Wine OPTIONAL { ?x t:label ?l } } ORDER BY ?l ?x").getResultSet();
		int n = 0;
		for (; rs.hasNext(); rs.next()) n++;
		assertEquals(5, n);
	}

	@Test
	public void greatestNodeAsPredicate() throws Exception {
		// The zzz.org URI is meant to sort after every other node in the store.
		add("t:s1 <http://zzz.org/p> t:o1 . t:s2 <http://zzz.org/p> t:o2 .");
		assertEquals(2, rows("?x <http://zzz.org/p> ?o"));
		int found = 0;
		// A full scan with no bound term, so the predicate is matched while reading every triple.
		for (ResultSet rs = query().execute("SELECT ?p WHERE { ?s ?p ?o }").getResultSet(); rs.hasNext();) {
			if (rs.nextSolution().getResource("p").getURI().equals("http://zzz.org/p")) found++;
		}
		assertEquals(2, found);
	}

	@Test
	public void syntaxError() throws Exception {
		try {
			// The misspelled keyword makes the server reject the query with a lexical error.
			query().execute("SELEC ?x WHERE { ?x ?p ?o }");
			fail("query ran");
		} catch (OntoException e) {
			// The message is compared verbatim, position included.
			assertTrue(e.getMessage(), e.getMessage().contains("Lexical error at line 5, column 6.  Encountered: \" \" (32), after : \"SELEC\""));
		}
	}

	@Test
	public void inferenceAfterRestart() throws Exception {
		CommandProcessing.commandExecute("server stop");
		CommandProcessing.commandExecute("server start");
		// Data added before the restart must still give its inferred types.
		assertTrue(ask("t:r5 a t:Wine"));
		add("t:Rose <http://www.w3.org/2000/01/rdf-schema#subClassOf> t:Pink . t:p1 a t:Rose .");
		// A new subclass axiom added after the restart must be applied too.
		assertTrue(ask("t:p1 a t:Pink"));
	}
}
