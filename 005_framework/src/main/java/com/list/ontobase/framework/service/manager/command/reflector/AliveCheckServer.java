/*
 * Binds the alive-check message class name to a target address and passes both, with an optional
 * body, to AServerCommand.
 */
package com.list.ontobase.framework.service.manager.command.reflector;

import com.list.ontobase.framework.service.manager.command.frwk.AServerCommand;
import com.list.ontobase.msg.message.MessageBody;

public class AliveCheckServer extends AServerCommand {
	private static String REFLECTOR = "com.list.ontobase.framework.service.manager.msg.AliveServerCheckMessage";
	
	/**
	 * Used for checks without a payload; the body passed on is null.
	 */
	public AliveCheckServer(String ip, int port){
		super(REFLECTOR,null, ip, port);
	}

	public AliveCheckServer(String ip, int port, MessageBody _body){
		super(REFLECTOR,_body, ip, port);
	}
}
