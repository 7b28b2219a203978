package com.list.ontobase.msg.message.query;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.TripleIterator;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.network.result.ITripleResultSet;
import com.list.ontobase.msg.network.result.TripleResultSet;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 하나의 데이타셋을 2개의 STAGE로 나누어 전송하고 있다. 첫번째는 prefix 맵을 전송한다.
 * 두번째는 DataSet 전송 STREAM을 이용해서 주어진 fetch 단위로 데이타를 전송한다.
 * 
 *
 */
public class ExportData extends AbsDataFrame {
	/**
	 * Sender side holds fetchSize and the iterators; receiver side holds the channel, with
	 * fetchSize and rs rebuilt on every read().
	 */
	private TripleIterator[] tripleIterators 	= null;
	private Map prefixMap						= null;
	
	TripleResultSet rs					= null;
	int fetchSize							= 0;
	private SocketChannel channel 		= null;
	
	public ExportData() { }
	public ExportData(SocketChannel _socketChannel) { channel = _socketChannel;	}

	public ExportData(int _fetchSize, TripleIterator[] _tl) {
		fetchSize = _fetchSize;
		tripleIterators = _tl;
	}
	public ExportData(int _fetchSize, TripleIterator[] _tl, Map map) {
		fetchSize = _fetchSize;
		tripleIterators = _tl;
		prefixMap = map;
	}
	
	/**
	 * The prefix block always comes first; deserialize reads only that block and leaves the triple
	 * stream on the channel for getTripleResultSet.
	 */
	@Override
	public void serialize(SocketChannel channel) throws IOException {
		this.writePrefix(channel);
		this.write(channel);
	}

	/**
	 * Wire form is a boolean flag, then, if the map is non-null, a count and that many name/URI
	 * string pairs. An empty map still sends true and a count of 0.
	 */
	private void writePrefix(SocketChannel channel) throws IOException {
		if(prefixMap != null) {
			ChannelUtil.writeBoolean(channel, true);
			ChannelUtil.writeInt(channel, prefixMap.size());
			
			Iterator iter = prefixMap.keySet().iterator();
			while(iter.hasNext()) {
				String prefixName = (String)iter.next();
				String uri = (String)prefixMap.get(prefixName);
				ChannelUtil.writeString(channel, prefixName);
				ChannelUtil.writeString(channel, uri);
			}
		} else {
			ChannelUtil.writeBoolean(channel, false);
		}
	}
	
	private void readPrefix(SocketChannel channel) throws IOException {
		boolean existPrefix = ChannelUtil.readBoolean(channel);
		if(existPrefix) {
			int size = ChannelUtil.readInt(channel);
			prefixMap = new HashMap(size);
			
			for(int idx = 0; idx < size; idx++) {
				String prefixName = ChannelUtil.readString(channel);
				String uri = ChannelUtil.readString(channel);
				prefixMap.put(prefixName, uri);
			}
		}
	}
	/**
	 * With no iterators nothing follows the prefix block, not even the END status.
	 */
	private void write(SocketChannel channel) throws IOException {		
		if(tripleIterators == null) {
			return;
		}
		ChannelUtil.writeInt(channel, fetchSize);
		
		int rsCnt = 0;
		sending:
		for(int tiIdx = 0; tiIdx < tripleIterators.length; tiIdx++) {
			TripleIterator tIterator = tripleIterators[tiIdx];
			while(tIterator.hasNext()) {
				// Each record is the running index, then a status: 2 (OK) is followed by three
				// nodes, 1 (WAIT) comes after fetchSize triples, and 3 (END) closes the stream.
				// With fetchSize 2 and three triples the statuses are 0 OK, 1 OK, 2 WAIT, then 0
				// OK, then 1 END.
				ChannelUtil.writeInt(channel, rsCnt);
				if(rsCnt < fetchSize) {// 전송가능
					ChannelUtil.writeInt(channel, 2);	// OK
					
					Triple t = (Triple)tIterator.next();
					writeNode(channel, t.getSubject());
					writeNode(channel, t.getPredicate());
					writeNode(channel, t.getObject());
					rsCnt++;
				} else {// 전송을 잠깐 멈춘다.][서버로 재전송여부를 요청한다.
					// After a full batch the sender blocks for the peer's boolean, then resends
					// fetchSize, because the receiver's next read() starts by reading it. A false
					// reply stops sending from all the remaining iterators.
					channel.blockingLock();
					ChannelUtil.writeInt(channel, 1);	// WAIT
					boolean next = ChannelUtil.readBoolean(channel);
					ChannelUtil.writeInt(channel, fetchSize);	// fetch size reseting
					
					rsCnt = 0;					
					if(!next) {// 전송을 중단시킨다.
						break sending;
					}
				}
			}/// end tIterator.hasNext()
		}/// end for tiIdx < tripleIterators.length
		ChannelUtil.writeInt(channel, rsCnt);
		ChannelUtil.writeInt(channel, 3);	// END
	}
	
