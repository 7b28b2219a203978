/*
 * Pairs the store-synchronization-info message class name with a target address and a message body
 * for AServerCommand.
 */
package com.list.ontobase.framework.service.manager.command.reflector;

import com.list.ontobase.framework.service.manager.command.frwk.AServerCommand;
import com.list.ontobase.msg.message.MessageBody;

public class StoreSynchInfo extends AServerCommand {
	private static String REFLECTOR = "com.list.ontobase.framework.service.manager.msg.GetStoreSynchInfoMessage";
	
	/**
	 * Private, so outside callers must go through the constructor that takes a MessageBody.
	 */
	private StoreSynchInfo(String ip, int port){
		super(REFLECTOR,null, ip, port);
	}

	public StoreSynchInfo(String ip, int port, MessageBody _body){
		super(REFLECTOR,_body, ip, port);
	}
}
