/*
 * Contract for format parsers: parse reads RDF from a stream and passes each triple to a Builder.
 * The byte constants are the format codes that BuildParserFactory derives from file extensions.
 */
package com.list.ontobase.core.build;

import com.list.ontobase.core.common.CoreException;

import java.io.InputStream;

public interface TripleParser {

    public static final String BASE_URI = "";
    
    public static final byte RDFXML = 0x00;
    public static final byte NTRIPLE = 0x01;
    public static final byte N3 = 0x02;
    public static final byte TURTLE = 0x03;
    
    void parse(Builder builder, InputStream in) throws CoreException;
}
