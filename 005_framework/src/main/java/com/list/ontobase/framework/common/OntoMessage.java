/*
 * Base for message frames that carry an optional MessageBody over a SocketChannel, while
 * subclasses supply the MessageExecution through getRunnable. serialize and deserialize share one
 * layout: an int presence flag comes first, and the body follows only when that flag is 1.
 */
package com.list.ontobase.framework.common;

import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public abstract class OntoMessage extends AbsDataFrame {

	protected MessageBody body;

	protected OntoMessage() {
	}

	public OntoMessage(MessageBody body) {
		this.body = body;
	}

	public abstract MessageExecution getRunnable();

	public void deserialize(SocketChannel channel) throws IOException {
		int hasBody = ChannelUtil.readInt(channel);
		// Any flag other than 1 reads nothing more and leaves the current body as it was.
		if (hasBody == 1) {
			body = (MessageBody) readChannel(channel);
		}
	}

	public void serialize(SocketChannel channel) throws IOException {
		// A null body writes flag 0, so the reader knows that no body bytes follow.
		if (body == null) {
			ChannelUtil.writeInt(channel, 0);
		} else {
			ChannelUtil.writeInt(channel, 1);
			body.writeChannel(channel);
		}
	}

	/**
	 * @return the body
	 */
	public MessageBody getBody() {
		return body;
	}

	/**
	 * @param body
	 *            the body to set
	 */
	public void setBody(MessageBody body) {
		this.body = body;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("[OntoMessage] ");
		buf.append(this.getClass().getName());
		return buf.toString();
	}

	public void finalize() throws Throwable {
		super.finalize();
		this.body = null;
	}
}
