/*
 * A CoreException subtype with the same two constructors, one taking an int key and one a message
 * string.
 */
package com.list.ontobase.core.search;

import com.list.ontobase.core.common.CoreException;

public class QueryException extends CoreException {
	private static final long serialVersionUID = 4866692033270943614L;

	public QueryException(int key) {
		super(key);
	}

	public QueryException(String msg) {
		super(msg);
	}
}
