/*
 * Defines the logging contract for file loggers. It holds numeric levels from ALL (0) to OFF (6),
 * where a higher number is more severe, and the level names used to read configured levels. It
 * also declares per-level methods with and without a throwable, plus lower-level log and logp
 * entry points.
 */
package com.list.ontobase.framework.service.log.file;

import java.io.Writer;

/**
 * @see AbsLogger
 * 로그 작성을 위한 Abstract Class 입니다.
 * 모든 로거는 이 객체를 상속받아 정의해야 합니다.
 *
 *
 */
public abstract class AbsLogger
{
	/**
	 * 0 : ALL
	 * 1 : DEBUG
	 * 2 : INFO
	 * 3 : WARN
	 * 4 : ERROR
	 * 5 : FATAL
	 * 6 : OFF
	 */
	public static final int LEVEL_ALL   = 0;
	/**
	 * OntoLogger drops a message whose level is below its threshold. A threshold of LEVEL_WARN (3)
	 * passes WARN, ERROR and FATAL and drops DEBUG and INFO.
	 */
	public static final int LEVEL_DEBUG = 1;
	public static final int LEVEL_INFO  = 2;
	public static final int LEVEL_WARN  = 3;
	public static final int LEVEL_ERROR = 4;
	public static final int LEVEL_FATAL = 5;
	public static final int LEVEL_OFF   = 6;
	/**
	 * These names are matched against upper-cased configuration text in OntoLogger. ALL and OFF
	 * have no name here, so they can only be set through the numeric setter.
	 */
	public static final String DEBUG    = "DEBUG";
	public static final String INFO     = "INFO";
	public static final String WARN     = "WARN";
	public static final String ERROR    = "ERROR";
	public static final String FATAL    = "FATAL";

	public static final String SYSTEM_FILE_LOG_KEY = "SYSTEM_FILE_LOG_KEY";

	/**
	 * Logger type passed to OntoLogger; only SYSTEM_LOG attaches the system file logger there.
	 */
	public static final int SYSTEM_LOG = 1;
	@Deprecated
	public static final int SERVICE_LOG = 2;

	public abstract void debug(Object obj);
	public abstract void debug(Object obj , Throwable throwable);

	public abstract void info(Object obj);
	public abstract void info(Object obj , Throwable throwable);

	public abstract void warn(Object obj);
	public abstract void warn(Object obj , Throwable throwable);

	public abstract void error(Object obj);
	public abstract void error(Object obj , Throwable throwable);

	public abstract void fatal(Object obj);
	public abstract void fatal(Object obj , Throwable throwable);

	/**
	 * Receives text that is already formatted; the overloads that take a level filter and format
	 * first.
	 */
	protected abstract void log(String obj);
	protected abstract void log(int level , Object obj);
	protected abstract void log(int level , Object obj , Throwable throwable);
	/**
	 * logp also records the source class and method names on the log record.
	 */
	public abstract void logp(int level , String sourceClassName, String sourceMethodName , Object obj);
	public abstract void logp(int level , String sourceClassName, String sourceMethodName , Object obj , Throwable throwable);
	public abstract Writer getWriter();

}
