/*
 * Maps a format code defined on TripleParser to a new parser that shares the given error handler;
 * an unknown code yields null, so callers must check the result.
 */
package com.list.ontobase.core.build.parser;

import com.list.ontobase.core.build.TripleParser;

public class TripleParserFactory {

    public static TripleParser create(byte type, ParserErrorHandler handler) {

        switch (type) {
            case TripleParser.RDFXML:
                return new RDFXMLParser(handler);
            case TripleParser.NTRIPLE:
                return new RDFNTripleParser(handler);
            case TripleParser.N3:
                return new RDFN3Parser(handler);
            case TripleParser.TURTLE:
                return new RDFTurtleParser(handler);
            default:
                return null;
        }
    }
}
