/*
 * Binds non-blocking listening sockets and hands them to two selector pools. The accept pool
 * serves one SelectSocketAcceptor per listening socket. The read pool serves handlers added
 * through registerRWHandler. Each acceptor and its channel are kept in a map guarded by
 * synchronized blocks. This lets stopServer close every listening channel, mark each acceptor
 * stopped, and then stop both pools. After stopServer the pool fields are null, so an instance is
 * not reused; NetworkManager builds a new one for each start.
 */
package com.list.ontobase.framework.network.server;

import com.list.ontobase.framework.network.server.channel.IChannelReadWriteHandler;
import com.list.ontobase.framework.network.server.channel.IChannelReadWriteHandlerFactory;
import com.list.ontobase.framework.network.server.selector.AcceptableSelector;
import com.list.ontobase.framework.network.server.selector.ReadableSelector;
import com.list.ontobase.framework.network.server.selector.SelectSocketAcceptor;
import com.list.ontobase.framework.network.server.selector.SelectorPool;
import com.list.ontobase.framework.service.log.file.FileLogFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <b>호스트 서버 등록 및 네트워크 서비스 관리</b>
 */
public class NetworkServer {
	private SelectorPool acceptSelector;
    private SelectorPool readSelector;
    
    /**
     * Both pool sizes default to the processor count; for example, 8 available processors give 8
     * for accepts and 8 for reads.
     */
    private static final int acceptThreadsCount = Runtime.getRuntime().availableProcessors();
    private static final int selectThreadsCount = Runtime.getRuntime().availableProcessors();
    
    private final Map<SelectSocketAcceptor, ServerSocketChannel> selectSocketAcceptorList = new ConcurrentHashMap();

	public NetworkServer() {
		this(acceptThreadsCount,selectThreadsCount);
	}

	/**
	 * 
	 * @param acceptThreadsCnt
	 * @param selectThreadsCnt
	 */
	public NetworkServer(int acceptThreadsCnt, int selectThreadsCnt) {
		try {
			acceptSelector = new SelectorPool(new AcceptableSelector(), acceptThreadsCnt);
			readSelector = new SelectorPool(new ReadableSelector(), selectThreadsCnt);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
     * 
     * @param factory
     * @param serverSocketCFG
     * @throws IOException
     */
    public SelectSocketAcceptor startServer(IChannelReadWriteHandlerFactory factory, ServerSocketCFG serverSocketCFG) throws IOException {
			return registerAcceptor(factory, serverSocketCFG);
    }
	
    /**
     * 
     * @param serverSocketCFG
     * @throws IOException
     */
    public SelectSocketAcceptor registerAcceptor(IChannelReadWriteHandlerFactory factory, ServerSocketCFG serverSocketCFG) throws IOException {
		// The socket is bound here, before anything is registered. A port already in use throws
		// IOException, and the map stays unchanged.
		ServerSocket serverSocket = serverSocketCFG.createServerSocket();		
        ServerSocketChannel serverSocketChannel = serverSocket.getChannel();
        SelectSocketAcceptor acceptor = new SelectSocketAcceptor(this,factory, serverSocketCFG.getAddress());
        acceptSelector.register(serverSocketChannel, acceptor);
        // The map is concurrent, but put shares this monitor with stopServer's iterate-and-remove.
        // Because of that, a stop never interleaves with a half-finished registration.
        synchronized (selectSocketAcceptorList) {
        	selectSocketAcceptorList.put(acceptor, serverSocketChannel);
		}
        return acceptor;
    }

    public void stopServer() {
    	synchronized (selectSocketAcceptorList) {
    		Iterator<Map.Entry<SelectSocketAcceptor, ServerSocketChannel>> iterator = selectSocketAcceptorList.entrySet().iterator();
        	while(iterator.hasNext()) {
        		Map.Entry<SelectSocketAcceptor, ServerSocketChannel> entry = iterator.next();
        		SelectSocketAcceptor acceptor = entry.getKey();
        		ServerSocketChannel serverSocketChannel = entry.getValue();
        		closeServerSocketChannel(serverSocketChannel);
        		acceptor.setStopped(true);
        		iterator.remove();
        	}
        	// The pools are stopped only after every listening channel is closed; the fields are
        	// then cleared.
        	acceptSelector.stop();
            readSelector.stop();
            acceptSelector = null;
            readSelector = null;
        }
    }
    
    /**
     * 
     * @param acceptor
     */
    public void removeAcceptor(SelectSocketAcceptor acceptor){
    	// A null acceptor is ignored. An acceptor already removed, for example by stopServer, gets
    	// no second close.
    	if (acceptor!=null) {
    		synchronized (selectSocketAcceptorList) {
    			ServerSocketChannel serverSocketChannel = selectSocketAcceptorList.remove(acceptor);
    			if (serverSocketChannel!=null) {
    				closeServerSocketChannel(serverSocketChannel);
    			}
    		}
		}
    }
    
    /**
     * 
     * @param serverSocketChannel
     */
    public void closeServerSocketChannel(ServerSocketChannel serverSocketChannel) {
    	try {
    		// Close failures are logged rather than thrown, so stopServer keeps closing the
    		// remaining channels.
    		synchronized (serverSocketChannel) {
    			serverSocketChannel.close();
			}
		} catch (IOException e) {
			FileLogFactory.getInstance().getSystemLogger().error(e);
		}
    }
    
    public void registerRWHandler(IChannelReadWriteHandler handler, SocketChannel socketChannel){
        try {
			// Only handlers whose valid ops include OP_READ join the read pool; any other handler
			// is not registered. A registration IOException is only printed.
			if( ( handler.validOps() & SelectionKey.OP_READ)!=0 ) {
				readSelector.register(socketChannel, handler);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
}
