/*
 * Extends MessageHandler with three callbacks that each take an exception: warning, error and
 * fatal error.
 */
package com.list.ontobase.core.search;

import com.list.ontobase.core.common.MessageHandler;

public abstract interface SearchErrorHandler extends MessageHandler {
	public abstract void warning(Exception e);

	public abstract void error(Exception e);

	public abstract void fatalError(Exception e);
}
