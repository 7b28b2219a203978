/*
 * Decodes one typed query result from a socket channel. deserialize() reads a type tag and then
 * reads an empty result, a model, a boolean or a result-set batch, storing it in value. A
 * result-set batch starts with the fetch size, the variable count and the variable names. Each row
 * then begins with a counter and a status, followed by one tagged string per variable. Bindings
 * are gathered until a status ends the batch, and ResultSetFetch builds a new instance of this
 * class for each later batch on the same open channel.
 */
package com.list.ontobase.msg.network.result;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.TypeMapper;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.QueryCancelledException;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.ResultSetStream;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingMap;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterPlainWrapper;
import com.list.ontobase.msg.message.query.SPARQLResultImpl;
import com.list.ontobase.msg.message.query.SpecialCharacter;
import com.list.ontobase.msg.util.ChannelInputStream;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads one result batch from the channel in the layout written by ResultSetSerializerFetch. Every
 * return from the row loop but FETCH_NEXT closes the channel, which stays open for the next batch.
 */
public class ResultSetDeserializerFetch {
	SocketChannel channel = null;
	int fetchSize = 0;
	/**
	 * Holds the last decoded result; deserialize() only stores it here, while
	 * deserializeResultSet() also returns it.
	 */
	SPARQLResultImpl value = null;
	
	public ResultSetDeserializerFetch(SocketChannel _channel) {
		channel = _channel;
	}
	
	
	/**
	 * Reads count names in wire order into both varList (names for ResultSetStream) and the
	 * returned array, so vars[i] pairs with the i-th column string of each row.
	 */
	private Var[] readVars(int count, List varList) throws IOException {
        String var = null;
        List<Var> vars = new ArrayList<Var>();
        for (int i = 0; i < count; i++) {
	        var = ChannelUtil.readString(channel);
            varList.add(var);
            vars.add(Var.alloc(var));
        }
	   	return vars.toArray(new Var[vars.size()]);
	}
	

	/**
	 * Parses RDF/XML-ABBREV straight from the channel; the finally block closes the stream even
	 * when parsing throws.
	 */
	private void deserializeModel() throws IOException {
		ChannelInputStream in = null;
        try {
            in = new ChannelInputStream(channel);
            Model model = ModelFactory.createDefaultModel();
            model.read(in, null, "RDF/XML-ABBREV");
            value = new SPARQLResultImpl(model);
        }
        finally {
            if (in != null) {
                in.close();
            }
        }
    }
	
	private void deserializeBoolean() throws IOException, QueryCancelledException {
        value = new SPARQLResultImpl(ChannelUtil.readBoolean(channel));
    }
	
