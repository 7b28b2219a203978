/*
 * Parses RDF/XML with Jena's ARP and turns its callbacks into Jena triples added to a Builder. The
 * constructor wires four inner handlers into one ARP instance in lax error mode. parse then stores
 * the Builder and loads the stream, and ARP drives the handlers: namespace declarations become
 * prefix mappings, statements are converted node by node and added, and XML errors are forwarded.
 * Blank nodes are mapped through each ARP resource's user data, so repeated occurrences of one
 * resource share one Jena node.
 */
package com.list.ontobase.core.build.parser;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.rdf.arp.ALiteral;
import com.hp.hpl.jena.rdf.arp.ARP;
import com.hp.hpl.jena.rdf.arp.ARPHandlers;
import com.hp.hpl.jena.rdf.arp.ARPOptions;
import com.hp.hpl.jena.rdf.arp.AResource;
import com.hp.hpl.jena.rdf.arp.ExtendedHandler;
import com.hp.hpl.jena.rdf.arp.NamespaceHandler;
import com.hp.hpl.jena.rdf.arp.StatementHandler;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.list.ontobase.core.build.Builder;
import com.list.ontobase.core.build.TripleParser;
import com.list.ontobase.core.common.CoreException;

import java.io.InputStream;

import org.apache.xerces.util.XMLChar;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class RDFXMLParser implements TripleParser {

    private Builder maker;

    private ParserErrorHandler errorHandler;

    /**
     * Built once in the constructor and reused by every parse call.
     */
    private ARP arp;

    public RDFXMLParser(ParserErrorHandler errorHandler) {
        this.errorHandler = errorHandler;

        arp = new ARP();

        ARPOptions options = arp.getOptions();
        options.setLaxErrorMode();

        ARPHandlers handlers = arp.getHandlers();
        handlers.setErrorHandler(new RDFErrorHandler(errorHandler));
        handlers.setExtendedHandler(new RDFExtendedHandler());
        handlers.setNamespaceHandler(new RDFNamespaceHandler());
        handlers.setStatementHandler(new RDFStatementHandler());
    }

    private boolean isNiceURI(String uri) {
        if (uri.equals("")) { // avoid some corner cases
            return false;
        }

        char last = uri.charAt(uri.length() - 1);

        return (!XMLChar.isNCName(last));
    }

    class RDFNamespaceHandler implements NamespaceHandler {

        public void endPrefixMapping(String prefix) {
        }

        /**
         * Only namespaces passing isNiceURI become prefix mappings; the others are dropped without
         * any report, unlike in the N3 and Turtle parsers.
         */
        public void startPrefixMapping(String prefix, String uri) {
            if (isNiceURI(uri)) {
              try {
                maker.setPrefixMapping(prefix, uri);
              }
                catch (CoreException e) {
                  // A builder rejection of the mapping is reported as a non-fatal error.
                  errorHandler.error(e);
                }
            }
        }

    }

    /**
     * Adapts SAX error callbacks to ParserErrorHandler: errors and fatal errors are forwarded, and
     * warnings are discarded.
     */
    class RDFErrorHandler implements ErrorHandler {

        private ParserErrorHandler errorHandler;

        public RDFErrorHandler(ParserErrorHandler errorHandler) {
            this.errorHandler = errorHandler;
        }

        public void error(SAXParseException exception) throws SAXException {
        	errorHandler.error(exception);
        }

        public void fatalError(SAXParseException exception) throws SAXException {
        	errorHandler.fatalError(exception);
        }

        public void warning(SAXParseException exception) throws SAXException {
        }

    }

    /**
     * ARP requires this handler, but it does no work: the scope and document callbacks are empty
     * and discardNodesWithNodeID answers false.
     */
    class RDFExtendedHandler implements ExtendedHandler {

        public boolean discardNodesWithNodeID() {
            return false;
        }

        public void endBNodeScope(AResource node) {
        }

        public void endRDF() {
        }

        public void startRDF() {
        }

    }

    class RDFStatementHandler implements StatementHandler {

        /**
         * Converts the three parts and adds the triple; any failure, in conversion or in the
         * builder, is reported as fatal and not rethrown, so ARP keeps control.
         */
        public void statement(AResource subject, AResource predicate,
                AResource object) {
            try {
              Triple triple = convert(subject, predicate, object);
              maker.add(triple);
            }
          catch (Exception e) {
            errorHandler.fatalError(e);
          }

        }

        /**
         * Literal-object variant with the same conversion and the same fatal reporting as the
         * resource variant above.
         */
        public void statement(AResource subject, AResource predicate,
                ALiteral object) {
            try {
              Triple triple = convert(subject, predicate, object);
              maker.add(triple);
            }
            catch (Exception e) {
              errorHandler.fatalError(e);
            }

        }

    }

    /**
     * Wraps any failure from node creation in a CoreException, so the statement handlers deal with
     * one exception type.
     */
    private Triple convert(AResource s, AResource p, AResource o)
            throws CoreException {
        try {
            return new Triple(convert(s), convert(p), convert(o));
        } catch (Exception e) {
            throw new CoreException(e);
        }
    }

    private Triple convert(AResource s, AResource p, ALiteral o)
            throws CoreException {
      try {
        return new Triple(convert(s), convert(p), convert(o));
    } catch (Exception e) {
        throw new CoreException(e);
    }
    }

    /**
     * Named resources map to URI nodes. A blank node is created from ARP's anonymous id the first
     * time a given AResource is seen and cached in its user data, so later statements about the
     * same resource reuse that Node.
     */
    private Node convert(AResource r) {
        if (!r.isAnonymous()) {
            return Node.createURI(r.getURI());
        } else {
            Node rr = (Node) r.getUserData();
            if (rr == null) {
                rr = Node.createAnon(AnonId.create(r.getAnonymousID()));
                r.setUserData(rr);
            }

            return rr;
        }
    }

    /**
     * Three cases are checked in order: no datatype gives a plain literal with its language tag,
     * well-formed XML gives an XML literal (third argument true), and otherwise the datatype is
     * looked up by URI on the builder.
     */
    private Node convert(ALiteral lit) throws CoreException {
        String dtURI = lit.getDatatypeURI();
        if (dtURI == null) {
            return Node.createLiteral(lit.toString(), lit.getLang(), false);
        }
        if (lit.isWellFormedXML()) {
            return Node.createLiteral(lit.toString(), lit.getLang(), true);
        } else {
            RDFDatatype dt = maker.getRDFDatatypeByURI(dtURI);
            return Node.createLiteral(lit.toString(), lit.getLang(), dt);
        }
    }

    public void parse(Builder maker, InputStream is) throws CoreException {
      try {
        // Set before load because the statement and namespace handlers read maker during loading;
        // the base URI passed is empty.
        this.maker = maker;
        arp.load(is, "");
      }
      catch (Exception e) {
        throw new CoreException(e);
      }
    }
}
