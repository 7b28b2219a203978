package com.list.ontobase.framework.service.log;

/**
 * Base class for log record formatters
 *
 */
public abstract class AbsFormatter {
	protected AbsFormatter(){
	}
	/**
	 * Turns one record into the full text of a log line.
	 */
	public abstract String format(OntoLogRecord record);
}
