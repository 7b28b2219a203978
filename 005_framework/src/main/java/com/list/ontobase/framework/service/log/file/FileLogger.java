/*
 * Package-level wrapper around one FileLogExecutor: log queues the message text, start and halt
 * run and stop its thread, and getWriter exposes its writer.
 */
package com.list.ontobase.framework.service.log.file;

import com.list.ontobase.msg.common.OntoException;

import java.io.FileNotFoundException;
import java.io.Writer;

class FileLogger
{
    FileLogExecutor logService = null;

	protected FileLogger(String path) throws FileNotFoundException {
		this.logService = new FileLogExecutor(path);
	}


	public void log(Object message) {
		this.logService.register(message.toString());
	}
		
	protected void start() {

		this.logService.start();
	}
	
	protected void halt() throws OntoException {
		// After halt the executor reference is cleared, so a second halt returns at once and
		// getWriter returns null.
		if(logService == null) { 
			return;
		}
		this.logService.stopThread();
		this.logService = null;
	}

	public Writer getWriter(){
		if(this.logService != null){
			return this.logService.getWriter();
		}
		return null;
	}
}
