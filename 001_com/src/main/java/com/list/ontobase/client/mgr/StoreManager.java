/*
 * Runs store-level operations against an ontology server by sending request messages. Each message
 * is named by a server message-class string, and its body starts with the service and store names.
 * Most methods build a MessageBody, send it through the inherited client and read the response
 * code. Code 1 means the data holds the result, code -1 means it holds error text that is rethrown
 * as OntoException, and any other code falls back to a default return value. Additions and
 * deletions travel either as file streams or as triple arrays through one manual-build message,
 * while bulk loading runs a start, parse and flush exchange tied together by a work id.
 */
package com.list.ontobase.client.mgr;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.inference.rete.verify.VerifyingInfoM;
import com.list.ontobase.msg.inference.rete.verify.VerifyingStatementM;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.ArrayData;
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.LongData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.message.query.FileStreamData;
import com.list.ontobase.msg.message.query.ModelData;
import com.list.ontobase.msg.message.query.TripleData;
import com.list.ontobase.msg.mgr.body.ResGetVertifyingInfoMsg;
import com.list.ontobase.msg.network.result.Connection;
import com.list.ontobase.msg.network.result.CreateChannel;
import com.list.ontobase.msg.network.result.IMessage;
import com.list.ontobase.msg.network.result.ITripleResultSet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StoreManager extends AbstractStoreManager {
	
	/**
	 * Server message names for the four triple counts, each sent with only the service and store
	 * in the body.
	 */
	private final String TOTAL_COUNT_MSG = "com.list.ontobase.framework.msg.net.TripleTotalCountNetMsg";
	private final String FACT_COUNT_MSG = "com.list.ontobase.framework.msg.net.TripleFactCountNetMsg";
	private final String AXIOM_COUNT_MSG = "com.list.ontobase.framework.msg.net.TripleAxiomCountNetMsg";
	private final String INFERENCE_COUNT_MSG = "com.list.ontobase.framework.msg.net.TripleInferenceCountNetMsg";

	/**
	 * Shared by addTriple and deleteTriple, which tell the operation apart through the integer in
	 * body slot 2 (1 for add, 2 for delete).
	 */
	private final String MANUAL_BUILD_MSG = "com.list.ontobase.framework.msg.net.ManualBuildNetMsg";

	/**
	 * File-stream messages: the add and delete messages carry one whole file each, and the three
	 * full-build messages are used in order by bulkLoading.
	 */
	private final String FILE_ADD_BUILD_MSG 				= "com.list.ontobase.framework.msg.net.FileStreamAddBuildNetMsg";
	private final String FILE_DELETE_BUILD_MSG 				= "com.list.ontobase.framework.msg.net.FileStreamDeleteBuildNetMsg";
	private final String FILE_STREAM_FULL_BUILD_START_MSG 	= "com.list.ontobase.framework.msg.net.FileStreamFullBuildStartNetMsg";
	private final String FILE_STREAM_FULL_BUILD_PARSING_MSG = "com.list.ontobase.framework.msg.net.FileStreamFullBuildParsingNetMsg";
	private final String FILE_STREAM_FULL_BUILD_FLUSH_MSG 	= "com.list.ontobase.framework.msg.net.FileStreamFullBuildFlushNetMsg";


	private final String INIT_STORE_MSG = "com.list.ontobase.framework.msg.net.InitializeStoreNetMsg";
	private final String GET_MODEL_MSG = "com.list.ontobase.framework.msg.net.GetModelNetMsg";
	private final String GET_TRIPLE_MSG = "com.list.ontobase.framework.msg.net.GetTriplesNetMsg";
	private final String GET_INFER_TRACE_Msg = "com.list.ontobase.framework.msg.net.GetInferTraceNetMsg";
	
	private final String REASONER_TEXTSEARCH_BUILD_MSG = "com.list.ontobase.framework.msg.net.ReasonerTextSearchBuildNetMsg";
	
	/**
	 * Both helpers are built from the same client, service and store as this manager, so they
	 * address the same store.
	 */
	private PrefixManager prefixManager;
	private ServerBuildManager buildManager;
	
	/**
	 * The helpers take the inherited client, service and store fields, so they are created only
	 * after the super call.
	 */
	public StoreManager(String id ,String pwd,String ip,int port,String service,String store) throws OntoException{
		super(id,pwd,ip,port,service,store);
		prefixManager= new PrefixManager(client,service,store);
		buildManager = new ServerBuildManager(client,service,store);
	}
	
	/**
	 * Returns the server's total count on code 1 and -1 on any code other than 1 or -1, so callers
	 * cannot tell that fallback from a real value by type alone.
	 */
	public int getTotalCount() throws OntoException{
		MessageBody body = new MessageBody(2);
		body.setString(0, service);
		body.setString(1, store);
		
		RequestMsg request = new RequestMsg(TOTAL_COUNT_MSG, body);
		ResponseMsg response = client.request(request);
		int reCode = response.getCode();
		
		if (reCode == 1) {
			int count = ((IntData)response.getData()).getValue();
			return count;
			
		} else if (reCode == -1) {
			String errorMsg = ((StringData)response.getData()).getValue();
			throw new OntoException(errorMsg);
		}
		return -1;
		
	}
	

	
	/**
	 * Same request and response handling as getTotalCount, using the fact-count message.
	 */
	public int getFactCount() throws OntoException{
		MessageBody body = new MessageBody(2);
		body.setString(0, service);
		body.setString(1, store);
		
		RequestMsg request = new RequestMsg(FACT_COUNT_MSG, body);
		ResponseMsg response = client.request(request);
		int reCode = response.getCode();
		
		if (reCode == 1) {
			int count = ((IntData)response.getData()).getValue();
			return count;
			
		} else if (reCode == -1) {
			String errorMsg = ((StringData)response.getData()).getValue();
			throw new OntoException(errorMsg);
		}
		return -1;
		
	}
	
	
	/**
	 * Same request and response handling as getTotalCount, using the axiom-count message.
	 */
	public int getAxiomCount() throws OntoException{
		MessageBody body = new MessageBody(2);
		body.setString(0, service);
		body.setString(1, store);
		
		RequestMsg request = new RequestMsg(AXIOM_COUNT_MSG, body);
		ResponseMsg response = client.request(request);
		int reCode = response.getCode();
		
		if (reCode == 1) {
			int count = ((IntData)response.getData()).getValue();
			return count;
			
		} else if (reCode == -1) {
			String errorMsg = ((StringData)response.getData()).getValue();
			throw new OntoException(errorMsg);
		}
		return -1;
		
	}
	
	
	/**
	 * Same request and response handling as getTotalCount, using the inference-count message.
	 */
	public int getInferenceCount() throws OntoException{
		MessageBody body = new MessageBody(2);
		body.setString(0, service);
		body.setString(1, store);
		
		RequestMsg request = new RequestMsg(INFERENCE_COUNT_MSG, body);
		ResponseMsg response = client.request(request);
		int reCode = response.getCode();
		
		if (reCode == 1) {
			int count = ((IntData)response.getData()).getValue();
			return count;
			
		} else if (reCode == -1) {
			String errorMsg = ((StringData)response.getData()).getValue();
			throw new OntoException(errorMsg);
		}
		return -1;
		
	}
	
	
	/**
	 * Loads only the files directly inside the directory and skips subdirectories, so there is no
	 * recursion. For example, two files reporting 10 and 5 plus one subfolder give 15.
	 */
	public int addFiles(String dirName) throws OntoException, IOException{
		
		File dir = new File(dirName);
		File[] files = dir.listFiles();
		
		// listFiles yields null when the path is not a readable directory, and that case returns 0
		// just like an empty folder.
		if ( files == null || files.length == 0 ){
			return 0;
		}
		
		int count = 0;
		
		for(int i = 0; i < files.length; ++i){
			File file = files[i];
			if (file.isDirectory()){
				continue;
			}
			
			count += this.addFile(file);
		}
		
		return count;
	}
	
	
	
	public int addFile(File file) throws OntoException, IOException{
		
		// The existence check runs before any request is built, so a missing file raises
		// FileNotFoundException instead of a server error.
		if ( !file.exists() ){
			throw new FileNotFoundException();
		}
		
		MessageBody body = new MessageBody(3);
		body.set(0, new StringData(service));
		body.set(1, new StringData(store));
		body.set(2, new FileStreamData(file));
		
		RequestMsg request = new RequestMsg(FILE_ADD_BUILD_MSG, body);
		ResponseMsg response = client.request(request);
		int reCode = response.getCode();
		
		if (reCode == 1) {
			int count = ((IntData)response.getData()).getValue();
			return count;
			
		} else if (reCode == -1) {
			String errorMsg = ((StringData)response.getData()).getValue();
			throw new OntoException(errorMsg);
		}
		// Reached only when the server answers with a code other than 1 or -1.
		return 0;
		
	}
	

	/**
	 * Sends the model's namespace prefixes through the PrefixManager first, then sends every
	 * statement as one batch through addTriple. An empty model sends no triple request and returns
	 * 0.
	 */
	public int addModel(Model model) throws OntoException{
		PrefixMapping mapping = model.getGraph().getPrefixMapping();
		prefixManager.setNsPrefix(mapping.getNsPrefixMap());
		
		StmtIterator iter = model.listStatements();
		List<Triple> list = new ArrayList<Triple>();
		while(iter.hasNext()){
			Statement st = iter.next();
			// asTriple turns each model-level Statement into the graph-level Triple that
			// TripleData wraps.
			Triple t = st.asTriple();
			list.add(t);
		}
		
		Triple[] triples = list.toArray(new Triple[list.size()]);
		if(triples != null && triples.length > 0)
			return addTriple(triples);
		else
			return 0;
	}
	
	
	/**
	 * Every triple is wrapped in TripleData and all of them go in one ArrayData. A zero-length
	 * array still sends a request.
	 */
	public int addTriple(Triple[] triple) throws OntoException{
		int len = triple.length;
		TripleData[] data = new TripleData[len];
		
		for(int i = 0; i < len; ++i)
			data[i] = new TripleData(triple[i]);
		
		MessageBody body = new MessageBody(4);
		body.setString(0, service);
		body.setString(1, store);
		// Mode 1 marks an add; deleteTriple sends the same message with mode 2.
		body.setInt(2, 1);
		body.set(3, new ArrayData(data));
		
		RequestMsg request = new RequestMsg(MANUAL_BUILD_MSG, body);
		ResponseMsg response = client.request(request);
		int reCode = response.getCode();
		
		if (reCode == 1) {
			int count = ((IntData)response.getData()).getValue();
			return count;
			
		} else if (reCode == -1) {
			String errorMsg = ((StringData)response.getData()).getValue();
			throw new OntoException(errorMsg);
		}
		return 0;
		
	}
	
	
	/**
	 * Wraps the single triple in a one-element array so it goes through the batch path.
	 */
	public int addTriple(Triple triple) throws OntoException{
		Triple[] data = { triple };
		return addTriple(data);
	}
	
	
	
	/**
	 * Mirrors addFiles: files directly in the directory are sent one by one, subfolders are
	 * skipped, and the per-file counts are summed.
	 */
	public int deleteFiles(String dirName) throws OntoException, IOException{
		File dir = new File(dirName);
		File[] files = dir.listFiles();
		if ( files == null || files.length == 0 ){
			return 0;
		}
		
		int count = 0;
		for(int i = 0; i < files.length; ++i){
			File file = files[i];
			if (file.isDirectory()){
				continue;
			}
			count += deleteFile(file);
		}

		return count;
	}
	
	
	/**
	 * Sends the file content with the delete message; the server's reply code decides the result
	 * as in addFile.
	 */
	public int deleteFile(File file) throws OntoException, IOException{
		MessageBody body = new MessageBody(3);
		body.set(0, new StringData(service));
		body.set(1, new StringData(store));
		body.set(2, new FileStreamData(file));
		
		RequestMsg request = new RequestMsg(FILE_DELETE_BUILD_MSG, body);
		ResponseMsg response = client.request(request);
		int reCode = response.getCode();
		
		if (reCode == 1) {
			int count = ((IntData)response.getData()).getValue();
			return count;
			
		} else if (reCode == -1) {
			String errorMsg = ((StringData)response.getData()).getValue();
			throw new OntoException(errorMsg);
		}
		return 0;
	}
	
	
	/**
	 * Collects all statements like addModel but sends no prefix mapping, since only the triples
	 * are needed for deletion.
	 */
	public int deleteModel(Model model) throws OntoException{
		StmtIterator iter = model.listStatements();
		List<Triple> list = new ArrayList<Triple>();
		while(iter.hasNext()){
			Statement st = iter.next();
			Triple t = st.asTriple();
			list.add(t);
		}
		
		Triple[] triples = list.toArray(new Triple[list.size()]);
		if(triples != null && triples.length > 0)
			return deleteTriple(triples);
		else
			return 0;
	}
	
	
	/**
	 * Same body layout as addTriple, with mode 2 in slot 2 selecting delete.
	 */
	public int deleteTriple(Triple[] triple) throws OntoException{
		int len = triple.length;
		TripleData[] data = new TripleData[len];
		for(int i = 0; i < len; ++i){
			data[i] = new TripleData(triple[i]);
		}
		MessageBody body = new MessageBody(4);
		body.setString(0, service);
		body.setString(1, store);
		body.setInt(2, 2);
		body.set(3, new ArrayData(data));

		RequestMsg request = new RequestMsg(MANUAL_BUILD_MSG, body);
		ResponseMsg response = client.request(request);
		int reCode = response.getCode();

		if (reCode == 1) {
			int count = ((IntData)response.getData()).getValue();
			return count;

		} else if (reCode == -1) {
			String errorMsg = ((StringData)response.getData()).getValue();
			throw new OntoException(errorMsg);
		}
		return 0;
	}
	
	
	public int deleteTriple(Triple triple) throws OntoException{
		Triple[] data = { triple };
		return deleteTriple(data);
	}
	
	
	/**
	 * Builds a pattern from the given nodes; a null position becomes Jena's Node.ANY wildcard. For
	 * example, (null, p, o) is sent as (ANY, p, o).
	 */
	public int deleteTriple(Node s, Node p, Node o) throws OntoException{
		// All three null is rejected, so a pattern made only of wildcards is never sent.
		if (s == null && p == null && o == null){
			throw new OntoException("Check arguments..");
		}
		if (s == null) s = Node.ANY;
		if (p == null) p = Node.ANY;
		if (o == null) o = Node.ANY;
		
		return deleteTriple( new Triple(s, p, o) );
	}
	
	
	
	
	
	/**
	 * Full build in three phases: the start message returns a work id, each file is sent tagged
	 * with that id, and the flush message closes the job and returns the final count.
	 */
	public int bulkLoading(String dirName) throws OntoException, IOException{
		File dir = new File(dirName);
		File[] files = dir.listFiles();
		if ( files == null || files.length == 0 ){
			return 0;
		}
		
		int workID = -1; MessageBody body; RequestMsg request; ResponseMsg response; int reCode;
		body = new MessageBody(2);
		body.set(0, new StringData(service));
		body.set(1, new StringData(store));
		
		request = new RequestMsg(FILE_STREAM_FULL_BUILD_START_MSG, body);
		response = client.request(request);
		reCode = response.getCode();
		// On a code other than 1 or -1, workID keeps -1 and the parse and flush requests are still
		// sent with it.
		if ( reCode == 1 ){
			workID = ( (IntData)response.getData() ).getValue();
			
		} else if ( reCode == -1 ){
			String errorMsg = ( (StringData)response.getData() ).getValue();
			throw new OntoException(errorMsg);
		}

		// The clock starts after the start reply, so the elapsed time sent at flush covers only
		// the parsing requests.
		long start = System.currentTimeMillis();
		for ( int i = 0; i < files.length; ++i ){
			File file = files[i];
			
			if ( file.isDirectory() ){
				continue;
			}
			
			body = new MessageBody(4);
			body.set(0, new StringData(service));
			body.set(1, new StringData(store));
			body.set(2, new IntData(workID) );
			body.set(3, new FileStreamData(file));
			
			request = new RequestMsg(FILE_STREAM_FULL_BUILD_PARSING_MSG, body);
			response = client.request(request);
			reCode = response.getCode();
			
			// A successful parse reply carries nothing that is used. A -1 reply throws at once, so
			// no flush is sent for that work id.
			if ( reCode == 1 ) {
				
			} else if ( reCode == -1 ){
				String errorMsg = ( (StringData)response.getData() ).getValue();
				throw new OntoException(errorMsg);
			}
		}
		
		
		body = new MessageBody(4);
		body.set(0, new StringData(service));
		body.set(1, new StringData(store));
		body.set(2, new IntData(workID));
		// Elapsed milliseconds of the parsing loop; for example, a start at 1000 and a flush built
		// at 2200 send 1200.
		body.set(3, new LongData(System.currentTimeMillis() - start));
		
		request = null;
		request = new RequestMsg(FILE_STREAM_FULL_BUILD_FLUSH_MSG, body);
		response = client.request(request);
		reCode = response.getCode();
		
		if ( reCode == 1 ){
			int count = ( (IntData)response.getData() ).getValue();
			return count;
			
		} else if ( reCode == -1 ){
			String errorMsg = ( (StringData)response.getData() ).getValue();
			throw new OntoException(errorMsg);
		}
		
		return 0;
		
	}
	
	
	/**
	 * Returns true on code 1 and false on any code other than 1 or -1.
	 */
	public boolean initStore() throws OntoException{
		
		MessageBody body = new MessageBody(2);
		body.set(0, new StringData(service));
		body.set(1, new StringData(store));
		
		RequestMsg request = new RequestMsg(INIT_STORE_MSG, body);
		ResponseMsg response = client.request(request);
		int reCode = response.getCode();
		
		if ( reCode == 1 ){
			return true;
			
		} else if ( reCode == -1 ){
			String errorMsg = ( (StringData)response.getData() ).getValue();
			throw new OntoException(errorMsg);
		}
		
		return false;
		
	}

	
	/**
	 * Fetches the whole store as one Jena Model carried in ModelData; returns null on a code other
	 * than 1 or -1.
	 */
	public Model getModel() throws OntoException{
		
		MessageBody body = new MessageBody(2);
		body.setString(0, service);
		body.setString(1, store);
		
		RequestMsg request = new RequestMsg(GET_MODEL_MSG, body);
		ResponseMsg response = client.request(request);
		int reCode = response.getCode();
		
		if ( reCode == 1 ) {
			ModelData data = (ModelData)response.getData();
			return data.getValue();
			
		} else if ( reCode == -1 ) {
			String errorMsg = ((StringData)response.getData()).getValue();
			throw new OntoException(errorMsg);
		}
		
		return null;
		
	}
	
	
	/**
	 * Uses a fetch size of 6000.
	 */
	public void export(RDFExport exporter, int dataType) throws OntoException{
		export(exporter, dataType, 6000);
	}
	
	/**
	 * Streams triples over its own Connection to the client's host and port instead of
	 * client.request. The prefix map is handed to the exporter before any triple.
	 */
	public void export(RDFExport exporter, int dataType,int fetchSize) throws OntoException{
		Connection connection = null;
		try{
			connection = CreateChannel.getConnection(client.getIp(),client.getPort());
			IMessage message = connection.createMessage(service, store, GET_TRIPLE_MSG);
			message.setFetchSize(fetchSize);
			ITripleResultSet rs = message.executeGetTriples(dataType);
			
			exporter.setPrefixMap(rs.getPrefixMap());
			
			while(rs.hasNext()){
				Triple t = (Triple) rs.next();
				exporter.addTriple(t);
			}
			
		}catch(IOException e){
			throw new OntoException(e);
		}finally{
			// The exporter is flushed and closed whatever happens, so the caller hands it over and
			// cannot reuse it. IOExceptions here are ignored so they cannot replace an exception
			// already thrown.
			if(exporter !=null)
				try {
					exporter.flush();
					exporter.close();
				} catch (IOException e) {
				}
			// Releases the connection and then closes its channel; a failure while closing is
			// ignored.
			if(connection != null){
				connection.release();
				try {
					connection.getConnectChannel().close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Asks the server for the inference trace of one triple, with the recursive flag sent in slot
	 * 3. Returns null on a code other than 1 or -1.
	 */
	public VerifyingInfoM[] verify(Triple t, boolean recursive) throws OntoException{
		MessageBody body = new MessageBody(4);
		body.setString(0, service);
		body.setString(1, store);
        body.set(2, new TripleData(t));
        body.setBoolean(3, recursive);

		RequestMsg request = new RequestMsg(GET_INFER_TRACE_Msg, body);
        ResponseMsg response = client.request(request);
		int reCode = response.getCode();

		if (reCode == 1) {
			ResGetVertifyingInfoMsg msg = (ResGetVertifyingInfoMsg)response.getData();
            VerifyingInfoM[] result = msg.getVerifyingInfos();
			return result;

		} else if (reCode == -1) {
			String errorMsg = ((StringData)response.getData()).getValue();
			throw new OntoException(errorMsg);
		}
		return null;
	}

    /**
     * Formats the verify result as text: a header line, a count line, then the nested trace.
     */
    public String verifyToString(Triple t, boolean recursive) throws OntoException {
        VerifyingInfoM[] result = verify(t, recursive);
        List<VerifyingInfoM> resultList = new ArrayList<VerifyingInfoM>();
        for (int i = 0; i < result.length; i++)
            resultList.add(result[i]);

        String cntStr = "";
        // The inferred flag in the header is taken from the base of the first result only; an
        // empty result prints the plain triple.
        if(result.length > 0){
            VerifyingInfoM info = resultList.get(0);
            boolean inferred = info.getBase().isInferred();
            cntStr = "[Triple t : (Inferred : " + inferred + ") " + t  + "]\n";
        }
        else{
            cntStr = "[Triple t : " + t  + "]\n";
        }
        cntStr += "[Verify Counts : " + result.length + "]\n";
        // The array is copied into a list because printVerifyResult walks lists, including the
        // nested ones.
        cntStr += printVerifyResult(0, resultList);

        return cntStr;
    }

    /**
    * To print verifying result (VerifyingInfoMList) of To - be triple
    */
    private String printVerifyResult(int depth, List<VerifyingInfoM> vimlist)
    {
        StringBuffer sb = new StringBuffer();
        String ruleTab = "";
        // The indent is one tab per depth level, so a depth of 2 prefixes each rule line with two
        // tabs.
        for (int idx = 0; idx < depth; idx++)
            ruleTab += "\t";

        for (int listi = 0; listi < vimlist.size(); listi++)
        { // list of info
            VerifyingInfoM vim = vimlist.get(listi);
            List<VerifyingStatementM> stmtlist = vim.getStatements();

            sb.append(ruleTab + vim.getRule() + "\n");

                  
            for(int idx = 0; idx < stmtlist.size(); idx++)
            {
                VerifyingStatementM vsm = stmtlist.get(idx);

                // Each supporting statement is indented one tab past its rule and shows whether
                // that statement was itself inferred.
                sb.append(ruleTab + "\t => (Inferred : " + vsm.isInferred() + ") " +  vsm.getTriple() + "\n");

                List<VerifyingInfoM> subVimList = vsm.getVerifyingInfoMList();

                // Recurses one level deeper for the rules behind this statement and stops when a
                // sub-list is empty. For example, rule R1 with statement S whose sub-list holds R2
                // prints R1, then a tab and S, then a tab and R2.
                sb.append(printVerifyResult(depth+1, subVimList));
            }
        }
        return sb.toString();
    }
    
    public PrefixManager getPrefixManager(){
    	return this.prefixManager;
    }
    
    public ServerBuildManager getServerBuildManager(){
    	return this.buildManager;
    }
    
	/**
	 * Sends workFlag and an elapsed-time value. On success it prints the server's message text to
	 * standard output, and it returns 0 whenever it does not throw.
	 */
	public int reasonerTextSearchBuild(String workFlag) throws OntoException, IOException{
		MessageBody body = new MessageBody(4);
		long start = System.currentTimeMillis();
		
		body.set(0, new StringData(service));
		body.set(1, new StringData(store));
		body.set(2, new StringData(workFlag));
		// The elapsed value comes from two clock reads with only body setup in between.
		body.set(3, new LongData(System.currentTimeMillis() - start));
		
		RequestMsg request;
		request = new RequestMsg(REASONER_TEXTSEARCH_BUILD_MSG, body);
		ResponseMsg response = client.request(request);
		int reCode = response.getCode();
		if ( reCode == 1 ){
			String message = ((StringData)response.getData()).getValue();
			System.out.println( message );

		} else if ( reCode == -1 ){
			String errorMsg = ((StringData)response.getData()).getValue();
			throw new OntoException(errorMsg);
		}
		
		return 0;
	}
}
