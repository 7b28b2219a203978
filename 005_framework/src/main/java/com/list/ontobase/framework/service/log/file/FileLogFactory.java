/*
 * Holds the process-wide system OntoLogger, built from the configured system log level.
 * getInstance rebuilds the factory whenever that logger is null, so a failed creation is tried
 * again on the next call. A failure can come from a missing file or a missing level setting.
 */
package com.list.ontobase.framework.service.log.file;

import com.list.ontobase.framework.setting.PropManager;

import java.io.FileNotFoundException;

/**
 * @see FileLogFactory
 * Logger Factory
 *
 *
 */
public class FileLogFactory {
	static OntoLogger systemLogger = null;
    private static FileLogFactory instance = null;

	private FileLogFactory() {
		try {
			systemLogger = new OntoLogger(PropManager.getInstance().getSystemProp().getLogSystemLevel().toUpperCase(), AbsLogger.SYSTEM_LOG);


		} catch (FileNotFoundException | NullPointerException e) {
		}
	}
	
	public synchronized static FileLogFactory getInstance() {
		if(systemLogger == null) {
			instance = null;
		}
		if (instance == null) {
			instance = new FileLogFactory();
		}
		return instance;
	}
	
	public OntoLogger getSystemLogger() {
    	return systemLogger;
	}
}
