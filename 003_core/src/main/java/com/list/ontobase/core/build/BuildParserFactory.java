/*
 * Picks an RDF format code from a file name and has TripleParserFactory build the matching parser
 * with the given error handler. Only the text after the last dot is checked, ignoring case; no dot
 * or any other extension gives RDF/XML.
 */
package com.list.ontobase.core.build;

import com.list.ontobase.core.build.parser.ParserErrorHandler;
import com.list.ontobase.core.build.parser.TripleParserFactory;

public class BuildParserFactory {

    public static byte getFileType(String filename)
    {
        byte type = TripleParser.RDFXML;
        
        int index = filename.lastIndexOf(".");
        if(index < 0)
            return type;
        
        // The extension keeps its leading dot: "data.TTL" gives ".TTL" and so TURTLE, while
        // "dump.nt.gz" gives ".gz" and falls back to RDFXML.
        String ext = filename.substring(index);
        if(ext == null)
            type = TripleParser.RDFXML; 
        else if(ext.equalsIgnoreCase(".N3"))
            type = TripleParser.N3; 
        else if(ext.equalsIgnoreCase(".NT"))
            type = TripleParser.NTRIPLE; 
        else if(ext.equalsIgnoreCase(".TTL"))
            type = TripleParser.TURTLE;
        else 
            type = TripleParser.RDFXML;
        
        return type;

    }
    
    public static TripleParser create(String filename, ParserErrorHandler handler)
    {
        return TripleParserFactory.create(getFileType(filename), handler);
    }
    
    public static TripleParser create(byte filetype, ParserErrorHandler handler)
    {
        return TripleParserFactory.create(filetype, handler);
    }
    
}
