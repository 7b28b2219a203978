/*
 * Formats a log record as one text entry. The entry is the formatting time in brackets, then the
 * level in brackets, then the message. When the record carries a throwable, a newline follows with
 * the throwable in brackets and each stack frame on its own tab-indented line.
 */
package com.list.ontobase.framework.service.log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @see OntoLogFormat
 * implements of AbsFormatter
 *
 */
public class OntoLogFormat extends AbsFormatter
{
	/**
	 * The timestamp is taken when format runs, not from the record.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd(E) HH:mm:ss");

	@Override
	public String format(OntoLogRecord record)
	{
		StringBuffer buf = new StringBuffer(256);

		buf.append("[");
		// SimpleDateFormat is not thread-safe and this one instance is shared by every format
		// call, so each date is formatted while holding its lock.
		synchronized(dateFormat)
		{
			buf.append(dateFormat.format(new Date()));
		}
		buf.append("] [");
		buf.append(record.getLevel());
		buf.append("] ");
		buf.append(record.getMessage());
		if(record.getT() != null)
		{
			buf.append("\n");
			LogException le = new LogException(record.getT());
			buf.append(le.printStackTrace());
		}

		return buf.toString();
	}

	private class LogException
	{
		private Throwable t = null;
		private StringBuffer buf = null;

		public LogException(Throwable throwable)
		{
			t = throwable;
			buf = new StringBuffer();
		}

		public String getMessage()
		{
			if(t != null)
				buf.append(t.getMessage());
			return buf.toString();
		}
		/**
		 * Appends to the same buffer that getMessage uses, so each call adds to the text already
		 * there; format makes a new LogException for each record.
		 */
		public String printStackTrace()
		{
			if(t != null)
			{
				buf.append("[");
				buf.append(t);
				buf.append("]");
				buf.append("\n");
				StackTraceElement[] trace=  t.getStackTrace();
				for(int idx = 0 ; idx < trace.length ; idx++)
				{
					buf.append("\t");
					buf.append(trace[idx].toString());
					buf.append("\n");
				}
	        }
			return buf.toString();
		}
	}
}
