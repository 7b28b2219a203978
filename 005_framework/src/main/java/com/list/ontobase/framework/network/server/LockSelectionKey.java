/*
 * Holds two process-wide static maps: one from selection key to socket channel, and one from
 * channel to channel. Instances carry no state, so the public constructor does nothing.
 */
package com.list.ontobase.framework.network.server;

import com.list.ontobase.common.util.ValueBlockingMap;

import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * 
 *           동시성 제어를 위한 공유변수(Lock object)
 * 
 */
public class LockSelectionKey {
	// 공유변수
	public static ValueBlockingMap<SelectionKey, SocketChannel> LockSelection = new ValueBlockingMap<SelectionKey, SocketChannel>();

	// 공유변수
	public static ValueBlockingMap<SocketChannel, SocketChannel> LockChannel = new ValueBlockingMap<SocketChannel, SocketChannel>();

	public LockSelectionKey() {
		super();
	}
}
