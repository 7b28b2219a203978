/*
 * Checks that the parser picked for each file extension (.rdf, .nt, .ttl, .n3) turns one small
 * document into the same three triples: an IRI object, an xsd:integer literal and an
 * English-tagged string. assertReads parses the text from UTF-8 bytes, and everything that arrives
 * is compared in order with the expected triples plus any extras a format adds.
 */
package com.list.ontobase.core.build;

import static org.junit.Assert.assertEquals;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.TypeMapper;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.vocabulary.OWL;
import com.list.ontobase.core.build.parser.ParserErrorHandler;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Each format, picked by file name as the build messages do, feeds the builder the same triples.
 * The test is both builder and error handler: triples and reported problems land in one list.
 */
public class BuildParserFactoryTest implements Builder, ParserErrorHandler {

	private static final String XSD = "http://www.w3.org/2001/XMLSchema#";
	/**
	 * Shared by the Turtle and N3 tests, and the N3 test appends a line to it, so this text must
	 * stay valid as the start of an N3 document too.
	 */
	private static final String TTL = "@prefix e: <http://e/> . @prefix xsd: <" + XSD + "> .\n"
			+ "e:s e:p e:o ; e:n \"5\"^^xsd:integer ; e:l \"hi\"@en .\n";

	/**
	 * Triples and reported exceptions in arrival order, so any error, warning or extra triple
	 * makes the comparison fail.
	 */
	private final List<Object> got = new ArrayList<Object>();

	@Test
	public void readsRDFXML() throws Exception {
		assertReads("a.rdf", "<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#' xmlns:e='http://e/'>"
				+ "<rdf:Description rdf:about='http://e/s'><e:p rdf:resource='http://e/o'/>"
				+ "<e:n rdf:datatype='" + XSD + "integer'>5</e:n><e:l xml:lang='en'>hi</e:l></rdf:Description></rdf:RDF>");
	}

	@Test
	public void readsNTriples() throws Exception {
		assertReads("a.nt", "<http://e/s> <http://e/p> <http://e/o> .\n<http://e/s> <http://e/n> \"5\"^^<" + XSD
				+ "integer> .\n<http://e/s> <http://e/l> \"hi\"@en .\n");
	}

	@Test
	public void readsTurtle() throws Exception {
		assertReads("a.ttl", TTL);
	}

	@Test
	public void readsN3WithSameAsShorthand() throws Exception {
		// N3's '=' is expected as one more triple, s owl:sameAs o, after the three that TTL
		// yields.
		assertReads("a.n3", TTL + "e:s = e:o .\n", Triple.create(e("s"), OWL.sameAs.asNode(), e("o")));
	}

	private void assertReads(String file, String doc, Triple... more) throws Exception {
		BuildParserFactory.create(file, this).parse(this, new ByteArrayInputStream(doc.getBytes("UTF-8")));
		List<Object> expected = new ArrayList<Object>(Arrays.asList(Triple.create(e("s"), e("p"), e("o")),
				Triple.create(e("s"), e("n"), Node.createLiteral("5", null, XSDDatatype.XSDinteger)),
				Triple.create(e("s"), e("l"), Node.createLiteral("hi", "en", false))));
		expected.addAll(Arrays.asList(more));
		// List equality checks count and order, so a parser that emits the same triples in another
		// order fails.
		assertEquals(expected, got);
	}

	private static Node e(String local) {
		return Node.createURI("http://e/" + local);
	}

	public void add(Triple triple) {
		got.add(triple);
	}

	public RDFDatatype getRDFDatatypeByURI(String uri) {
		return TypeMapper.getInstance().getSafeTypeByName(uri);
	}

	public void error(Exception e) {
		got.add(e);
	}

	public void fatalError(Exception e) {
		got.add(e);
	}

	public void warning(Exception e) {
		got.add(e);
	}

	public void init() {
	}

	public int getCount() {
		return got.size();
	}

	public void setPrefixMapping(String prefix, String uri) {
	}

	public String getPrefixMappingURI(String prefix) {
		return null;
	}

	public void flush() {
	}
}
