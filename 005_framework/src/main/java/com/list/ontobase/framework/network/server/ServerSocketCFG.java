/*
 * Holds the address and backlog for one listening socket and opens that socket. The no-arg
 * constructor takes the IP and manager port from system properties; the other constructor requires
 * a non-null address. createServerSocket opens a channel, makes it non-blocking and binds it with
 * the backlog. It returns the socket whose channel NetworkServer registers with its selector.
 */
package com.list.ontobase.framework.network.server;

import com.list.ontobase.framework.service.manager.log.LogManager;
import com.list.ontobase.framework.setting.PropManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.nio.channels.ServerSocketChannel;

/**
 * <b>Channel 관리 설정 정보 구성</b>
 */
public class ServerSocketCFG {
	/**
	 * Zero is passed to ServerSocket.bind, where a backlog of zero or less means the
	 * implementation default.
	 */
	private int backlog = 0;
    private SocketAddress address;
    
    public ServerSocketCFG() {
    	String ipAddress = PropManager.getInstance().getSystemProp().getIp();
    	int managerPort = PropManager.getInstance().getSystemProp().getManagerPort();
    	address = new InetSocketAddress(ipAddress, managerPort);
		LogManager.getLogInstance("consoleManager").info("Binding IP Address => " + ipAddress);
    }
    
    public ServerSocketCFG(SocketAddress socketAddress) {
        if(socketAddress == null) {
            throw new IllegalArgumentException();
        }
        address = socketAddress;
    }
    
    /**
	 * @return the backlog
	 */
	public int getBacklog() {
		return backlog;
	}

	/**
	 * @param backlog the backlog to set
	 */
	public void setBacklog(int backlog) {
		this.backlog = backlog;
	}

	/**
	 * @return the address
	 */
	public SocketAddress getAddress() {
		return address;
	}

	/**
	 * @param address the address to set
	 */
	public void setAddress(SocketAddress address) {
		this.address = address;
	}

    public String getIp(){
    	// Assumes the address is an InetSocketAddress; any other SocketAddress type throws
    	// ClassCastException in getIp and getPort.
    	return ((InetSocketAddress)address).getHostName();
    }
    
    public int getPort(){
    	return ((InetSocketAddress)address).getPort();
    }
    
    public ServerSocket createServerSocket() throws IOException{
    	ServerSocketChannel serverSocketChannel = ServerSocketChannel.open();
        // The channel must be non-blocking before it can be registered with a selector;
        // registration rejects blocking channels.
        serverSocketChannel.configureBlocking(false);
        ServerSocket serverSocket = serverSocketChannel.socket();
        serverSocket.bind(address, backlog);
        
        return serverSocket;
    }
}
