/*
 * After a pause of up to one second, the returned task writes response code 1 over the message's
 * channel, which NetMessage.send then closes.
 */
package com.list.ontobase.framework.msg;

import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;

public class AliveCheckMessage extends NetMessage {

	@Override
	public MessageExecution getRunnable() {

		return new MessageExecution() {
			public void runnable() {
				// wait needs the monitor of the object it is called on, and here this is the
				// anonymous task, not the message.
				synchronized (this) {
					try {
						this.wait(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				AliveCheckMessage.this.send(new ResponseMsg(1));
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new AliveCheckMessage();
	}
}
