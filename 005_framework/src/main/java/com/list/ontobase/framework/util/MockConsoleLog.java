/*
 * Formats messages as "[title]msg". println returns the text, and errPrintln writes it to standard
 * error.
 */
package com.list.ontobase.framework.util;

public class MockConsoleLog {
	
	public static String println(int blank, Object msg) {
		return println(blank, "no title", msg);
	}
	
	/**
	 * blank is ignored here, so no tab indent is added, unlike errPrintln.
	 */
	public static String println(int blank, String title, Object msg) {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append(title);
		sb.append("]");
		sb.append(msg);
		return sb.toString();
	}
	
	public static void errPrintln(int blank, Object msg) {
		errPrintln(blank, "no title", msg);
	}
	
	public static void errPrintln(int blank, String title, Object msg) {
		StringBuffer sb = new StringBuffer();
		// Each blank unit adds one leading tab; zero or a negative count adds none.
		for(int idx = 0; idx < blank; idx++) {
			sb.append("\t");
		}
		
		sb.append("[");
		sb.append(title);
		sb.append("]");
		sb.append(msg);
		System.err.println(sb.toString());
	}
}
