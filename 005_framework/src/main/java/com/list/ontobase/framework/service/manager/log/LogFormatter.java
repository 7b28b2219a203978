/*
 * Formats each record as one bracketed timestamp line, with a level tag for any level other than
 * INFO, followed by the stack trace of an attached throwable.
 */
package com.list.ontobase.framework.service.manager.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter {
	private LogException le = null;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd(E) HH:mm:ss");

	/**
	 * The timestamp is the formatting time, not the record's own time, and the raw message is used
	 * without parameter substitution; a WARNING with message "disk low" becomes "[<time>]
	 * [WARNING] disk low" plus a newline.
	 */
	@Override
	public String format(LogRecord record) {
		StringBuffer buf = new StringBuffer(256);
		buf.append("[");
		buf.append(dateFormat.format(new Date()));
		buf.append("] ");
		if(record.getLevel() != Level.INFO){
			buf.append("[");
			buf.append(record.getLevel());
			buf.append("] ");
		}
		buf.append(record.getMessage());
		buf.append("\n");

		if (record.getThrown() != null) {
			le = new LogException(record.getThrown());
			buf.append(le.printStackTrace());
			buf.append("\r\n");
		}
		return buf.toString(); 
	}
	
	private class LogException{
		private Throwable t = null;
		private StringBuffer buf = null;
		
		public LogException(Throwable _t){
			this.t = _t;
			buf = new StringBuffer();
		}
		public String getMessage(){
			if(t != null){
				buf.append(t.getMessage());
			}
			return buf.toString();
		}
		/**
		 * Emits the throwable's toString in brackets, then one tab-indented line per stack frame.
		 */
		public String printStackTrace(){
			if(t != null){
				buf.append("[");
				buf.append(t);
				buf.append("]");
				buf.append("\n");
				StackTraceElement[] trace = t.getStackTrace();
				for (int idx = 0; idx < trace.length; idx++){
					buf.append("\t");
					buf.append(trace[idx].toString());
					buf.append("\n");
				}
			}
			return buf.toString();
		}
	}
}
