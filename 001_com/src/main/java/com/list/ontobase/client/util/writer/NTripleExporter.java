/*
 * Streams Jena triples into a new file as N-Triples. The constructor opens the file and wraps it
 * in a RIOT triple sink, addTriple passes each triple to that sink, and close shuts the sink
 * before the file stream.
 */
package com.list.ontobase.client.util.writer;

import com.hp.hpl.jena.graph.Triple;
import com.list.ontobase.client.mgr.RDFExport;
import com.list.ontobase.msg.common.OntoException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.openjena.riot.out.SinkTripleOutput;

/**
 * Writes the exported triples as N-Triples into outputPath + outputFileName. N-Triples has no base
 * URI and no prefixes, so those settings are not used.
 */
public class NTripleExporter implements RDFExport {

	private OutputStream out;
	private SinkTripleOutput sink;

	public NTripleExporter(String outputPath, String outputFileName) throws OntoException {
		try {
			// The path is a plain concatenation, so outputPath needs its trailing separator; the
			// tests pass a folder followed by "/".
			out = new FileOutputStream(new File(outputPath + outputFileName));
		} catch (IOException e) {
			// An open failure surfaces as OntoException before any sink is made.
			throw new OntoException(e);
		}
		sink = new SinkTripleOutput(out);
	}

	public String getRDFType() {
		return EXPORT_NTRIPLE;
	}

	public void setBaseURI(String baseurl) {
	}

	public void setPrefixMap(Map<String, String> prefixmap) {
	}

	public void addTriple(Triple triple) {
		sink.send(triple);
	}

	public void flush() throws IOException {
		sink.flush();
	}

	public void close() throws IOException {
		sink.close();
		out.close();
	}
}
