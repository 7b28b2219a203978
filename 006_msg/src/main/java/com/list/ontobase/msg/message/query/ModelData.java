/*
 * Carries a Jena Model across a socket as RDF/XML-ABBREV text, written and read through stream
 * wrappers around the channel. The output stream is closed right after writing.
 */
package com.list.ontobase.msg.message.query;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.util.ChannelInputStream;
import com.list.ontobase.msg.util.ChannelOutputStream;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * 전송객체를 Jena의 Model클래스로 수행한다.
 * 
 *
 */
public class ModelData extends AbsDataFrame {
	private Model value = null;
	
	public ModelData() { }
	public ModelData(Model value) {
		this.value = value;
	}
	
	@Override
	public void serialize(SocketChannel channel) throws IOException {
		ChannelOutputStream out = null;
		try {
			out = new ChannelOutputStream(channel);
			value.write(out, "RDF/XML-ABBREV");
		} finally {
			if(out != null) out.close();
		}
	}
	
	@Override
	public void deserialize(SocketChannel channel) throws IOException {
		ChannelInputStream in = null;
		try {
			in = new ChannelInputStream(channel);
			
			// Each deserialize parses into a fresh default model, replacing any earlier value.
			value = ModelFactory.createDefaultModel();
			value.read(in, null, "RDF/XML-ABBREV");
		} finally {
			if(in != null) in.close();
		}
	}
	
	public Model getValue() { return this.value; }
	@Override
	public AbsDataFrame getInstance() { return new ModelData(); }
}
