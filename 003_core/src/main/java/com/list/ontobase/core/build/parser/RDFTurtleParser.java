/*
 * Feeds a Turtle document, read as UTF-8, through Jena's TurtleParser with this object as event
 * handler, passing triples and acceptable prefix mappings on to the Builder supplied to parse. Any
 * formula start or end event is reported as an error. Errors raised inside callbacks go to the
 * ParserErrorHandler instead of ending the parse here, whereas anything thrown by the parse call
 * is wrapped in CoreException.
 */
package com.list.ontobase.core.build.parser;

import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.n3.turtle.TurtleEventHandler;
import com.hp.hpl.jena.n3.turtle.parser.TurtleParser;
import com.hp.hpl.jena.util.FileUtils;
import com.list.ontobase.core.build.Builder;
import com.list.ontobase.core.build.TripleParser;
import com.list.ontobase.core.common.CoreException;

import java.io.InputStream;

import org.apache.xerces.util.XMLChar;

public class RDFTurtleParser implements TripleParser, TurtleEventHandler {

    private Builder maker;

    private ParserErrorHandler errorHandler;

    public RDFTurtleParser(ParserErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    /**
     * Empty namespaces are refused, and so is any whose final character could continue an XML
     * name; a trailing '#' or '/' is accepted, a trailing letter is not.
     */
    private static boolean isNiceURI(String uri) {
        if (uri.equals("")) {
            return false;
        }
        char last = uri.charAt(uri.length() - 1);
        return (!XMLChar.isNCName(last));
    }

    public void parse(Builder maker, InputStream is) throws CoreException {

      try {
        // Assigned first since the event callbacks below write through maker while parser.parse()
        // runs.
        this.maker = maker;
        TurtleParser parser = new TurtleParser(FileUtils.asUTF8(is));
        parser.setEventHandler(this);
        parser.setBaseURI("");
        parser.parse();
      }
      catch (Exception e) {
        throw new CoreException(e);
      }
    }

    public void startFormula(int line, int column) {
        String msg = "[" + line + ", " + column + "] : Error: Formula found";
        errorHandler.error(new CoreException(msg));
    }

    public void endFormula(int line, int column) {
        String msg = "[" + line + ", " + column + "] : Error: Formula found";
        errorHandler.error(new CoreException(msg));
    }

    public void prefix(int line, int column, String prefix, String uri) {
        try {
      if (isNiceURI(uri)) {
        maker.setPrefixMapping(prefix, uri);
      }
      else {
        // The mapping is dropped and reported; a CoreException from setPrefixMapping takes the
        // same route through the catch.
        errorHandler.error(new CoreException(uri + " is not nice URI"));
      }
        }
        catch (CoreException e) {
            errorHandler.error(e);
        }
    }

    public void triple(int line, int column, Triple triple) {
        try {
            maker.add(triple);
        } catch (Exception e) {
          // Builder failures count as fatal, but nothing is rethrown, so the parser keeps control.
          errorHandler.fatalError(e);
        }
    }

}
