/*
 * Runs read processing for OP_READ keys, and the result of the attached handler's readWriteChannel
 * decides whether the worker cancels the key.
 */
package com.list.ontobase.framework.network.server.selector;

import com.list.ontobase.framework.network.server.channel.IChannelReadWriteHandler;
import com.list.ontobase.msg.common.OntoException;

import java.io.IOException;
import java.nio.channels.SelectionKey;

public class ReadableSelector implements ISelector {

	public boolean processSelectionKeyI(SelectionKey selectionKey)
			throws OntoException {
		try {
			if (!selectionKey.isReadable()) {
				return false;
			}
			return  ((IChannelReadWriteHandler)selectionKey.attachment()).readWriteChannel();
		} catch (IOException e) {
			// The worker answers this exception by closing the socket channel and cancelling its
			// key.
			throw new OntoException(e);
		}
	}


	public int validOpsI() {
		return SelectionKey.OP_READ;
	}

}
