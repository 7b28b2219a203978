/*
 * Checked exception that can carry a class name and a module name besides its message. It also
 * renders a stack trace as text, taken from a chosen source throwable.
 */
package com.list.ontobase.msg.common;

public class OntoException extends Exception {
	
	private static final long serialVersionUID = -1278476178469317466L;
	private String className;
	/**
	 * Starts as this exception itself; constructors that take a cause replace it, so
	 * getPrintStackTrace then reports the cause's trace instead of this one's.
	 */
	private Throwable src = this;
	
	private String moduleName;
	
	public OntoException(String message) {
		super(message);
	}
	
	public OntoException(String className, String moduleName, String message) {
		super(message);
		
		this.className = className;
		this.moduleName = moduleName;
	}
	
	public OntoException(Class _class, String moduleName, String message) {
		super(message);
		
		className = _class.getName();
		this.moduleName = moduleName;
	}
	
	public OntoException(String className, String moduleName, String message, Throwable exceptionObj) {
		super(message, exceptionObj);
		this.className = className;
		this.moduleName = moduleName;
		this.src = exceptionObj;
	}
	
	
	public OntoException(Throwable t){
		super(t);
		
		this.src = t;
	}
	
	public OntoException(String message, Throwable t){
		super(message, t);
		
		this.src = t;
	}
	
	public String getClassName(){
		return className;
	}
	
	public String getModuleName(){
		return this.moduleName;
	}
	
	
	/**
	 * Builds the text from src: first its toString, then one tab-indented "at" line per stack
	 * frame, each line ended by a newline followed by a carriage return.
	 */
	public String getPrintStackTrace(){
		StringBuffer sb = new StringBuffer();
		
		StackTraceElement[] stackTrace = src.getStackTrace();
		
		sb.append(src);
		sb.append("\n\r");
		
		for(int index = 0; index < stackTrace.length; index++){
			sb.append("\tat ");
			sb.append(stackTrace[index]);
			sb.append("\n\r");
		}
		
		return sb.toString();
	}
}
