/*
 * Filters, formats and sends log messages to the system log file. Each level method builds an
 * OntoLogRecord, formats it with OntoLogFormat, and hands the text to the FileLogger obtained from
 * FileLogService. The text is also printed to standard output unless a NotPrintConsole variant is
 * used. A message below the threshold, which defaults to INFO, is dropped.
 */
package com.list.ontobase.framework.service.log.file;

import com.list.ontobase.framework.service.log.OntoLogFormat;
import com.list.ontobase.framework.service.log.OntoLogRecord;

import java.io.FileNotFoundException;
import java.io.Writer;

/**
 * @see OntoLogger
 * 시스템에 적용할 AppLogger 포맷을 생성하는 Utility Class
 * 파일로 관리하는 로그는 이 객체를 상속받아 사용해야 합니다.
 *
 *
 */
public class OntoLogger extends AbsLogger
{
	
	private int level = LEVEL_INFO;
	private FileLogger logger = null;
	private OntoLogFormat formatter = new OntoLogFormat();

	protected OntoLogger(String level) throws FileNotFoundException {
		this(level, AbsLogger.SYSTEM_LOG);
	}
	public OntoLogger(String level , int type) throws FileNotFoundException
	{
		// With a null level the constructor sets neither the level nor the logger.
		if(level == null) return;
		setLevel(level);

		// Only SYSTEM_LOG attaches a logger, and the first such call creates the FileLogService
		// singleton.
		if(type == AbsLogger.SYSTEM_LOG)		logger = FileLogService.getInstance().getSystemLogger();

	}

	/**
	 * Matching ignores case, and the resulting level is returned: "warn" gives LEVEL_WARN (3). An
	 * unknown name, including ALL or OFF, leaves the level unchanged.
	 */
	public int setLevel(String level) {

		if(level.toUpperCase().equals(DEBUG)) this.level = LEVEL_DEBUG;
		else if(level.toUpperCase().equals(INFO)) this.level = LEVEL_INFO;
		else if(level.toUpperCase().equals(WARN)) this.level = LEVEL_WARN;
		else if(level.toUpperCase().equals(ERROR)) this.level = LEVEL_ERROR;
		else if(level.toUpperCase().equals(FATAL)) this.level = LEVEL_FATAL;

		return this.level;
	}

	protected void log(int level , Object message)
	{
		// Threshold test: at WARN (3), DEBUG (1) and INFO (2) return here, while WARN, ERROR and
		// FATAL go on.
		if(this.level > level)	return;

		String msg = "";
		// A null message is logged as empty text.
		if (message != null) { msg = message.toString(); }
		OntoLogRecord lr = new OntoLogRecord(level , msg.toString());
		log(getFormatter().format(lr));
	}
	protected void log(int level , Object message , Throwable throwable)
	{
		if(this.level > level)	return;
		String msg = "";
		if (message != null) { msg = message.toString(); }
		OntoLogRecord lr = new OntoLogRecord(level , msg.toString() , throwable);
		log(getFormatter().format(lr));
	}
	protected void logNotPrintConsole(int level , Object message)
	{
		if(this.level > level)	return;
		
		String msg = "";
		if (message != null) { msg = message.toString(); }
		OntoLogRecord lr = new OntoLogRecord(level , msg.toString());
		logNotPrintConsole(getFormatter().format(lr));
	}

	public void logp(int level, String sourceClassName,String sourceMethodName, Object message)
	{
		if(this.level > level)	return;
		// Unlike log, logp calls toString on the message directly, so the message must not be
		// null.
		OntoLogRecord lr = new OntoLogRecord(level , message.toString());
		lr.setSourceClassName(sourceClassName);
		lr.setSourceMethodName(sourceMethodName);
		log(getFormatter().format(lr));
	}
	public void logp(int level, String sourceClassName,String sourceMethodName, Object message , Throwable throwable)
	{
		if(this.level > level)	return;
		OntoLogRecord lr = new OntoLogRecord(level , message.toString() , throwable);
		lr.setSourceClassName(sourceClassName);
		lr.setSourceMethodName(sourceMethodName);
		log(getFormatter().format(lr));
	}

	public void debug(Object obj) {log(LEVEL_DEBUG,obj);}
	public void debug(Object obj , Throwable t){log(LEVEL_DEBUG,obj,t);}

	public void error(Object obj){log(LEVEL_ERROR,obj);}
	public void error(Object obj , Throwable t){log(LEVEL_ERROR,obj , t);}

	public void fatal(Object obj){log(LEVEL_FATAL,obj);	}
	public void fatal(Object obj , Throwable t){log(LEVEL_FATAL,obj,t);}

	public void info(Object obj){log(LEVEL_INFO,obj);}
	public void info(Object obj , Throwable t){log(LEVEL_INFO,obj,t);}
	public void infoNotPrintConsole(Object obj){logNotPrintConsole(LEVEL_INFO,obj);}

	public void warn(Object obj){log(LEVEL_WARN,obj);}
	public void warn(Object obj , Throwable t){log(LEVEL_WARN,obj,t);}

	public int getLevel(){return level;	}
	/**
	 * No range check is made: LEVEL_OFF (6) drops every message because none is logged above FATAL
	 * (5), and LEVEL_ALL (0) lets all through.
	 */
	public void setLevel(int level) {this.level = level;}

	public FileLogger getLogger(){return this.logger;}

	public OntoLogFormat getFormatter() {  return this.formatter; }
	
	/**
	 * Queues the text for the file first, then prints it to standard output.
	 */
	@Override
	public void log(String obj) {
		this.logger.log(obj);
		System.out.println(obj);
	}
	
	public void logNotPrintConsole(String obj) {
		this.logger.log(obj);
	}

	@Override
	public Writer getWriter() {
		return this.logger.getWriter();
	}

}
