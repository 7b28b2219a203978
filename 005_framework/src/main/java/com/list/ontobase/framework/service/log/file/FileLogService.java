/*
 * Creates a FileLogger for system.log when first requested and keeps it in a list.
 * startComponentService starts the writer thread of each listed logger, and stopComponentService
 * halts the loggers and empties the list. OntoLogger reaches the system log through
 * getSystemLogger.
 */
package com.list.ontobase.framework.service.log.file;

import com.list.ontobase.framework.common.OntoComponentService;
import com.list.ontobase.framework.service.manager.log.LogManager;
import com.list.ontobase.msg.common.OntoException;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * @see FileLogService
 * Ontobase 시스템에서 관리할 로그 파일을 모두 생성하고 관리하는 서비스 객체 입니다.
 *
 *
 */
public class FileLogService implements OntoComponentService {
    private FileLogger system_logger = null;
	private List<FileLogger> service = null;

	private static FileLogService instance = null;

	private FileLogService()
	{
		service = new ArrayList<FileLogger>();
		setLogger();
	}

	public synchronized static FileLogService getInstance() {

		if (instance == null) {

			instance = new FileLogService();
		}
		return instance;
	}

	protected FileLogger getSystemLogger() {
		return this.system_logger;
	}

	private void setLogger() {


        try {
			system_logger = new FileLogger("system.log");
		} catch (FileNotFoundException e) {
			// A failure to open the file is reported through the console log manager and leaves
			// system_logger null.
			LogManager.getLogInstance("consoleManager").log(e);
		}

		// Added only when creation succeeded, so no null entry is in the list.
		if (system_logger != null) service.add(system_logger);
	}

	@Override
	public void startComponentService() throws OntoException

	{
		for(int idx = 0 ; idx < service.size() ; idx++) service.get(idx).start();
	}

	@Override
	public void stopComponentService() throws OntoException {
		for(int idx = 0 ; idx < service.size() ; idx++) service.remove(idx).halt();
		service.clear();
	}

}