	/**
	 * Tag chars are 0 for null, 1 for a URI, 2 for a blank label, 3 for a raw literal and 4 for a
	 * literal that SpecialCharacter encoded. Only the literal's lexical form is sent, with no
	 * language or datatype.
	 */
	private void writeNode(SocketChannel channel, Node node) throws IOException {
		if(node == null) {
			ChannelUtil.writeString(channel, "0");
		} else if(node.isURI()) {
			ChannelUtil.writeString(channel, "1"+node.getURI());
		} else if(node.isBlank()) {
			ChannelUtil.writeString(channel, "2"+node.getBlankNodeLabel());
		} else if(node.isLiteral()) {
			String lit = node.getLiteralLexicalForm();
			String ret = SpecialCharacter.encoding(lit);
			if(ret == null) {
				ChannelUtil.writeString(channel, "3"+node.getLiteralLexicalForm());
			} else {
				ChannelUtil.writeString(channel, "4"+ret);
			}
		}
	}
	
	/**
	 * Every string carries at least its one-character tag; tag 0 and unknown tags give a null
	 * node.
	 */
	private Node readNode(SocketChannel channel) throws IOException {
		String line = ChannelUtil.readString(channel);
		Node node = null;
		
		String str 	= line.substring(1);
		char type = line.charAt(0);
		if(type == '0') {
		} else if(type == '1') {
			node = Node.createURI(str);
		} else if(type == '2') {
			node = Node.createAnon(AnonId.create(str));
		} else if(type == '3') {
			node = Node.createLiteral(str);
		} else if(type == '4') {
			String ret = SpecialCharacter.decoding(str);
			node = Node.createLiteral(ret);
		}
		return node;
	}
	
	/**
	 * 한 fetch 단위의 데이타를 읽어 결과셋으로 반환한다.
	 * @return
	 * @throws IOException
	 */
	public synchronized ITripleResultSet getTripleResultSet() throws IOException {
		// Each call replaces rs, so a caller must take the triples before calling again.
		read();
		return rs;
	}
	
	/**
	 * 최대 fetch 단위만큼의 Triple을 읽어 결과셋에 추가한다.
	 * @throws IOException 
	 */
	private synchronized void read() throws IOException {
		// rsCnt is taken from the sender's index rather than counted here, so the loop ends on
		// WAIT, on END, or when the index reaches fetchSize.
		int rsCnt = 0;
		int fetch_status = 3;	// 일단 END로 셋팅
		
		rs = new TripleResultSet();

		fetchSize=ChannelUtil.readInt(channel);// Fetch Size

		try {
			while(rsCnt < fetchSize) {
				rsCnt = ChannelUtil.readInt(channel);// 해당 타겟 인덱스
				fetch_status = ChannelUtil.readInt(channel);// 서버로부터 전송가능 상태인지 정확히는 1(WAIT),2(OK),3(END)
				
				if(fetch_status == 1) {
					return;
				} else if(fetch_status == 3) {
					// END is the last thing the sender writes, so the channel is closed here.
					channel.close();
					return;
				} else if(fetch_status == 2) {
					Node s = readNode(channel);
					Node p = readNode(channel);
					Node o = readNode(channel);
					
					rs.addTriple(Triple.create(s, p, o));
				}
			}
		} catch(Exception e) {
			// Any failure closes the channel and is reported to the caller as an IOException.
			e.printStackTrace();
			channel.close();
			if(e instanceof IOException) {
				throw (IOException)e;
			}
			IOException ioe = new IOException(e.toString());
			ioe.initCause(e);
			throw ioe;
		}
	}
	
	@Override
	public void deserialize(SocketChannel channel) throws IOException {
		this.channel = channel;
		this.readPrefix(channel);
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ExportData();
	}
	
	public Map getPrefixMap() {
		return this.prefixMap;
	}
}
