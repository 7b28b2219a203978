/*
 * Adds shortcuts for replying with only a numeric code; send() uses the public responseCode field,
 * which starts at -1 until a caller changes it.
 */
package com.list.ontobase.framework.msg;

import com.list.ontobase.msg.message.ResponseMsg;

public abstract class MgrMessage extends NetMessage {

	public int responseCode = -1;

	public void send(int code) {
		send(new ResponseMsg(code));
	}

	public void send() {
		send(responseCode);
	}
}
