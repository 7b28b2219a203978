/*
 * Builds a request body for one reflector name, writes it with MakePacket on the channel its
 * Connector holds, and reads the reply from that same channel. Setters store the service, store
 * and query first. The connector must already hold a connected channel, as createQueryMessage and
 * createMessage open one before returning this object.
 */
package com.list.ontobase.msg.network.result;

import com.hp.hpl.jena.sparql.resultset.SPARQLResult;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.MakePacket;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.primitive.ArrayData;
import com.list.ontobase.msg.message.primitive.StringData;

import java.io.IOException;

public class Message implements IMessage {
    /**
     * Sent as the first body slot of every request; 65535 unless setFetchSize changes it.
     */
    protected int fetchSize = 65535;
    /**
     * Written into slot 1 of query requests only; triple requests do not carry it.
     */
    protected long timeout = -1L;

    private String reflector = null;
    private RequestMsg msg = null;
    private MessageBody body = null;
	private Connector connector = null;
	
	private String serviceName;
	private String storeName;
	private String query;

	public Message(String _reflector, Connector _connector) {
		reflector = _reflector;
		connector = _connector;
	}
	 
	/**
	 * ResultSetFetch parses the reply on the same channel. Any failure, including the write,
	 * becomes an OntoException that carries only the original message text.
	 */
	public SPARQLResult executeQuery() throws OntoException {
        queryParameterSetting(serviceName, query);
        msg = new RequestMsg(reflector, body);
        try {
        	MakePacket.makePacket(connector.getConnectChannel(), msg);
			return new ResultSetFetch(connector.getConnectChannel()).getSparqlResult();
		} catch (Exception e) {
			throw new OntoException(e.getMessage());
		}
	}
	
	/**
	 * Fills four slots: fetch size, timeout, service name, and an ArrayData of StringData. A
	 * single query string therefore gives an array of length one.
	 */
	private void queryParameterSetting(String serviceName, String query) {
        body = new MessageBody(4);
        body.setInt(0, fetchSize);           // 에이지 사이즈
        body.setLong(1, timeout);			   // 타임아웃
        body.setString(2, serviceName);		   // 서비스 명

        String[] querys = new String[] { query };

        StringData[] data = new StringData[querys.length];
        for (int i = 0; i < querys.length; i++) {
            data[i] = new StringData(querys[i]);
        }

        body.set(3, new ArrayData(data));
	}

	/**
	 * Three slots, in the order fetch size, service name, store name. executeGetTriples(int) uses
	 * the same order and adds the data type in slot 3.
	 */
	private void targetSetting() {
        body = new MessageBody(3);

        body.setInt(0, fetchSize);           		// 에이지 사이즈
        body.setString(1, serviceName);                // 타켓 웨어하우스명
        body.setString(2, storeName); // 저장소 명
	}
	
    public void setFetchSize(int _size) {
    	fetchSize = _size;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    public long getTimeout() {
        return timeout;
    }
    
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
    
    public void setServiceName(String serviceName) {
    	this.serviceName = serviceName;
    }
    
    public void setQuery(String query) {
    	this.query = query;
    }

	public Connection getConnector() {
		return connector;
	}
	
	public ITripleResultSet executeGetTriples() throws IOException {
		targetSetting();
        msg = new RequestMsg(reflector, body);
    	MakePacket.makePacket(connector.getConnectChannel(), msg);
        return new TripleResultSet(connector.getConnectChannel());
	}

	protected void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	
	public ITripleResultSet executeGetTriples(int dataType) throws IOException {
		body = new MessageBody(4);

		body.setInt(0, fetchSize);           		// 에이지 사이즈
		body.setString(1, serviceName);                // 타켓 웨어하우스명
		body.setString(2, storeName); // 저장소 명
		body.setInt(3, dataType); // 데이터 타입
        
        msg = new RequestMsg(reflector, body);
    	MakePacket.makePacket(connector.getConnectChannel(), msg);
        return new TripleResultSet(connector.getConnectChannel());
	}

}
