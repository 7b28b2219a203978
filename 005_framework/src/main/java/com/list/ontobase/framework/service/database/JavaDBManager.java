/*
 * Eagerly created singleton that owns one JavaDB and exposes it as a component service; start,
 * stop and the running check all delegate to it.
 */
package com.list.ontobase.framework.service.database;

import com.list.ontobase.framework.common.OntoComponentService;
import com.list.ontobase.msg.common.OntoException;

public class JavaDBManager implements OntoComponentService{
	
	 private static JavaDBManager instance = new JavaDBManager();
	 
	 private JavaDB database = null;
	 
	 /**
	  * A failing JavaDB constructor is printed and leaves database null.
	  */
	 private JavaDBManager(){
		 try {
			database = new JavaDB();
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	 
	 public static JavaDBManager getInstance(){
		 return instance;
	 }
	 
	 public void startComponentService() throws OntoException{
		 database.startDB();
	 }
	 
	 public void stopComponentService() throws OntoException{
		 database.stopDB();
	 }
	 public boolean runningStatus(){
		 return database.runnigStatus();
	 }
}
