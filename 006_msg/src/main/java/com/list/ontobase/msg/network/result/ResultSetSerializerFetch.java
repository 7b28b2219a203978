/*
 * Server-side writer whose output ResultSetDeserializerFetch reads. serialize writes a type tag
 * and then the body: nothing, a paged result set, an RDF/XML-ABBREV model or a boolean. A result
 * set goes out as fetch size, variable names and rows. Each row carries a counter, FETCH_NOT_YET
 * and one tagged string per variable. After fetchSize rows it writes FETCH_NEXT and blocks for the
 * client's boolean, then resends the header and starts a new batch. Two FETCH_END values always
 * close the stream.
 */
package com.list.ontobase.msg.network.result;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.QueryCancelledException;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.sparql.resultset.SPARQLResult;
import com.list.ontobase.msg.message.query.SpecialCharacter;
import com.list.ontobase.msg.util.ChannelOutputStream;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.NoSuchElementException;

public class ResultSetSerializerFetch {


	/**
	 * Set when the query is cancelled or a row is missing; it stops later exceptions from being
	 * printed.
	 */
	private boolean canceled = false;
	int fetchSize = 0;
	
	SocketChannel channel = null;
	SPARQLResult sparqlResult = null;
	
	public ResultSetSerializerFetch(SPARQLResult _sparqlResult, SocketChannel _channel, int fetchSize) {
		channel = _channel;
		sparqlResult = _sparqlResult;
		this.fetchSize = fetchSize;
	}
	
	/**
	 * Writes the count and then each name, and returns the names in order so each column is looked
	 * up by the same index the reader uses.
	 */
	private String[] writeVars(List varList) throws IOException {
		
        int count = varList.size();
        ChannelUtil.writeInt(channel,count);

        String var;
        String[] vars = new String[count];
        for (int i = 0; i < count; i++)
        {	
        	var = (String)varList.get(i);
            vars[i] = var;
            ChannelUtil.writeString(channel, var);
        }
        
        return vars;
	}
	
	
	/**
	 * fetch_status : FETCH_NEXT  = 1
	 * 				: FETCH_NOT_YET = 2
	 * 				: FETCH_END  = 3
	 */
	
