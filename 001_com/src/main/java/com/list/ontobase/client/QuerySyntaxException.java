/*
 * Checked exception that holds nothing beyond the message handed to its constructor.
 */
package com.list.ontobase.client;

public class QuerySyntaxException extends Exception {
	private static final long serialVersionUID = 3217164464990696101L;

	public QuerySyntaxException(String msg) {
		super(msg);
	}
}
