package com.list.ontobase.framework.service.store;

import com.list.ontobase.framework.service.manager.log.Log;

/**
 * Message handler of the store's builders and reasoner: logs to the store's log as StoreErrorHandler does.
 */
public class BuildMessageHandler extends StoreErrorHandler {

	/**
	 * The log given here receives every message the store's builders and reasoner report.
	 */
	public BuildMessageHandler(Log logger) {
		super(logger);
	}
}
