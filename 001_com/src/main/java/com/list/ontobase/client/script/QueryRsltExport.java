/*
 * Runs one SPARQL query through SparqlQuery and writes its answer as an RDF file under exportLoc.
 * Each query-type method checks the SPARQLResult for null or unset, turns what it holds into a
 * Jena Model and passes it to modelExport, which picks the file extension and serialization from
 * the same exportType. SELECT rows and ASK booleans are first turned into models with RDFOutput.
 * DESCRIBE and CONSTRUCT use the model returned directly. main reads the query text from a file
 * and dispatches on queryType.
 */
package com.list.ontobase.client.script;

import com.list.ontobase.client.query.SparqlQuery;
import com.list.ontobase.msg.common.OntoException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.resultset.RDFOutput;
import com.hp.hpl.jena.sparql.resultset.SPARQLResult;

public class QueryRsltExport {
	public static StringBuffer help = new StringBuffer() ;
	
	static {
		help.append("Help: ");
		help.append("QueryTest : [ip] [port] [service] [fetchSize] [queryType] [queryFile]\n") ;
		help.append(" queryType  : 1(select), 2(ask), 3(describe), 4(construct)\n") ;
	}
	
	/**
	 * LANGS and EXTN are read by the same index, exportType minus one, so the two arrays must stay
	 * the same length and in the same order.
	 */
	public static final String[] LANGS = {"RDF/XML", "TTL", "N-TRIPLE"} ;
	public static final String[] EXTN = {".rdf", ".ttl", ".nt"} ;
	
	private SparqlQuery query ;
	
	public QueryRsltExport(String ip, int port, String serviceName, int fetchCount) throws OntoException {
		query = new SparqlQuery(ip,port,serviceName,fetchCount);
	}
	
	/**
	 * A missing result or result set only prints a message, and no file is created.
	 */
	public void selectQuery(String queryString, int exportType, String exportLoc) throws OntoException {
		SPARQLResult result = query.execute(queryString);

		if (result == null) {
			System.out.println("SPARQLResult null");

		} else if (result.isHasBeenSet() == false) {
			System.out.println("empty");

		} else {
			ResultSet rs = result.getResultSet();
			if (rs == null) {
				System.out.println("null");

			} else {
				resultExport(rs, exportType, exportLoc);

			}
		}
	}
	
	public void askQuery(String queryString, int exportType, String exportLoc) throws OntoException {
		SPARQLResult result = query.execute(queryString);

		if (result == null) {
			System.out.println("SPARQLResult null");

		} else if (result.isHasBeenSet() == false) {
			System.out.println("empty");

		} else {
			// The boolean answer is turned into an RDF model so it can be written with the same
			// serializations as the other query types.
			boolean boolResult = result.getBooleanResult();
			System.out.println(">>> result=" +boolResult);
			modelExport(new RDFOutput().toModel(boolResult), exportType, exportLoc);
		}
	}
	
	/**
	 * Handled the same way as constructQuery: the server's model is written as it is, with no
	 * conversion.
	 */
	public void describeQuery(String queryString, int exportType, String exportLoc) throws OntoException {
		SPARQLResult result = query.execute(queryString);

		if (result == null) {
			System.out.println("SPARQLResult null");

		} else if (result.isHasBeenSet() == false) {
			System.out.println("empty");

		} else {
			Model model = result.getModel();
			if (model == null) {
				System.out.println("null");

			} else {
				modelExport(model, exportType, exportLoc);

			}
		}
	}
	
	public void constructQuery(String queryString, int exportType, String exportLoc) throws OntoException {
		SPARQLResult result = query.execute(queryString);

		if (result == null) {
			System.out.println("SPARQLResult null");

		} else if (result.isHasBeenSet() == false) {
			System.out.println("empty");

		} else {
			Model model = result.getModel();
			if (model == null) {
				System.out.println("null");

			} else {
				modelExport(model, exportType, exportLoc);

			}
		}
	}
	