	/**
	 * Expects fetch size, variable count and names first; a fresh call after FETCH_NEXT reads them
	 * again, because the serializer rewrites this header for every batch.
	 */
	public SPARQLResultImpl deserializeResultSet() throws IOException,QueryCancelledException{
		int fetch_status = ResultSetFetch.FETCH_END;
		fetchSize = ChannelUtil.readInt(channel);
		int count  = ChannelUtil.readInt(channel);
		// A count of 0 is accepted and yields rows with no bound variables.
		if (count < 0) {
			throw new IOException("Invalid variable count: " + count);
		}
		
		String line = "";
		List<String> varList = new ArrayList<String>();
		Var[] vars = readVars(count, varList);
		List<Binding> list = new ArrayList<Binding>();
		
		try{
			while(line != null){
					// row counter sent by the server, not needed here
					ChannelUtil.readInt(channel);
					// Status 1 (FETCH_NEXT) ends the batch with the channel open, and 3
					// (FETCH_END) ends the stream. Anything above 3 is an error; any other value,
					// such as FETCH_NOT_YET (2), means a row follows.
					fetch_status = ChannelUtil.readInt(channel);
					if(fetch_status == ResultSetFetch.FETCH_NEXT){
						// The batch wraps only the bindings read in this call, with an empty model
						// as its resource model.
						value = new SPARQLResultImpl(new ResultSetStream(varList,ModelFactory.createDefaultModel(),new QueryIterPlainWrapper(list.iterator())));
				 		return value;
					}else if(fetch_status == ResultSetFetch.FETCH_END){
						channel.close();
						value = new SPARQLResultImpl(new ResultSetStream(varList,ModelFactory.createDefaultModel(),new QueryIterPlainWrapper(list.iterator())));
				 		return value;
					}else if(fetch_status > ResultSetFetch.FETCH_END){
						//exception 발생 or 예외 처리
						channel.close();
						throw new IOException("Result fetch failed with status: " + fetch_status);
					}
					Binding binding = new BindingMap();
				
					for ( int i = 0 ; i < count ; i++ )
					{
						line = ChannelUtil.readString(channel);
						// An empty column string is skipped, leaving that variable unbound in the
						// row.
						if (line.length() == 0){
							continue;
						}
						String str = line.substring(1);
						char c = line.charAt(0);
						Node node = null;
						char t = 0;
						String lex = null;
						String dtURI = null;
					    RDFDatatype dt = null;
					    int idx = 0;
					    int length = 0;
					    String le = null;
					    String lang = null;
					    
						if(c == '0'){
						}else if(c == '1') {
							node  = Node.createURI(str);
						}else if(c == '2') {
							node = Node.createAnon(AnonId.create(str));	
						}else if(c == '3') {
							// The character after tag 3 gives the literal kind: 1 XML, 2 plain
							// with a language, 3 typed.
							t = str.charAt(0);
						    lex = str.substring(1);
						    if (t == '1'){
						    	// lastIndexOf keeps any '@' in the text: "a@b@en" becomes text
						    	// "a@b" with language "en", and "hi@" gives "hi" with an empty
						    	// language.
						    	idx = lex.lastIndexOf('@');	// xml:lang @?
						    	if ( idx == -1 ) {
									node = Node.createLiteral(lex, (String)null, true);
						    	} else {
								    length  = lex.length();
								    le  = lex.substring(0,idx);
								    lang = lex.substring(idx+1, length);
								    node = Node.createLiteral(le, lang, true);
						    	}
						    }else if (t == '2'){
						    	idx = lex.lastIndexOf('@');	// non xml:lang @?
						    	if ( idx == -1 ) {
						    		node = Node.createLiteral(lex, null, false);
						    	} else {
								    length  = lex.length();
								    le = lex.substring(0,idx);
								    lang = lex.substring(idx+1, length);
								    node = Node.createLiteral(le, lang, false);
						    	}
						    }else if (t == '3'){
						    	// dataType
						    	idx = lex.lastIndexOf("^^");
						    	// The split uses the last "^^", so "5^^urn:t" gives lexical form
						    	// "5" and datatype URI "urn:t".
						    	dtURI  = lex.substring(idx+2);
						    	// getSafeTypeByName still returns a datatype for a URI that has
						    	// not been registered.
						    	dt = TypeMapper.getInstance().getSafeTypeByName(dtURI);
						    	lex = lex.substring(0, idx);
						    	idx = -1;	// a typed literal has no xml:lang
						    	if ( idx == -1 ) {
									node = Node.createLiteral(lex, null, dt);
						    	} else {
								    length  = lex.length();
								    le  = lex.substring(0,idx);
								    lang = lex.substring(idx+1, length);
								    node = Node.createLiteral(le, lang, dt);
						    	}
						    }
						}else if(c == '4') {
							// The serializer escapes the whole literal string including its kind
							// character, so it must be decoded before charAt(0) is read.
							str = SpecialCharacter.decoding(str);
							t = str.charAt(0);
						    lex = str.substring(1);
						    if (t == '1'){
						    	idx = lex.lastIndexOf('@');	// xml:lang @?
						    	if ( idx == -1 ) {
									node = Node.createLiteral(lex, (String)null, true);
						    	} else {
								    length  = lex.length();
								    le  = lex.substring(0,idx);
								    lang = lex.substring(idx+1, length);
								    node = Node.createLiteral(le, lang, true);
						    	}
						    }else if (t == '2'){
						    	idx = lex.lastIndexOf('@');	// non xml:lang @?
						    	if ( idx == -1 ) {
						    		node = Node.createLiteral(lex, null, false);
						    	} else {
								    length  = lex.length();
								    le = lex.substring(0,idx);
								    lang = lex.substring(idx+1, length);
								    node = Node.createLiteral(le, lang, false);
						    	}
						    }else if (t == '3'){
						    	// dataType
						    	idx = lex.lastIndexOf("^^");
						    	dtURI  = lex.substring(idx+2);
						    	dt = TypeMapper.getInstance().getSafeTypeByName(dtURI);
						    	lex = lex.substring(0, idx);
						    	idx = -1;	// a typed literal has no xml:lang
						    	if ( idx == -1 ) {
									node = Node.createLiteral(lex, null, dt);
						    	} else {
								    length  = lex.length();
								    le  = lex.substring(0,idx);
								    lang = lex.substring(idx+1, length);
								    node = Node.createLiteral(le, lang, dt);
						    	}
						    }
						}
						// node stays null for tag 0 or an unknown tag or kind, so the variable is
						// left unbound.
						if(node != null){
							binding.add(vars[i], node);
						}
					}
			
					// A row is added even when every column is unbound.
					list.add(binding);
			}
		}catch(Exception e){
			// Any read or parse error ends the batch. The trace is printed and the error is
			// passed on to the caller.
			channel.close();
			e.printStackTrace();
			// Non-I/O failures, such as a StringIndexOutOfBoundsException from a malformed column
			// string, reach the caller wrapped in an IOException.
			if (e instanceof IOException) throw (IOException) e;
			throw new IOException("Failed to read result batch", e);
		}finally{
			// Closing a channel that is already closed has no effect, so this is harmless after
			// the catch or FETCH_END branches.
			if(fetch_status != ResultSetFetch.FETCH_NEXT) channel.close();
		}
		// Reached only if the row loop ends without a status; holds the rows gathered so far.
		value = new SPARQLResultImpl(new ResultSetStream(varList,ModelFactory.createDefaultModel(),new QueryIterPlainWrapper(list.iterator())));
 		return value;
	}
	
	
	/**
	 * The tags 0 to 3 match those written by ResultSetSerializerFetch.serialize; any other tag
	 * leaves value unchanged.
	 */
	public void deserialize() throws IOException, QueryCancelledException {
        int type = ChannelUtil.readInt(channel);
        if ( type == 0 ){
            value = new SPARQLResultImpl();
        }else if ( type == 1 ){
        	deserializeResultSet();
        }else if ( type == 2 ){
            deserializeModel();
        }else if ( type == 3 ){
            deserializeBoolean();
        }
    }
}
