/*
 * Streams an N3 document, read as UTF-8, through a TurtleParserCustom whose events come back to
 * this object, and forwards each triple and each accepted prefix mapping to the Builder passed to
 * parse. Formulas are not turned into data: their start and their end are each reported as an
 * error with line and column. Failures inside callbacks go to the ParserErrorHandler and are not
 * rethrown here, while anything thrown by the parse call itself surfaces as CoreException.
 */
package com.list.ontobase.core.build.parser;

import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.n3.turtle.TurtleEventHandler;
import com.hp.hpl.jena.util.FileUtils;
import com.list.ontobase.core.build.Builder;
import com.list.ontobase.core.build.TripleParser;
import com.list.ontobase.core.common.CoreException;

import java.io.InputStream;

import org.apache.xerces.util.XMLChar;

public class RDFN3Parser implements TripleParser, TurtleEventHandler {

    private Builder maker;

    private ParserErrorHandler errorHandler;

    public RDFN3Parser(ParserErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    /**
     * A namespace is accepted only if it is non-empty and its last character cannot continue an
     * XML name, so one ending in '#' or '/' passes and one ending in a letter, digit, '-', '.' or
     * '_' is rejected.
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
            // Set before parsing starts because every callback writes through maker; holding it in
            // a field means one instance serves one parse at a time.
            this.maker = maker;
            TurtleParserCustom parser = new TurtleParserCustom(FileUtils
                    .asUTF8(is));
            parser.setEventHandler(this);
            parser.setBaseURI("");
            parser.parse();
        } catch (Exception e) {
        	e.printStackTrace();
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
        // A rejected namespace is reported as a non-fatal error and no mapping is made.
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
          // A failing add is reported as fatal but not rethrown, so control returns to the parser.
          errorHandler.fatalError(e);
        }
    }

}
