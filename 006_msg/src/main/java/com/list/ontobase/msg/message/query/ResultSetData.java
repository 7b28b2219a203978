/*
 * Sends one SPARQL result across a socket, starting with an int tag for its kind: 0 for a null or
 * unset value, 1 for a result set as line text, 2 for a model as RDF/XML-ABBREV, 3 for a boolean.
 * deserialize reads the tag and rebuilds a SPARQLResultImpl of the same kind. serialize and
 * deserialize must use the same tags in the same order.
 */
package com.list.ontobase.msg.message.query;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.sparql.resultset.SPARQLResult;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.util.ChannelInputStream;
import com.list.ontobase.msg.util.ChannelOutputStream;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.SocketChannel;

public class ResultSetData extends AbsDataFrame {
	private SPARQLResult value = null;

	public ResultSetData() { }
	public ResultSetData(SPARQLResultImpl value) {
		this.value = value;
	}
	
	private void serializeResultSet(SocketChannel channel) throws IOException {
		BufferedWriter writer = null;
		try {
			// Both this writer and the reader in deserializeResultSet use the platform default
			// charset, so the two peers must share it.
			writer = new BufferedWriter(new OutputStreamWriter(new ChannelOutputStream(channel)));
			
			ResultSetSerializer serializer = new ResultSetSerializer();
			serializer.write(writer, value.getResultSet());
		} finally {
			// Closing flushes the buffered text and ends the stream. The reader on the other side
			// stops only at end of stream.
			if(writer != null) writer.close();
		}
	}
	
	private void serializeModel(SocketChannel channel) throws IOException {
		ChannelOutputStream out = null;
		try {
			out = new ChannelOutputStream(channel);
			value.getModel().write(out, "RDF/XML-ABBREV");
		} finally {
			if(out != null) out.close();
		}
	}
	
	private void serializeBoolean(SocketChannel channel) throws IOException {
		ChannelUtil.writeBoolean(channel, value.getBooleanResult());
	}
	
	private void deserializeResultSet(SocketChannel channel) throws IOException {
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new InputStreamReader(new ChannelInputStream(channel)));
			
			ResultSetDeserializer deserializer = new ResultSetDeserializer();
			// ResultSetDeserializer reads lines until readLine returns null, so it takes every
			// line up to the end of this stream as rows.
			ResultSet rs = deserializer.read(reader);
			
			value = new SPARQLResultImpl(rs);
			
		} finally {
			if(reader != null) reader.close();
		}
	}
	
	private void deserializeModel(SocketChannel channel) throws IOException {
		ChannelInputStream in = null;
		try {
			in = new ChannelInputStream(channel);
			
			Model model = ModelFactory.createDefaultModel();
			model.read(in, null, "RDF/XML-ABBREV");
			value = new SPARQLResultImpl(model);
			
		} finally {
			if(in != null) in.close();
		}
	}
	
	private void deserializeBoolean(SocketChannel channel) throws IOException {
		value = new SPARQLResultImpl(ChannelUtil.readBoolean(channel));
	}

	@Override
	public void serialize(SocketChannel channel) throws IOException {
		// No payload follows tag 0, so the receiver stops reading after the int.
		if(value == null || !value.isHasBeenSet()) {
			ChannelUtil.writeInt(channel, 0);
			return;
		}
		
		// Checks run in this order, and each writes its tag immediately before its payload.
		if(value.isResultSet()) {
			ChannelUtil.writeInt(channel, 1);
			this.serializeResultSet(channel);
		} else if(value.isModel()) {
			ChannelUtil.writeInt(channel, 2);
			this.serializeModel(channel);
		} else if(value.isBoolean()) {
			ChannelUtil.writeInt(channel, 3);
			this.serializeBoolean(channel);
		}
	}

	@Override
	public void deserialize(SocketChannel channel) throws IOException {
		int type = ChannelUtil.readInt(channel);
		
		if(type == 0) {
			// Tag 0 gives an empty result rather than null, so getValue is not null after
			// receiving it.
			value = new SPARQLResultImpl();
			return;
		} 
		
		if(type == 1) {
			deserializeResultSet(channel);
		} else if(type == 2) {
			deserializeModel(channel);
		} else if(type == 3) {
			deserializeBoolean(channel);
		}
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ResultSetData();
	}

	/**
	 * Null until a constructor argument or a deserialize call sets it.
	 */
	public SPARQLResult getValue() {
		return value;
	}
}
