/*
 * Passes each selected accept key to the SelectSocketAcceptor attached to it, which accepts the
 * connection and hands the new handler to the server.
 */
package com.list.ontobase.framework.network.server.selector;

import com.list.ontobase.msg.common.OntoException;

import java.nio.channels.SelectionKey;

public class AcceptableSelector implements ISelector {

	public int validOpsI() {

		return SelectionKey.OP_ACCEPT;
	}

	public boolean processSelectionKeyI(SelectionKey selectionKey) throws OntoException  {

		return ((SelectSocketAcceptor)(selectionKey.attachment())).readyToAccept(selectionKey);
	}

}
