/*
 * Runs an interactive text console against a remote store. main reads a host and port, then asks
 * for a service and a store until the server confirms that each exists, and after that treats each
 * input line as a command or as query text. CheckQuery performs the existence and account checks
 * by sending request messages over one Client and reading a boolean reply. Confirming a service
 * sets the shared query field that runQuery uses, and a successful login sets the storeManager
 * field that runManipulationQuery uses, so those checks must succeed before the matching runs.
 * Guests can only run SPARQL queries; after login the admin branch adds a mode toggle for
 * inserting or deleting single triples.
 */
package com.list.ontobase.client.script;

import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.resultset.SPARQLResult;
import com.hp.hpl.jena.sparql.syntax.ElementGroup;
import com.hp.hpl.jena.sparql.syntax.ElementPathBlock;
import com.list.ontobase.client.mgr.StoreManager;
import com.list.ontobase.client.query.SparqlQuery;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.BooleanData;
import com.list.ontobase.msg.network.Client;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class ClientConsoleManager {
	/**
	 * Usage text printed by main when fewer than two arguments are given.
	 */
	public static final String HELP ;
	static {
		StringBuffer s = new StringBuffer();
		s.append("Help:\n");
		s.append("ClientConsoleManager [ip] [port]\n");
		HELP = s.toString();
	}
	/**
	 * Only printed as part of SPARQL_HELP; nothing here adds these prefixes to the query text
	 * passed to execute.
	 */
	private static final String DEFAULT_PREFIX;
	static {
		StringBuffer s = new StringBuffer();
		s.append("PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n");
		s.append("PREFIX rdfs:<http://www.w3.org/2000/01/rdf-schema#>\n");
		s.append("PREFIX owl:http://www.w3.org/2002/07/owl#>\n");
		s.append("PREFIX xsd:<http://www.w3.org/2001/XMLSchema#>\n");
		DEFAULT_PREFIX = s.toString();
	}
	public static final String SPARQL_HELP;
	static {
		StringBuffer s = new StringBuffer();
		s.append("SPARQL QUERY MODE: support default prefix below.\n");
		s.append("-----------------------------------------------------\n");
		s.append(DEFAULT_PREFIX);
		SPARQL_HELP = s.toString();
	}
	private String ip;
	private int port;
	private SparqlQuery query;
	private StoreManager storeManager;
	private CheckQuery checkQuery;
	/**
	 * Only the checker is built here; query and storeManager stay null until existService and
	 * checkAccount succeed.
	 */
	public ClientConsoleManager(String ip, int port) {
		this.ip = ip;
		this.port = port;
		this.checkQuery = new CheckQuery(ip, port);
	}
	/**
	 * Walks every solution, printing each and counting them. totaltime is in milliseconds, so 1250
	 * prints as 1.25 seconds. Exceptions are printed rather than thrown so the console loop keeps
	 * running.
	 */
	private void printResultset(SPARQLResult result, float totaltime) {
		try{
			@SuppressWarnings("deprecation")
			ResultSet rs = result.getResultSet();
			System.out.println();
			if(rs == null){
				System.out.println("result is null");
			}else{
				int count = 0;
				while(rs.hasNext()){
					QuerySolution rb = rs.nextSolution();
					count++;
					System.out.println(rb.toString());
				}
				System.out.println("result count : " + count);
				System.out.println("-------------------------------------");
				System.out.println("Total time : " + (totaltime/1000.0) + " seconds\n");
			}
		}catch (Exception e) {
			e.printStackTrace();
			System.out.println();
		}		
	}
	/**
	 * Prints the single true/false answer of a boolean query result, with the elapsed time in the
	 * same format as printResultset.
	 */
	private void printBoolean(SPARQLResult result, float totaltime){
		try{
			boolean rs = result.getBooleanResult();
			System.out.println();
			System.out.println("result : " + rs);
			System.out.println("-------------------------------------");
			System.out.println("Total time : " + (totaltime/1000.0) + " seconds\n");
		}catch (Exception e) {
			e.printStackTrace();
			System.out.println();
		}	
	}
	/**
	 * Writes the returned model to standard output through a PrintWriter, or reports null when
	 * there is no model.
	 */
	private void printModel(SPARQLResult result, float totaltime) {
		try{
			Model rs = result.getModel();
			System.out.println();
			if(rs == null){
				System.out.println("result is null");				
			}else{
				rs.write(new PrintWriter(System.out));
				System.out.println("-------------------------------------");
				System.out.println("Total time : " + (totaltime/1000.0) + " seconds\n");
			}
		}catch (Exception e) {
			e.printStackTrace();
			System.out.println();
		}		
	}
	/**
	 * Besides answering, a confirmed service replaces query with a SparqlQuery bound to it. Later
	 * runQuery calls therefore use the most recently confirmed service, even if the store check
	 * that follows fails.
	 */
	private boolean existService(String serviceName) throws OntoException{
		if(checkQuery.existService(serviceName)){
			query = new SparqlQuery(ip, port, serviceName);
			return true;
		}
		return false;
	}
	/**
	 * Has no side effect: the store name is not kept in any field here, and SPARQL queries do not
	 * depend on it.
	 */
	private boolean existStore(String serviceName, String storeName) throws OntoException{
		if(checkQuery.existStore(serviceName, storeName)){
			return true;
		}
		return false;
	}
	/**
	 * The server check sends only id and password. On success, a StoreManager is built for the
	 * given service and store. A failed login leaves any earlier storeManager in place.
	 */
	private boolean checkAccount(String id, String pwd, String serviceName, String storeName) throws OntoException{
		if(checkQuery.existAccount(id, pwd)){
			storeManager = new StoreManager(id, pwd, ip, port, serviceName, storeName);
			return true;
		}		
		return false;
	}
	/**
	 * The serviceName parameter is not read; execution goes through whichever SparqlQuery
	 * existService built last. Timing covers only execute, not printing. Result kinds are tested
	 * in order, and if none matches nothing is printed. Parse and server errors both end up as the
	 * "not valid" message.
	 */
	private void runQuery(String serviceName, String str){
		try {
			long start = System.currentTimeMillis();
			SPARQLResult result = query.execute(str);
			long total = System.currentTimeMillis() - start;
			if(result.isResultSet()){
				printResultset(result, total);
			}else if(result.isBoolean()){
				printBoolean(result, total);
			}else if(result.isModel()){
				printModel(result, total);
			}
		} catch (Exception e) {
			System.out.println("\nThe SPARQL query is not valid.");
			System.out.println("\n"+e.getMessage()+"\n");
		}
	}
	/**
	 * Example input " insert { <a> <b> <c> }": the first token chooses the command, and the rest
	 * are rejoined with single spaces into "{ <a> <b> <c> }". That text is parsed as a group
	 * pattern, and only the first triple of its first element is sent. Further triples are
	 * ignored.
	 */
	private void runManipulationQuery(String str){
		try {
			long start = System.currentTimeMillis();
			StringTokenizer st = new StringTokenizer(str, " ");
			int cmdType = 0;
			if(st.hasMoreTokens()){
				String cmdTypeStr = st.nextToken();
				if(cmdTypeStr.equalsIgnoreCase("insert")){
					cmdType = 1;
				}else if(cmdTypeStr.equalsIgnoreCase("delete")){
					cmdType = 2;
				}else{
					// Thrown only to reach the catch below, which prints this message to the user.
					throw new Exception("The manupulation query must be start 'insert' or 'delete'.");
				}
				Triple triple = null;
				if(st.hasMoreTokens()){
					String tripleStr = st.nextToken();
					while(st.hasMoreTokens()){
						tripleStr = tripleStr + " " + st.nextToken();
					}
					// The casts assume a braced group whose first element is a plain triple block.
					// Other shapes raise ClassCastException or IndexOutOfBoundsException, which
					// the catch below reports.
					ElementGroup gr = (ElementGroup) QueryFactory.createElement(tripleStr);
					ElementPathBlock e = (ElementPathBlock) gr.getElements().get(0);
					triple = e.getPattern().get(0).asTriple();
					// -1 is read as failure from StoreManager. Any other value is reported as the
					// command having been registered on the server.
					int workID = -1;
					if(cmdType == 1){
						workID = storeManager.addTriple(triple);
					}else if(cmdType == 2){
						workID = storeManager.deleteTriple(triple);
					}
					String rs = null;
					if(workID == -1){
						rs = "An error has occurred. Please check log file in server.";
					}else{
						rs = "The command in server is registered. Please check log file in server.";
					}
					// Unlike runQuery, this time also includes tokenizing and parsing.
					long end = System.currentTimeMillis() - start;
					System.out.println();
					System.out.println("result : " + rs);
					System.out.println("-------------------------------------");
					System.out.println("Total time : " + ( (float)end/1000.0) + " seconds");
				}else{
					throw new Exception("The manupulation query is not valid.");
				}
			}else{
				throw new Exception("The manupulation query is not valid.");
			}
		} catch (Exception e) {
			System.out.println("\nThe manupulation query is not valid.");
			System.out.println("\n"+e.getMessage()+"\n");
		}
	}
	
	/**
	 * Each check fills a MessageBody with positional string slots, sends it under a message-type
	 * name, and casts the reply data to BooleanData. A reply of another type fails with
	 * ClassCastException.
	 */
	class CheckQuery{
		private final String ACCOUNT_CHECK_MSG = "com.list.ontobase.framework.msg.net.AccountCheckNetMsg";
		private final String SERVICE_CHECK_MSG = "com.list.ontobase.framework.msg.net.ServiceCheckMsg";
		private final String STORE_CHECK_MSG = "com.list.ontobase.framework.msg.net.StoreCheckMsg";
		private Client client;
		/**
		 * One Client is created per checker and reused by all three checks.
		 */
		public CheckQuery(String ip, int port) {
			this.client = new Client(ip, port);
		}
		public boolean existAccount(String id, String pwd)throws OntoException{
			// Slot 0 holds the id and slot 1 holds the password.
			MessageBody body = new MessageBody(2);
			body.setString(0, id);
			body.setString(1, pwd);
			RequestMsg request = new RequestMsg(ACCOUNT_CHECK_MSG, body);
			ResponseMsg response = client.request(request);
			boolean exist = ((BooleanData)response.getData()).getValue();
			if(exist){
				return true;
			}else{
				return false;
			}
		}
		public boolean existService(String serviceName)throws OntoException{
			MessageBody body = new MessageBody(1);
			body.setString(0, serviceName);
			RequestMsg request = new RequestMsg(SERVICE_CHECK_MSG, body);
			ResponseMsg response = client.request(request);
			boolean exist = ((BooleanData)response.getData()).getValue();
			if(exist){
				return true;
			}else{
				return false;
			}
		}
		public boolean existStore(String serviceName, String storeName)throws OntoException{
			// Slot 0 holds the service and slot 1 the store, so the server can look up the store
			// within that service.
			MessageBody body = new MessageBody(2);
			body.setString(0, serviceName);
			body.setString(1, storeName);
			RequestMsg request = new RequestMsg(STORE_CHECK_MSG, body);
			ResponseMsg response = client.request(request);
			boolean exist = ((BooleanData)response.getData()).getValue();
			if(exist){
				return true;
			}else{
				return false;
			}
		}		
	}
	/**
	 * args[0] is trimmed as the host and args[1] is parsed as the port; a non-numeric port throws
	 * out of main.
	 */
	public static void main(String[] args) throws Exception{
		if(args.length < 2){
			System.out.println("\ufffd\uba84\ub2d4\u5a9b\ufffd\ufffd\u0449\uceee\u745c\ub2ff\ucfb6 \ufffd\ubea4\uc4fd\ufffd\uc10f\ufffd \ufffd\ub506\ube2f\ufffd\ub4ec\ub572\ufffd\ufffd ");
			System.out.println(HELP.toString());			
			System.exit(-1);
		}
		String ip = args[0].trim();
		int port = Integer.parseInt(args[1]);
		ClientConsoleManager mgr = new ClientConsoleManager(ip, port);
		String title = "OntoBase Client Console v0.1Beta";
		StringBuffer s = new StringBuffer();
		s.append("\ufffd\uafa9\ufffd\uf9cd\ufffdn");
		s.append("    move : \ufffd\uc495\ud26c\ufffd\u317b\uc908 \ufffd\ub300\ub8de\n");
		s.append("    login : \u613f\ufffd\u2501\ufffd\uba2e\uc908 \u6fe1\uc493\ub807\ufffd\ufffdn");
		s.append("    help : \ufffd\uafa9\ufffd\uf9cd\ufffdn");
		s.append("    quit or exit : \u91ab\ub085\uc9ba\n");
		String help = s.toString();
		s = new StringBuffer();
		s.append("\u613f\ufffd\u2501\ufffd\ufffd\ufffd\uafa9\ufffd\uf9cd\ufffdn");
		s.append("    move : \ufffd\uc495\ud26c\ufffd\u317b\uc908 \ufffd\ub300\ub8de\n");
		s.append("    mode : \ufffd\uba2e\ub8de \uf9cf\u2464\ubc76 \ufffd\uafaa\uc19a(SPARQL mode / Manipulation mode)\n");
		s.append("        <SPARQL mode> : SPARQL mode(query)\n");
		s.append("        <Manipulation mode> : Manipulation mode(insert, delete)\n");
		s.append("           add triple : insert { [Subject] [Predicate] [Object] }\n");
		s.append("           delete triple : delete { [Subject] [Predicate] [Object] }\n");		
		s.append("    help : \ufffd\uafa9\ufffd\uf9cd\ufffdn");
		s.append("    quit or exit : \u613f\ufffd\u2501\ufffd\ufffd\uf9cf\u2464\ubc76 \u91ab\ub085\uc9ba\n");
		String adminHelp = s.toString();
		// Full prompts append the service and ">#", for example "<guest@OntoBase/svc>#".
		String prompt = "<guest@OntoBase/";
		String adminPrompt = "<admin@OntoBase/";
		BufferedReader reader = null;
		try{
			reader = new BufferedReader(new InputStreamReader(System.in));
			System.out.println("OntoBase Client Console v0.1Beta\n");
			String service = null;
			String store = null;
			System.out.println("<guest@OntoBase/>\ufffd\uc495\ud26c\ufffd\ufffd\uf9cf\ub086\uc4e3 \ufffd\ub085\uc830\ufffd\uc10f\uaf6d\ufffd\ufffd\n");
			// Both loops repeat until the server confirms a name, so service is always set before
			// the store is asked for.
			while(true){
				System.out.print("service name : ");
				String in = reader.readLine().trim();
				if(mgr.existService(in)){
					service = in;
					break;
				}else{
					System.out.println(in + " service is not exist.");
				}				
			}
			while(true){
				System.out.print("store name : ");
				String in = reader.readLine().trim();
				if(mgr.existStore(service, in)){
					store = in;
					break;
				}else{
					System.out.println(in + " store is not exist.");
				}	
			}
			System.out.println("\n" + service + "/" + store + " \ufffd\u317d\ub117\ufffd\ub300\uc908 \ufffd\ub300\ub8de\ufffd\u2478\ub572\ufffd\ufffd. (SPARQL query mode)\n\n" + SPARQL_HELP);
			System.out.println(help);			
			System.out.print(prompt + service + ">#");
			// isAdmin chooses the command branch, and mmode only matters inside the admin branch.
			// sb gathers query text across lines.
			boolean isAdmin = false;
			boolean mmode = false;
			StringBuffer sb = new StringBuffer();
			while(true){
				String cmd = reader.readLine().trim();
				String str = cmd.trim();
				if(isAdmin){
					if(str.equalsIgnoreCase("move")){
						System.out.println("\n\ufffd\ub300\ub8de\ufffd\ufffd\ufffd\uc495\ud26c\ufffd\ufffd\uf9cf\ub086\uc4e3 \ufffd\ub085\uc830\ufffd\uc10f\uaf6d\ufffd\ufffd");
						System.out.print("service name : ");
						String in = reader.readLine().trim();
						// The service changes, and query is rebound, even if the store check then
						// fails; in that case store keeps its old value.
						if(mgr.existService(in)){
							service = in;
							System.out.print("store name : ");
							in = reader.readLine().trim();
							if(mgr.existStore(service, in)){
								store = in;
								System.out.println("\n" + service + "/" + store + " \ufffd\u317d\ub117\ufffd\ub300\uc908 \ufffd\ub300\ub8de\ufffd\u2478\ub572\ufffd\ufffd (SPARQL query mode)\n\n" + SPARQL_HELP);
							}else{
								System.out.println(in + " store is not exist.");
							}	
						}else{
							System.out.println("\n" + in +" service is not exist.\n");
						}
					}else if(str.equalsIgnoreCase("mode")){
						if(mmode){
							mmode = false;
							System.out.println("\nSPARQL \u8351\uc1f0\u2501 \uf9cf\u2464\ubc76\u6fe1\ufffd\ufffd\uafaa\uc19a\ufffd\u2478\ub572\ufffd\ufffd\n");
						}else{
							mmode = true;
							System.out.println("\nManipulation \uf9cf\u2464\ubc76\u6fe1\ufffd\ufffd\uafaa\uc19a\ufffd\u2478\ub572\ufffd\ufffd\n");
						}						
					}else if(str.equalsIgnoreCase("help")){
						System.out.print("\n" + adminHelp+"\n");
					}else if(str.equalsIgnoreCase("quit") || str.equalsIgnoreCase("exit")){
						// Leaving admin also clears mmode, so a later login starts in SPARQL mode.
						// storeManager stays set. continue skips the admin prompt printed below.
						isAdmin = false;
						mmode = false;
						System.out.println("\n\ufffd\uc1f0\ucef2 \ufffd\u044a\uc29c\ufffd\uba2e\uc908 \ufffd\uafaa\uc19a\ufffd\u2478\ub572\ufffd\ufffd\n");
						System.out.print(prompt + service + ">#");
						continue;
					}else if(str.equalsIgnoreCase("")){
						
					}else{
						// A line ending in ";" continues the query: the semicolon is dropped and
						// the text is buffered. The first line without one completes and runs the
						// query. For example, "SELECT * WHERE;" then "{ ?s ?p ?o }" runs " SELECT
						// * WHERE { ?s ?p ?o }".
						if(str.endsWith(";")){
							sb.append(" " + str.substring(0, str.length()-1));
						}else{
							sb.append(" " + str);
							if(mmode){ //Manipulation query
								mgr.runManipulationQuery(sb.toString());
							}else{//SPARQL query
								mgr.runQuery(service, sb.toString());	
							}
							sb = new StringBuffer();
						}
					}
					// In manipulation mode the prompt gets a "[Manipulation]" suffix so the user
					// can see which mode is active.
					if(mmode){
						System.out.print(adminPrompt + service+"[Manipulation]>#");
						continue;
					}else{
						System.out.print(adminPrompt + service+">#");
						continue;
					}					
				}else{
					if(str.equalsIgnoreCase("move")){
						System.out.println("\n\ufffd\ub300\ub8de\ufffd\ufffd\ufffd\uc495\ud26c\ufffd\ufffd\uf9cf\ub086\uc4e3 \ufffd\ub085\uc830\ufffd\uc10f\uaf6d\ufffd\ufffd");
						System.out.print("service name : ");
						String in = reader.readLine().trim();
						if(mgr.existService(in)){
							service = in;
							System.out.print("store name : ");
							in = reader.readLine().trim();
							if(mgr.existStore(service, in)){
								store = in;
								System.out.println("\n" + service + "/" + store + " \ufffd\u317d\ub117\ufffd\ub300\uc908 \ufffd\ub300\ub8de\ufffd\u2478\ub572\ufffd\ufffd (SPARQL query mode)\n\n" + SPARQL_HELP);
							}else{
								System.out.println(in + " store is not exist.");
							}	
						}else{
							System.out.println("\n" + in +" service is not exist.\n");
						}
					}else if(str.equalsIgnoreCase("login")){
						System.out.println("\n\ufffd\uafa9\uc520\ufffd\ubdbe\ufffd \ufffd\ub085\uc830\ufffd\uc10f\uaf6d\ufffd\ufffd");
						System.out.print("ID : ");
						String id = reader.readLine().trim();
						System.out.println("\ufffd\ubdc0\uc0c7\u745c\ufffd\ufffd\ub085\uc830\ufffd\uc10f\uaf6d\ufffd\ufffd");
						System.out.print("password : ");
						// The eraser thread repeatedly prints a backspace and a space while the
						// password is typed, overwriting echoed characters, and it is halted once
						// the line is read. Unlike the id, the password is not trimmed.
						ConsoleEraser consoleEraser = mgr.new ConsoleEraser();
						consoleEraser.start();
						String pwd = reader.readLine();
						consoleEraser.halt();
						System.out.print("\b");						
						// Login is checked against the current service and store, which become the
						// StoreManager's target.
						if(mgr.checkAccount(id, pwd, service, store)){
							isAdmin = true;
							System.out.println("\n\u613f\ufffd\u2501\ufffd\uba2e\uc908 \ufffd\uafaa\uc19a\ufffd\u2478\ub572\ufffd\ufffd");
							System.out.print("\n"+adminHelp+"\n");
							System.out.print(adminPrompt + service+">#");
							continue;
						}else{
							System.out.println("\n\ufffd\u044a\uc29c\ufffd\ufffd\ufffd\ubea3\ub0ab\u5a9b\ufffd\ufffd\u0449\uceee\u745c\ub301\ufffd \ufffd\ub506\ub4bf\ufffd\ub348\ub58e.\n");
						}						
					}else if(str.equalsIgnoreCase("help")){
						System.out.print("\n" + help+"\n");
					}else if(str.equalsIgnoreCase("quit") || str.equalsIgnoreCase("exit")){
						System.out.println("\n\u91ab\ub085\uc9ba\ufffd\u2478\ub572\ufffd\ufffd\n");
						reader.close();
						break;
					}else if(str.equalsIgnoreCase("")){
						
					}else{
						// Same continuation rule as the admin branch, but guests always run the
						// text as SPARQL.
						if(str.endsWith(";")){
							sb.append(" " + str.substring(0, str.length()-1));
						}else{
							sb.append(" " + str);
							mgr.runQuery(service, sb.toString());	
							sb = new StringBuffer();
						}
					}
					System.out.print(prompt + service + ">#");
				}
			}
		}finally{
			if(reader != null)reader.close();
		}
		System.exit(0);
	}
	/**
	 * An inner, non-static class, so it needs an outer instance; this is why main creates it with
	 * mgr.new. Its run prints without pause until halt is called.
	 */
	public class ConsoleEraser extends Thread{
		private boolean running = true;
		public void run(){
			while(running){
				System.out.print("\b ");
			}
		}
		/**
		 * Clearing the flag lets the run loop end after its current print.
		 */
		public synchronized void halt(){
			running = false;
		}
	}
}
