package com.list.ontobase.framework.network.server.selector;

import com.list.ontobase.framework.network.server.channel.IChannelReadWriteHandler;
import com.list.ontobase.msg.common.OntoException;

import java.io.IOException;
import java.nio.channels.SelectionKey;

/**
 * Read/Write 셀렉터 루프이다.
 * 이 루프는 selectable key attachment에 연결된 채널을 읽고 write한다.
 *
 */
@Deprecated
public class RWSelector implements ISelector {

	public boolean processSelectionKeyI(SelectionKey selectionKey)
			throws OntoException {
		IChannelReadWriteHandler rwHandler =
			(IChannelReadWriteHandler)selectionKey.attachment();
		try {
			// 읽은 후 보낼 데이타가 있으면 쓰기 대기로 바꾼다.
			if (selectionKey.isValid() && selectionKey.isReadable()) {
				System.out.println("read handler");
				// A true result switches the interest to OP_WRITE only, so reads pause until the
				// write finishes.
				if (rwHandler.readWriteChannel() == true) {
					selectionKey.interestOps(SelectionKey.OP_WRITE);
				}
			}
			// 쓰기가 끝나면 다시 읽기 대기로 바꾼다.
			if (selectionKey.isValid() && selectionKey.isWritable()) {
				System.out.println("write handler");
				// Once the write completes, only OP_READ is watched again.
				if (rwHandler.writeChannel() == true) {
					selectionKey.interestOps(SelectionKey.OP_READ);
				}
			}

		} catch (IOException e) {
			// Wrapping in OntoException makes the worker close the socket and cancel the key.
			throw new OntoException(e);
		}
		// 여기서 중지하면 안돼
		return false;
	}

	public int validOpsI() {
		return SelectionKey.OP_READ | SelectionKey.OP_WRITE;
	}

}
