/*
 * Pairs the store-synchronize-execute message class name with a target address and a message body
 * for AServerCommand; the class is marked deprecated.
 */
package com.list.ontobase.framework.service.manager.command.reflector;

import com.list.ontobase.framework.service.manager.command.frwk.AServerCommand;
import com.list.ontobase.msg.message.MessageBody;

@Deprecated
public class StoreSynchronizeExecute extends AServerCommand{
	private static String REFLECTOR = "com.list.ontobase.framework.service.manager.msg.StoreSynchronizeExecuteMessage";
	
	/**
	 * Private, so outside callers must go through the constructor that takes a MessageBody.
	 */
	private StoreSynchronizeExecute(String ip, int port){
		super(REFLECTOR,null, ip, port);
	}
	
	public StoreSynchronizeExecute(String ip, int port, MessageBody _body){
		super(REFLECTOR,_body, ip, port);
	}
}
