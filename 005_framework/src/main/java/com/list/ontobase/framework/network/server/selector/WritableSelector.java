/*
 * Sends pending output for OP_WRITE keys, and the result of the attached handler's writeChannel
 * decides whether the worker cancels the key.
 */
package com.list.ontobase.framework.network.server.selector;

import com.list.ontobase.framework.network.server.channel.IChannelReadWriteHandler;
import com.list.ontobase.msg.common.OntoException;

import java.io.IOException;
import java.nio.channels.SelectionKey;

public class WritableSelector implements ISelector {

	public boolean processSelectionKeyI(SelectionKey selectionKey)
			throws OntoException {
		try {
			// A key that was not selected for writing stays registered, because returning false
			// means no cancel.
			if (!selectionKey.isWritable()) {
				return false;
			}
			return  ((IChannelReadWriteHandler)selectionKey.attachment()).writeChannel();
		} catch (IOException e) {
			throw new OntoException(e);
		}
	}


	public int validOpsI() {
		return SelectionKey.OP_WRITE;
	}

}
