/*
 * Wraps the shared ClientWorkerPool for an ip and port in a new Connector.
 */
package com.list.ontobase.msg.network.result;

import com.list.ontobase.msg.network.ClientWorkerPool;

import java.io.IOException;

public class CreateChannel {
	
	
	public static Connection getConnection(String ip, int port) throws IOException {
		return new Connector(ClientWorkerPool.getInstance(ip, port));
	}
	
}