	public void serializeResultSet() throws IOException, QueryCancelledException {
		// Rows written in the current batch; it is sent before each status and reset to 0 after
		// every FETCH_NEXT.
		int rsCnt  = 0;
		try{
			ResultSet rs = sparqlResult.getResultSet();
			if ( rs == null ){
				return;
			}
			ChannelUtil.writeInt(channel, fetchSize);
			List varList = rs.getResultVars();
			String[] vars = writeVars(varList);	
			int count = vars.length;
			String line = "";
			while ( rs.hasNext() )
			{
				
				ChannelUtil.writeInt(channel,rsCnt);
				// With fetchSize 2, rows 0 and 1 are sent with FETCH_NOT_YET. The third pass
				// writes counter 2 and FETCH_NEXT without calling nextSolution, so that row opens
				// the next batch.
				if(rsCnt < fetchSize){
					ChannelUtil.writeInt(channel,ResultSetFetch.FETCH_NOT_YET);
					QuerySolution solution = rs.nextSolution();
					line = "";
					for ( int i = 0 ; i < count ; i++ )
					{
						RDFNode n = solution.get(vars[i]);
						if ( n == null ){
							// "0" marks an unbound variable.
							ChannelUtil.writeString(channel, "0");
						}else{
							line += n.toString() + "\t";
							Node node = n.asNode();
							
							if ( node.isURI() )
							{	 
								ChannelUtil.writeString(channel, String.valueOf(1)+node.getURI());
							}
							else if ( node.isBlank() )
							{
								ChannelUtil.writeString(channel, String.valueOf(2)+node.getBlankNodeLabel());
							}
							else if ( node.isLiteral() )
							{
								String lit = null;
								String dtURI = node.getLiteralDatatypeURI();
								if ( dtURI == null )
								{
									if ( node.getLiteralIsXML() )
									{
										// The kind character (1 XML, 2 plain, 3 typed) is placed
										// before the tag is chosen, so escaping covers it too.
										lit = new StringBuilder("1").append(node.getIndexingValue().toString()).toString();
									}									
									else
									{
								    	// '@' and the language, empty or not, end the text, so an
								    	// '@' inside it is not taken for the separator.
								    	lit = new StringBuilder("2").append(node.getLiteralLexicalForm()).append('@').append(node.getLiteralLanguage()).toString();
									}
								}
								else
								{
								   	// A typed literal is sent as "3", its value, "^^" and the
								   	// datatype URI, and the reader splits it at the last "^^".
								   	lit = new StringBuilder("3").append(node.getIndexingValue().toString()).toString();
								   	lit += new StringBuilder("^^").append(dtURI).toString();
								}
								
								
								String ret = SpecialCharacter.encoding(lit);
								
								// A null from encoding sends the literal as is under tag 3;
								// otherwise the escaped form goes under tag 4, which the reader
								// decodes first.
								if(ret == null){
									ChannelUtil.writeString(channel, new StringBuilder(String.valueOf(3)).append(lit).toString());
								}else{
									ChannelUtil.writeString(channel, new StringBuilder(String.valueOf(4)).append(ret).toString());
								}
							}	
						}	
					}	
					rsCnt++;
				}else{
					ChannelUtil.writeInt(channel,ResultSetFetch.FETCH_NEXT);
					channel.blockingLock();
					// Blocks until the client answers: true continues with a new batch, false ends
					// the stream after the header below.
					boolean next = ChannelUtil.readBoolean(channel);
					// The header is written again because the client reads each batch with a fresh
					// deserializeResultSet call that expects fetch size and names.
					ChannelUtil.writeInt(channel,fetchSize);
					vars = writeVars(varList);
					rsCnt = 0;
					if(!next){
						return;
					}
				}
			}
		}finally{
			// The two values fill the counter and status slots the reader reads for every row;
			// they are also written when the body throws.
			ChannelUtil.writeInt(channel,ResultSetFetch.FETCH_END);
			ChannelUtil.writeInt(channel,ResultSetFetch.FETCH_END);
		}
	}
	
	
	
	/**
	 * The tags 0 to 3 select the body that deserialize() on the client will read.
	 */
	public void serialize() throws IOException {
		try{
			if ( sparqlResult == null || !sparqlResult.isHasBeenSet() )
	        {
	            ChannelUtil.writeInt(channel,0);
	        }
	        else if ( sparqlResult.isResultSet() )
	        {
	        	ChannelUtil.writeInt(channel,1);
	        	serializeResultSet();
	        }
	        else if ( sparqlResult.isModel() )
	        {
	            ChannelUtil.writeInt(channel,2);
	            serializeModel();
	        }
	        else if ( sparqlResult.isBoolean() )
	        {
	            ChannelUtil.writeInt(channel,3);
	            serializeBoolean(channel);
	        }
		}catch(QueryCancelledException e){
			canceled = true;
		}catch(NoSuchElementException e){
			canceled = true;
		}catch(Exception e){
			// Other failures are printed unless a cancellation came first; none reach the caller.
			if( !canceled ){
				try {
					throw e;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
    }
	
	private void serializeBoolean(SocketChannel channel) throws IOException, QueryCancelledException {
        ChannelUtil.writeBoolean(channel,sparqlResult.getBooleanResult());
    }

    /**
     * The format matches the one the reader parses.
     */
    private void serializeModel() throws IOException, QueryCancelledException {
        ChannelOutputStream out = null;
        try {
            out = new ChannelOutputStream(channel);
            sparqlResult.getModel().write(out, "RDF/XML-ABBREV");
        }
        finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
