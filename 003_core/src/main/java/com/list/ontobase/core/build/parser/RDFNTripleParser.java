package com.list.ontobase.core.build.parser;

import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.TripleMatch;
import com.hp.hpl.jena.graph.impl.GraphBase;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFErrorHandler;
import com.hp.hpl.jena.rdf.model.RDFReader;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.util.iterator.NullIterator;
import com.list.ontobase.core.build.Builder;
import com.list.ontobase.core.build.TripleParser;
import com.list.ontobase.core.common.CoreException;

import java.io.InputStream;

/**
 * Reads N-Triples with Jena's N-Triples reader, handing each triple to the builder as it is read.
 */
public class RDFNTripleParser implements TripleParser {

    /**
     * Set by each parse and read by BuilderGraph on every add.
     */
    private Builder maker;

    private ParserErrorHandler errorHandler;

    public RDFNTripleParser(ParserErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    /**
     * The graph the reader adds to: it keeps nothing and passes each triple to the builder.
     */
    class BuilderGraph extends GraphBase {

        /**
         * A failed add is reported through fatalError rather than thrown back into the reader.
         */
        public void performAdd(Triple triple) {
            try {
                // The builder's failure goes to the handler. Reading goes on unless the handler
                // throws.
                maker.add(triple);
            } catch (Exception e) {
                errorHandler.fatalError(e);
            }
        }

        protected ExtendedIterator<Triple> graphBaseFind(TripleMatch m) {
            // Finds always come back empty, since nothing is kept.
            return NullIterator.instance();
        }
    }

    /**
     * Stores the builder before reading because the graph adds to it; syntax errors go to the
     * error handler.
     */
    public void parse(Builder maker, InputStream is) throws CoreException {
        try {
            this.maker = maker;
            Model model = ModelFactory.createModelForGraph(new BuilderGraph());
            RDFReader reader = model.getReader("N-TRIPLE");
            reader.setErrorHandler(new RDFErrorHandler() {
                public void warning(Exception e) {
                    errorHandler.warning(e);
                }

                public void error(Exception e) {
                    errorHandler.error(e);
                }

                public void fatalError(Exception e) {
                    errorHandler.fatalError(e);
                }
            });
            // N-Triples holds only absolute URIs, so an empty base is enough.
            reader.read(model, is, "");
        } catch (Exception e) {
            // Every failure, including one the error handler throws, leaves as a CoreException.
            throw new CoreException(e);
        }
    }
}
