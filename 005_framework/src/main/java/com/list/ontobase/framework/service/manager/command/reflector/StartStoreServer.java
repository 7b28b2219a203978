/*
 * Pairs the start-store message class name with a target address and a message body for
 * AServerCommand.
 */
package com.list.ontobase.framework.service.manager.command.reflector;

import com.list.ontobase.framework.service.manager.command.frwk.AServerCommand;
import com.list.ontobase.msg.message.MessageBody;

public class StartStoreServer extends AServerCommand{
	private static String REFLECTOR = "com.list.ontobase.framework.service.manager.msg.StartStoreMessage";
	
	/**
	 * Private, so outside callers must go through the constructor that takes a MessageBody.
	 */
	private StartStoreServer(String ip, int port){
		super(REFLECTOR,null,ip, port);
	}
	
	public StartStoreServer(String ip, int port, MessageBody _body){
		super(REFLECTOR,_body,ip, port);
	}
}
