/*
 * Writes a named java.util.logging logger to a file in a log directory and mirrors each message to
 * the framework system logger when one is set. Construction picks the level from system properties
 * and either appends to today's file or first rolls an older one to a dated backup. rollOver
 * closes the handlers, renames the current file and opens a fresh one, and exchangeLogSchedule
 * runs it on a timer.
 */
package com.list.ontobase.framework.service.manager.log;

import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.util.date.DateUtil;
import com.list.ontobase.msg.common.OntoException;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
	private static String Log_Extenstion_Pattern = ".log";
	private Logger logger = null;
	/**
	 * Null when the system property is unset; getFileName appends the name directly, so the path
	 * needs a trailing separator for the file to land inside the directory.
	 */
	private String logPath = System.getProperty("ONTOBASE_LOG_HOME_DIR");
	
	/**
	 * A file last modified on an earlier day is rolled to a backup first; a missing file or one
	 * from today simply gets an appending handler.
	 */
	public Log(String _logName) throws OntoException{
		logger = Logger.getLogger(_logName);
		setLogLevel(logger);
		logger.setUseParentHandlers(false);
		
		File currentLogFile = getLogFile(logPath);
		if(currentLogFile != null){
			if(changeFile(currentLogFile) == false){
				rollOver();
			}else{
				addHandler();
			}
		}else{
			addHandler();
		}
	}
	
	public Log(String _logPath, String _logName) throws OntoException{
		logger = Logger.getLogger(_logName);
		setLogLevel(logger);
		logger.setUseParentHandlers(false);
		logPath = _logPath;
		File logDir = new File(logPath);
		if(!logDir.isDirectory()){
			logDir.mkdirs();
		}
		
		File currentLogFile = getLogFile(_logPath);
		if(currentLogFile != null){
			if(changeFile(currentLogFile) == false){
				rollOver();
			}else{
				addHandler();
			}
		}else{
			addHandler();
		}
	}
	
	/**
	 * Unknown or missing level names, and any failure reading the properties, leave the level at
	 * ALL.
	 */
	private void setLogLevel(Logger logger){
		Level newLevel = Level.ALL;
		try{
			String systemLevel = PropManager.getInstance().getSystemProp().getLogSystemLevel();
			if(systemLevel != null){
				if(systemLevel.equalsIgnoreCase("INFO")){
					newLevel = Level.INFO;
				}else if(systemLevel.equalsIgnoreCase("WARN")){
					newLevel = Level.WARNING;
				}else if(systemLevel.equalsIgnoreCase("ERROR")){ 
					newLevel = Level.SEVERE;
				}else if(systemLevel.equalsIgnoreCase("FATAL")){
					newLevel = Level.FINE;
				}
			}
		}catch(Exception e){}
		logger.setLevel(newLevel);
	}
	
	/**
	 * Returns true when the file was last modified on today's date, comparing year, month and day
	 * in the default time zone.
	 */
	private boolean changeFile(File srcFile){
		Calendar last = Calendar.getInstance();
		last.setTime(new Date(srcFile.lastModified()));
		Calendar current = Calendar.getInstance();
		if(current.get(Calendar.YEAR) == last.get(Calendar.YEAR) 
			&& current.get(Calendar.DAY_OF_MONTH) == last.get(Calendar.DAY_OF_MONTH)
			&& current.get(Calendar.MONTH) == last.get(Calendar.MONTH)){
			return true;
		}else{
			return false;
		}
	}
	
	private void addHandler() throws OntoException{
		try{
			FileHandler fileHandler = new FileHandler(getFileName(), true);
			fileHandler.setFormatter(new LogFormatter());
			logger.addHandler(fileHandler);
		}catch(Exception e){
			throw new OntoException(e);
		}
	}
	
	private String getFileName(){
		return new StringBuilder(String.valueOf(logPath))
			.append(getName())
			.append(Log_Extenstion_Pattern)
			.toString();
	}
	
	/**
	 * Flushing before closing writes out buffered records, and detaching each handler releases the
	 * file so rollOver can rename it.
	 */
	public void removeHandler() {
		Handler[] handler = logger.getHandlers();
		for(int index = 0 ; index < handler.length ; index++){
			handler[index].flush();
			handler[index].close();
			logger.removeHandler(handler[index]);
		}
	}
	
	/**
	 * For example, at 15:20 this yields 00:00:00 of the following day.
	 */
	private Date midnight(){
		Calendar cal = Calendar.getInstance(); 
		cal.add(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0); 
		cal.set(Calendar.MINUTE, 0); 
		cal.set(Calendar.SECOND, 0);
		return cal.getTime();
	}
	/**
	 * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms, one day.
	 */
	private final long schedulePeriod = 24*60*60*1000;
	
	public void exchangeLogSchedule()  {
		exchangeLogSchedule(midnight(),schedulePeriod);
	}
	
	/**
	 * Each call starts its own timer thread, so calling it twice triggers two rollovers per
	 * period.
	 */
	public void exchangeLogSchedule(Date startDate, long period) {
		Timer timer = new Timer("ServerManagerLogTimer");
		timer.scheduleAtFixedRate(new LogFileTimer(), startDate, period);
	}
	
	public String getName(){
		return logger.getName();
	}
	
	/**
	 * Synchronized so two rollovers on the same Log cannot interleave handler removal, renaming
	 * and re-adding.
	 */
	private synchronized void rollOver() throws OntoException{
		removeHandler();
		File currentUseLogFile = getLogFile();
		File path = new File(logPath);
		if(!path.isDirectory()){
			path.mkdirs();
		}
		String bakFileName = "";
		if(currentUseLogFile != null){
			// Counting must happen before the rename, because LogFileFilter reads the current
			// file's modification time to build the backup name; with two backups for that date
			// present, cnt is 2 and the file becomes <name>.log_<date>_2.
			int cnt = getSameFileCount();
			if(cnt != 0) bakFileName = bakFileName + cnt;
			
			File targetNewLogFile = new File(logPath, getLogBackupName()+"_"+cnt);
			currentUseLogFile.renameTo(targetNewLogFile);
		}
		addHandler();
	}
	
	private String getLogBackupName(){
		return new StringBuilder(getName())
			.append(Log_Extenstion_Pattern)
			.append("_")
			.append(DateUtil.getLongDate(getLogFile().lastModified()))
			.toString();
	}
	
	/**
	 * Counts files whose names contain the backup name for the current file's date and the logger
	 * name; logPath must be an existing directory, as File.list returns null otherwise, and the
	 * current log file must exist.
	 */
	public int getSameFileCount(){
		File path = new File(logPath);
		String[] listFileName = path.list(new LogFileFilter());

		int cnt = 0;
		for(int index=0; index<listFileName.length; index++){
			if(listFileName[index].indexOf(getName()) != -1){
				cnt++;
			}
		}
		return cnt;
	}
		
	private File getLogFile(String _path){
		File path = new File(_path, getName()+Log_Extenstion_Pattern);
		if(path.isFile()){
			return path;
		}else{
			return null;
		}
	}
	
	public File getLogFile(){
		return getLogFile(logPath);
	}
	
	private class LogFileTimer extends TimerTask{
		@Override
		public void run(){
			try{
				rollOver();
			}catch(OntoException e){
				e.printStackTrace();
			}
		}
	}
	private class LogFileFilter implements FilenameFilter{
		public LogFileFilter(){}
		public boolean accept(File dir, String name){
			if(name.indexOf(getLogBackupName()) != -1){
				return true;
			}else{
				return false;
			}
		}
	}
	/**
	 * Each logging method writes to this logger, then to the system logger if FileLogFactory has
	 * one; any exception is swallowed so logging never fails the caller.
	 */
	public void info(String msg){
		try{
			logger.log(Level.INFO, msg);
			if(FileLogFactory.getInstance().getSystemLogger() != null){
				FileLogFactory.getInstance().getSystemLogger().info(msg);
			}
		}catch(Exception e){}
	}
	public void waring(String msg){
		try{
			logger.log(Level.WARNING, msg);
			if(FileLogFactory.getInstance().getSystemLogger() != null){
				FileLogFactory.getInstance().getSystemLogger().warn(msg);
			}
		}catch(Exception e){}
	}
	public void severe(String msg){
		try{
			logger.log(Level.SEVERE, msg);
			if(FileLogFactory.getInstance().getSystemLogger() != null){
				FileLogFactory.getInstance().getSystemLogger().error(msg);
			}
		}catch(Exception e){}
	}
	public void log(Throwable thrown){
		try{
			logger.log(Level.SEVERE, thrown.getMessage(), thrown);
			if(FileLogFactory.getInstance().getSystemLogger() != null){
				FileLogFactory.getInstance().getSystemLogger().error(thrown);
			}
		}catch(Exception e){}
	}
	
	public void setLevel(Level newLevel){
		logger.setLevel(newLevel);
	}
}
