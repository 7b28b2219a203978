/*
 * Signals an invalid request body; handlers return its message as the response.
 */
package com.list.ontobase.framework.msg.net;

public class IllegalBodyException extends Exception{

	private static final long serialVersionUID = 4480770174601791781L;

	public IllegalBodyException(String msg){
		super( msg );
	}
}
