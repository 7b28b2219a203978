/*
 * Callback that receives parser problems as exceptions, at three severities: error, fatal error
 * and warning.
 */
package com.list.ontobase.core.build.parser;

public interface ParserErrorHandler {

	public void error(Exception e);

	public void fatalError(Exception e);
	
	public void warning(Exception e);

}