	public void resultExport(ResultSet rs, int exportType, String exportLoc) throws OntoException {
		modelExport(new RDFOutput().toModel(rs), exportType, exportLoc);
	}

	/**
	 * exportLoc is joined to the file name with no separator, so it must end with one. For
	 * example, "/data/" with type 2 gives /data/export_<yyyyMMdd_HHmm>.ttl.
	 */
	private void modelExport(Model model, int exportType, String exportLoc) throws OntoException {
		
		String fileNM = null ;
		String fullPath = null ; 
		
		switch (exportType) {
		case 1:
			fileNM = "export_" + curTime() + EXTN[0];
			break;
		case 2:
			fileNM = "export_" + curTime() + EXTN[1];
			break;
		case 3:
			fileNM = "export_" + curTime() + EXTN[2];
			break;
		// Any other exportType still opens a file named invalid_export_type. Nothing is written to
		// it, so it stays empty.
		default:
			fileNM = "invalid_export_type" ;
			break;
		}
		
		try {
			fullPath = exportLoc+fileNM ;
			OutputStream out = new FileOutputStream(fullPath);

			switch (exportType) {
			case 1:
				model.write(out, LANGS[0]);
				break;
			case 2:
				model.write(out, LANGS[1]);
				break;
			case 3:
				model.write(out, LANGS[2]);
				break;
			default:
				System.out.println("invalid_export_type! type_check!");
				break;
			}

			System.out.println(fullPath + " file export success!");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new OntoException(fullPath + " file export failed", e);
		}
	}

	
	public String curTime() {

		long time = System.currentTimeMillis(); // 현재 시간을 Millisecond 형태로 출력
		// Two runs within the same minute give the same name.
		SimpleDateFormat dayTime = new SimpleDateFormat("yyyyMMdd_HHmm");
		String curTime = dayTime.format(new Date(time));

		return curTime;
	}
	
	/**
	 * 쿼리 파일을 실행하고 결과를 파일로 export한다.
	 * 인자: [ip] [port] [service] [fetchSize] [queryType] [queryFile] [exportType] [exportLoc]
	 * 
	 * @param args
	 * @throws OntoException
	 */
	public static void main(String[] args) throws OntoException {
		// main needs eight arguments: the six listed in help, plus exportType (1 RDF/XML, 2
		// Turtle, 3 N-Triples) and exportLoc.
		if (args.length < 8) {
			System.out.println("Please, check argument..");
			System.out.println(help.toString());
			System.exit(-1);
		}

		String ip = args[0];
		// These numeric arguments are parsed without checks, so a non-numeric value throws
		// NumberFormatException before any query runs.
		int port = Integer.parseInt(args[1]);
		String serviceName = args[2];
		int fetchSize = Integer.parseInt(args[3]);
		int queryType = Integer.parseInt(args[4]);
		String queryFile = args[5];
		int exportType = Integer.parseInt(args[6]);
		String exportLoc = args[7];
		
		StringBuffer queryString = new StringBuffer();
		
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(new File(queryFile)));
			String line = null;
			while ((line = br.readLine()) != null) {
				// The line breaks are restored because readLine strips them. Without them, a
				// SPARQL # comment would swallow the rest of the query.
				queryString.append(line+"\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException _e) {
				}
			}
		}
		
		QueryRsltExport qre = new QueryRsltExport(ip,port,serviceName,fetchSize);
		
		System.out.println(queryString.toString());
		// A queryType outside 1–4 falls through every branch, so main ends without running the
		// query or writing a file.
		if(queryType==1){
			qre.selectQuery(queryString.toString(),exportType, exportLoc);
		}else if(queryType==2){
			qre.askQuery(queryString.toString(),exportType, exportLoc); 
		}else if(queryType==3){
			qre.describeQuery(queryString.toString(),exportType, exportLoc);
		}else if(queryType==4){
			qre.constructQuery(queryString.toString(),exportType, exportLoc);
		}
	}
}
