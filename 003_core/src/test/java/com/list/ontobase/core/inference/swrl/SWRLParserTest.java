/*
 * Tests SWRLParser in four ways: rules survive a round trip through the text form the reasoner
 * saves, malformed rule text raises ParseException, built-in atoms compare typed numbers exactly,
 * and a parsed body grouped by PatternOptimizer comes out as one group. All tests use the one
 * parser field, and the first reads a rule file by a path relative to the working directory.
 */
package com.list.ontobase.core.inference.swrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.hpl.jena.sparql.core.BasicPattern;
import com.list.ontobase.core.inference.rete.DummyCostEstimator;
import com.list.ontobase.core.inference.rete.pattern.PatternGroup;
import com.list.ontobase.core.inference.rete.pattern.PatternOptimizer;
import com.list.ontobase.core.inference.swrl.model.RuleImp;
import com.list.ontobase.core.inference.swrl.model.SWRLAtom;
import com.list.ontobase.core.inference.swrl.model.SWRLBuiltinAtom;
import com.list.ontobase.core.inference.swrl.model.SWRLImp;
import com.list.ontobase.core.inference.swrl.model.SWRLTripleAtom;
import com.list.ontobase.core.inference.swrl.parser.ParseException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SWRLParserTest {

	/**
	 * JUnit makes a new test instance per test method, so each test gets its own parser.
	 */
	private final SWRLParser parser = new SWRLParser();

	/**
	 * The shipped rule file, plus a rule with built-ins and typed constants, reads back from the
	 * text that the reasoner saves (SWRLImp and SWRLBuiltinAtom toString).
	 */
	@Test
	public void readsShippedRulesAndTheirSavedText() throws Exception {
		// The relative path needs the test to run from the core module's folder, with the home
		// folder beside it.
		RuleImp file = parser.parseFile(new File("../home/template/rules/owl_middle.rules"));
		assertFalse(file.getAxiom().getAxiomList().isEmpty());
		List<SWRLImp> rules = file.getRules();
		assertFalse(rules.isEmpty());
		String xsd = "<http://www.w3.org/2001/XMLSchema#";
		// The added rule holds the cases hardest to read back: built-ins with numeric and typed
		// arguments, single- and double-quoted strings, a language tag, a typed literal in the
		// head, and a head literal containing '^'.
		rules.add(parser.parse("[b1: <http://e/age>(?x, ?a) ^ greaterThan(?a, 17) ^ add(?n, ?a, 1, '2.5'^^" + xsd + "decimal>)"
				+ " ^ stringConcat(?s, 'x', \"y\", 'z'@en) -> <http://e/p>(?x, '5'^^" + xsd + "integer>), <http://e/q>(?x, ?n), <http://e/r>(?x, 'a^b')]"));
		for (SWRLImp rule : rules) {
			// Each rule is printed with toString and parsed again, and the name, contents, terms
			// and built-in atoms must all match the original.
			SWRLImp again = parser.parse(rule.toString());
			assertEquals(rule.getName(), again.getName());
			assertTrue(rule.toString(), rule.equalContents(again));
			// equalContents compares text only, so the terms are compared too (typed head literal and a '^' in a head literal included).
			assertEquals(terms(rule), terms(again));
			// Each built-in atom of the body must also parse on its own, from its own text, into
			// an equal atom.
			for (SWRLAtom atom : rule.getBody().getAtomList()) {
				if (atom instanceof SWRLBuiltinAtom)
					assertEquals(atom, parser.parseSWRLBuiltinAtom(atom.toString()));
			}
		}
	}

	/**
	 * Lists body atoms then head atoms, with each triple atom replaced by its Jena Triple, so
	 * equality compares the real nodes, datatypes and language tags rather than printed text.
	 */
	private static List<Object> terms(SWRLImp rule) {
		List<Object> terms = new ArrayList<Object>();
		for (SWRLAtom atom : rule.getBody().getAtomList())
			terms.add(atom instanceof SWRLTripleAtom ? ((SWRLTripleAtom) atom).getTriple() : atom);
		for (SWRLAtom atom : rule.getHead().getAtomList())
			terms.add(atom instanceof SWRLTripleAtom ? ((SWRLTripleAtom) atom).getTriple() : atom);
		return terms;
	}

	@Test
	public void malformedRulesGiveParseException() throws Exception {
		// Each string breaks one rule: r1 has no arrow, r2 uses the prefix ex that nothing
		// declares, r3 calls lessThan with a single argument, and r4 has text after the closing
		// bracket.
		String[] bad = { "[r1: <http://e/A>(?x) <http://e/B>(?x)]", "[r2: ex:A(?x) -> <http://e/B>(?x)]",
				"[r3: lessThan(?x) -> <http://e/B>(?x)]", "[r4: <http://e/A>(?x) -> <http://e/B>(?x)] ~" };
		for (String rule : bad) {
			try {
				parser.parse(rule);
				// Reaching fail means the rule was accepted, and the rule text becomes the failure
				// message.
				fail(rule);
			} catch (ParseException e) {
				// expected
			}
		}
	}

	/** A decimal compares with an integer by its exact value. */
	@Test
	public void decimalAgainstIntegerComparesExactly() throws Exception {
		String d = "'2.7'^^<http://www.w3.org/2001/XMLSchema#decimal>";
		// 2.7 is greater than 2, so greaterThan holds.
		SWRLBuiltinAtom greater = parser.parseSWRLBuiltinAtom("greaterThan(" + d + ", 2)");
		assertTrue(greater.isSatisfied(greater.getArgument()));
		// Were the decimal cut to the integer 2, equal would hold, so only an exact comparison
		// gives false here.
		SWRLBuiltinAtom equal = parser.parseSWRLBuiltinAtom("equal(" + d + ", 2)");
		assertFalse(equal.isSatisfied(equal.getArgument()));
	}

	/** A chain whose links join groups found earlier compiles to one group, each atom once. */
	@Test
	public void chainedBodyIsOneGroup() throws Exception {
		// Atoms p, q and r share no variables and start as three groups. s joins p and q through
		// ?b and ?c, then t joins that group with r through ?d and ?e.
		SWRLImp rule = parser.parse("[chain: <http://e/p>(?a, ?b) ^ <http://e/q>(?c, ?d) ^ <http://e/r>(?e, ?f)"
				+ " ^ <http://e/s>(?b, ?c) ^ <http://e/t>(?d, ?e) -> <http://e/u>(?a, ?f)]");
		BasicPattern bp = new BasicPattern();
		// The cast holds only because every body atom here is a triple atom.
		for (SWRLAtom atom : rule.getBody().getAtomList())
			bp.add(((SWRLTripleAtom) atom).getTriple());
		List<PatternGroup> groups = new PatternOptimizer(bp, new DummyCostEstimator()).optimize();
		// One group of five means every join merged groups and no atom was placed twice.
		assertEquals(1, groups.size());
		assertEquals(5, groups.get(0).getPatterns().size());
	}
}
