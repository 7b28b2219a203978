/*
 * Holds one log entry. The level, message and optional throwable are fixed at construction, and
 * the source class and method names stay null until their setters are called.
 */
package com.list.ontobase.framework.service.log;

import com.list.ontobase.framework.service.log.file.AbsLogger;

/**
 * One log entry: its level, message, throwable and where it was logged from.
 */
public class OntoLogRecord
{
	/**
	 * Indexed by level: 0 gives ALL, 1 to 5 give the AbsLogger names from DEBUG to FATAL, and 6
	 * gives OFF.
	 */
	private static final String[] LEVEL_NAMES = { "ALL", AbsLogger.DEBUG, AbsLogger.INFO, AbsLogger.WARN,
			AbsLogger.ERROR, AbsLogger.FATAL, "OFF" };

	private int level;
	private String message;
	private Throwable t;
	private String sourceClassName;
	private String sourceMethodName;

	public OntoLogRecord(int level, String message)
	{
		this(level, message, null);
	}

	public OntoLogRecord(int level, String message, Throwable t)
	{
		this.level = level;
		this.message = message;
		this.t = t;
	}

	/**
	 * The name of the level, as AbsLogger names them.
	 */
	public String getLevel()
	{
		// A level outside 0 to 6 throws ArrayIndexOutOfBoundsException here, not at construction.
		return LEVEL_NAMES[level];
	}

	public String getMessage()
	{
		return message;
	}

	public Throwable getT()
	{
		return t;
	}

	public String getSourceClassName()
	{
		return sourceClassName;
	}

	public void setSourceClassName(String sourceClassName)
	{
		this.sourceClassName = sourceClassName;
	}

	public String getSourceMethodName()
	{
		return sourceMethodName;
	}

	public void setSourceMethodName(String sourceMethodName)
	{
		this.sourceMethodName = sourceMethodName;
	}
}
