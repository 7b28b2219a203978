/*
 * Caches one Log per key in a static map, creating it on first request and starting its daily
 * rollover timer, and lets callers change the level of, or close, every cached Log.
 */
package com.list.ontobase.framework.service.manager.log;

import com.list.ontobase.framework.setting.PropInitialize;
import com.list.ontobase.msg.common.OntoException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

public class LogManager{
	
	public static final String CONSOLE = "consoleManager";
	public static final String MONITORING = "monitoring";
	public static final String TEST = "test";

	private static Map<String, Log> logList = new HashMap<String, Log>();

	static {
		// Runs once at class initialization, before any Log here is constructed.
		PropInitialize.getInstance();
	}
	
	/**
	 * The cache is keyed by name only, so a later call with another root returns the Log already
	 * built for that key; if construction fails, null is returned and nothing is cached, so the
	 * next call retries.
	 */
	public static Log getLogInstance(String _root, String _key){
		Log log = logList.get(_key);

		if(log == null){
			try{
				log = new Log(_root, _key);
				log.exchangeLogSchedule();
				logList.put(_key, log);
			}catch(OntoException e){
				e.printStackTrace();
			}
		}
		return log;
	}
	
	/**
	 * Null or unrecognized names select ALL, and only Logs already cached are changed.
	 */
	public static void setLogLevel(String level){
		Level newLevel = Level.ALL;
		
		if(level != null){
			if("DEBUG".equalsIgnoreCase(level)){
				newLevel = Level.FINE;
			}else if("INFO".equalsIgnoreCase(level)){
				newLevel = Level.INFO;
			}else if("WARN".equalsIgnoreCase(level)){
				newLevel = Level.WARNING;
			}else if("ERROR".equalsIgnoreCase(level)){
				newLevel = Level.WARNING;
			}else if("FATAL".equalsIgnoreCase(level)){
				newLevel = Level.SEVERE;
			}
		}
		
		Iterator<String> iter = (new HashSet<String>(logList.keySet())).iterator();
		String key = null;
		
		while (iter.hasNext()) {
			key = iter.next();
			if (logList.containsKey(key)) {
				logList.get(key).setLevel(newLevel);
			}
		}
	}

	public static Log getLogInstance(String _key){
		Log log = logList.get(_key);

		if(log == null){
			try{
				log = new Log(_key);
				log.exchangeLogSchedule();
				logList.put(_key, log);
			}catch(OntoException e){
				e.printStackTrace();
			}
		}
		return log;
	}
	
	public static void stopComponentService(){
		Iterator<String> iter = (new HashSet<String>(logList.keySet())).iterator();
		String key = null;
		
		while (iter.hasNext()) {
			key = iter.next();
			if (logList.containsKey(key)) {
				logList.remove(key).removeHandler();
			}
		}
	}
	
	/**
	 * The key must be cached, since remove returns null for an unknown key.
	 */
	public static void stopComponentService(String _key){
		logList.remove(_key).removeHandler();
	}

}
