/*
 * Writes and reads a SPARQL result on a socket channel as an int type code followed by a payload.
 * The payload's form depends on the code. serialize picks the code from what the wrapped
 * SPARQLResultImpl holds. deserialize reads the code and rebuilds the value, which getValue then
 * returns. Both ends must use the same codes 0 to 3, because the reader dispatches on the code
 * alone.
 */
package com.list.ontobase.msg.network.result;

import com.hp.hpl.jena.query.QueryCancelledException;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.sparql.resultset.SPARQLResult;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.query.SPARQLResultImpl;
import com.list.ontobase.msg.util.ChannelInputStream;
import com.list.ontobase.msg.util.ChannelOutputStream;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public class ResultSetDataFetch extends AbsDataFrame {

    private SPARQLResultImpl value;

    /**
     * Passed to ResultSetSerializerFetch; zero when the frame is built by the no-argument
     * constructor.
     */
    private int fetchSize = 0;

    public ResultSetDataFetch() {

    }
    
    public ResultSetDataFetch(int fetchSize, SPARQLResultImpl value) {
    	this.value = value;
    	this.fetchSize = fetchSize;
    }

	/**
	 * Any exception from the serializer is printed and not rethrown. serialize therefore returns
	 * normally after writing code 1 even if the rows were not all written.
	 */
	private void serializeResultSet(SocketChannel channel) throws IOException, QueryCancelledException {
		ResultSetSerializerFetch serializer = new ResultSetSerializerFetch(value, channel, fetchSize);
		try {
			serializer.serialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * The model travels as RDF/XML-ABBREV text through a stream over the channel, and the stream
     * is closed even when writing fails.
     */
    private void serializeModel(SocketChannel channel) throws IOException, QueryCancelledException {
        ChannelOutputStream out = null;
        try {
            out = new ChannelOutputStream(channel);
            value.getModel().write(out, "RDF/XML-ABBREV");
        } finally {
            if ( out != null ) {
                out.close();
            }
        }
    }

    private void serializeBoolean(SocketChannel channel) throws IOException, QueryCancelledException {
        ChannelUtil.writeBoolean(channel, value.getBooleanResult());
    }

    /**
     * The deserializer reads the rows from the channel, and its value field then becomes this
     * frame's result.
     */
    private void deserializeResultSet(SocketChannel channel) throws IOException, QueryCancelledException {
    	ResultSetDeserializerFetch deserializer = new ResultSetDeserializerFetch(channel);
    	deserializer.deserialize();
    	value = deserializer.value;
    }
     

    private void deserializeModel(SocketChannel channel) throws IOException {
        ChannelInputStream in = null;
        try {
            in = new ChannelInputStream(channel);
            Model model = ModelFactory.createDefaultModel();
            model.read(in, null, "RDF/XML-ABBREV");
            value = new SPARQLResultImpl(model);
        } finally {
            if ( in != null ) {
                in.close();
            }
        }
    }

    private void deserializeBoolean(SocketChannel channel) throws IOException, QueryCancelledException {
        value = new SPARQLResultImpl(ChannelUtil.readBoolean(channel));
    }

    @Override
    public void serialize(SocketChannel out) throws IOException {
        try {
            // Code 0 covers both a missing value and one whose isHasBeenSet is false, so the
            // reader rebuilds either as an empty SPARQLResultImpl.
            if ( value == null || ! value.isHasBeenSet()){
            	ChannelUtil.writeInt(out, 0);
            }
            else if(value.isResultSet()) {
            	ChannelUtil.writeInt(out, 1);
            	serializeResultSet(out);
            }
            else if(value.isModel()) {
            	ChannelUtil.writeInt(out, 2);
            	serializeModel(out);
            }
            else if(value.isBoolean()) {
            	ChannelUtil.writeInt(out, 3);
            	serializeBoolean(out);
            }
        } catch (QueryCancelledException ex) {
            // 질의 취소는 무시한다.
        }        
    }

    @Override
    public void deserialize(SocketChannel in) throws IOException {
        try {
			// A code outside 0 to 3 leaves value as it was, which is null for an instance from the
			// no-argument constructor.
			int type = ChannelUtil.readInt(in);
            if ( type == 0 )
                value = new SPARQLResultImpl();
            else if ( type == 1 )
            	deserializeResultSet(in);
            else if ( type == 2 )
                deserializeModel(in);
            else if ( type == 3 )
                deserializeBoolean(in);
        } catch (QueryCancelledException ex) {
            // 질의 취소는 무시한다.
        }
    }

    @Override
    public AbsDataFrame getInstance() {
        return new ResultSetDataFetch();
    }

    public SPARQLResult getValue() {
        return value;
    }

}
