/*
 * Pairs the start-service message class name with a target address and a message body for
 * AServerCommand.
 */
package com.list.ontobase.framework.service.manager.command.reflector;

import com.list.ontobase.framework.service.manager.command.frwk.AServerCommand;
import com.list.ontobase.msg.message.MessageBody;

public class StartServiceServer extends AServerCommand{
	private static String REFLECTOR = "com.list.ontobase.framework.service.manager.msg.StartServiceMessage";
	
	/**
	 * Private, so outside callers must go through the constructor that takes a MessageBody.
	 */
	private StartServiceServer(String ip, int port){
		super(REFLECTOR,null,ip, port);
	}
	
	public StartServiceServer(String ip, int port, MessageBody _body){
		super(REFLECTOR,_body,ip, port);
	}
}
