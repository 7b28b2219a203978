/*
 * Integer status codes shared by messages: 1 for success, negative values for errors, and two
 * further positive values.
 */
package com.list.ontobase.msg.message;

public class MessageCode {
	public static final int SUCCESS = 1;
	public static final int DUPLICATED_ALIAS_ERROR = -100;
	public static final int DUPLICATED_MAIN_ALIAS_ERROR = -110;
	
	public static final int CONNECTION_ERROR = -10;
	public static final int ERROR = -1;
	
	public static final int HAS_NEXT = 483;
	public static final int NEXT = 987;
}
