package com.list.ontobase.framework.network.server.channel;

import java.io.IOException;

/**
 * 채널 읽기, 쓰기 처리기
 *
 *
 */
public interface IChannelReadWriteHandler
{

	/**
	 * 데이타를 읽고, QUERY, 결과를 SOCKET 으로 보낸다
	 * 채널에 write 할 데이타가 있으면 true를 리턴한다.
	 * @throws IOException
	 * @return boolean
	 */
	public boolean readWriteChannel() throws IOException;

	/**
	 * 채널에 못보낸 데이타 write 한다.
	 * @return boolean
	 * @throws IOException;
	 */
	public boolean writeChannel() throws IOException;
	/**
	 * Interest set this handler expects on its channel.
	 */
	public int validOps();
}
