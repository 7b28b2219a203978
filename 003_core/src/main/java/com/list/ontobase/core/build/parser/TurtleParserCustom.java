package com.list.ontobase.core.build.parser;

import com.hp.hpl.jena.n3.turtle.parser.TurtleParser;

import java.io.Reader;

/**
 * Jena's Turtle parser with strict Turtle off, so that the N3 shorthands of N3 files load.
 */
public class TurtleParserCustom extends TurtleParser {

    public TurtleParserCustom(Reader reader) {
        super(reader);
        // Set after super(reader). With strict Turtle off, N3 shorthands such as '=' parse.
        strictTurtle = false;
    }
}
