package com.list.ontobase.core.search;

/**
 * Default handler of search problems: reports each one on the console and lets the search go on.
 */
public class SimpleSearchErrorHandler implements SearchErrorHandler {

	public void info(String message) {
		System.out.println(message);
	}

	public void warning(Exception e) {
		e.printStackTrace();
	}

	public void error(Exception e) {
		e.printStackTrace();
	}

	/**
	 * Printed like the others and never rethrown.
	 */
	public void fatalError(Exception e) {
		e.printStackTrace();
	}
}
