package com.list.ontobase.client.query;

import com.list.ontobase.msg.common.OntoException;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.sparql.resultset.SPARQLResult;

public class QueryRsltTTLParsing {
	private int totalCount = 0;
	private int fetchCount = 100000;
	private SparqlQuery query;
	private String fileName="";

	public QueryRsltTTLParsing(String ip, int port, String serviceName, int fetchCount)
			throws OntoException {
		this.fetchCount = fetchCount;
		query = new SparqlQuery(ip, port, serviceName, fetchCount);
	}


	/**
	 * Writes every row of the query to a new .nt file under exportLoc and returns its name. When
	 * fetchCount is not 0, the same query is re-run with a growing OFFSET while each page comes
	 * back full.
	 */
	public String selectQuery(String queryString, String exportLoc)
			throws OntoException {
		// 시작시간
		long time = System.currentTimeMillis(); // 현재 시간을 Millisecond 형태로 출력
		SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timestamp = dayTime.format(new Date(time));
		
		System.out.println("Query Starting..." + timestamp);
		
		BufferedWriter out = setWriter(exportLoc);
		// Stays false if a page gives no result set, which ends the loop.
		boolean hasMore = false; // 한 번에 100000건이 export되면 true
		String tempQuery = queryString;
		int cnt = 1;
		
		if(this.fetchCount == 0) { 
			SPARQLResult result = query.execute(tempQuery);

			if (result.isHasBeenSet() == false) {
				System.out.println("empty");
				closeWriter(out);
			} else {
				ResultSet rs = result.getResultSet();
				if (rs == null) {
					System.out.println("null");
					closeWriter(out);
				}else{
					hasMore = resultExport(rs, out);
				}
			}
		} else { 
			do {
				SPARQLResult result = query.execute(tempQuery);
				hasMore = false;
				if (result == null) { 
					System.out.println("SPARQLResult null");
					closeWriter(out);
				} else if (result.isHasBeenSet() == false) {
					System.out.println("empty");
					closeWriter(out);
				} else {
					ResultSet rs = result.getResultSet();
					if (rs == null) {
						System.out.println("null");
						closeWriter(out);
					} else {
						hasMore = resultExport(rs, out);
						// The next page starts right after the rows already written, assuming the
						// server returns exactly fetchCount rows per page. For example, cnt=2 with
						// a fetchCount of 100000 gives " OFFSET 200000".
						int offset = cnt * this.fetchCount;
						tempQuery = queryString + " OFFSET " + offset;
						cnt++;
					}
				}
			} while (hasMore);
		}
		return fileName;
	}

	private BufferedWriter setWriter(String exportLoc) {
		FileOutputStream fileStream = null;
		OutputStreamWriter streamWriter = null;
		BufferedWriter out = null;

		// The file name has second resolution, so two exports in the same second write to the same
		// path. exportLoc is joined without a separator, so it needs a trailing one.
		fileName = "export_" + curTime() + ".nt";
		String fullPath = exportLoc + fileName;

		try {
			fileStream = new FileOutputStream(fullPath);
			streamWriter = new OutputStreamWriter(fileStream, "UTF-8");
			out = new BufferedWriter(streamWriter);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out;
	}

	private void closeWriter(BufferedWriter out) {
		try {
			out.flush();
			out.close();
			long time = System.currentTimeMillis(); // 현재 시간을 Millisecond 형태로 출력
			SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String timestamp = dayTime.format(new Date(time));
			System.out.println(">> file export success!  " + timestamp );
			System.out.println("exported triples count :: " + totalCount );
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public boolean resultExport(ResultSet rs, BufferedWriter out)
			throws OntoException {
		// 패치 사이즈 단위에 문제가 있을 경우..
		// 패치 사이즈만큼 결과가 출력된 경우 반복될 수 있다
		boolean hasMore = false;
		int count = 0;
		
		long time = System.currentTimeMillis(); // 현재 시간을 Millisecond 형태로 출력
		SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timestamp = dayTime.format(new Date(time));
		System.out.println("Exporting..." + timestamp );
		
		try {
			while (rs.hasNext()) {
				QuerySolution solution = rs.nextSolution();
				// Each row must bind the variables s, p and o; an unbound o makes this throw, and
				// the catch below ends the export with an OntoException.
				RDFNode s = solution.get("s");
				RDFNode p = solution.get("p");
				RDFNode o = solution.get("o");
				String object ="";
				String triple="";
				// Literals are escaped and written with their language tag or datatype, blank
				// nodes get a label, and anything else is wrapped in angle brackets.
				if(o.isLiteral()){
					object = ntLiteral((Literal) o);
				}else if(o.isAnon()){
					object = ntBlank(((Resource) o).getId().getLabelString());
				}else{
					object = '<' + o.toString() + '>';
				}
				
				String subject = s.isAnon() ? ntBlank(((Resource) s).getId().getLabelString()) : "<" + s + ">";
				triple= subject + " " + "<" + p + ">" + " " + object +  " "+ '.'; 
				out.write(triple);
				out.newLine();
				
				count++;
				// totalCount accumulates over every page of one instance and is never reset.
				totalCount++;
				
				if (count % 5000 == 0) {
					System.out.println(totalCount + " client triples exported..");
				}
			}
			out.flush();

		} catch (Exception e) {
			e.printStackTrace();
			throw new OntoException(fileName + " file export failed", e);
		} finally {
			// The writer stays open between pages and is closed only once paging ends; fetchCount
			// of 0 means one unpaged query, so it is always closed here.
			if (this.fetchCount != 0) { 
				// Only a page of exactly fetchCount rows signals another page, so a result set whose
				// size is a multiple of fetchCount costs one extra query that returns zero rows and
				// then closes the file.
				if (count == this.fetchCount) {
					hasMore = true;
					System.out.println("continued...");
				}else{
					closeWriter(out);
				}
			}else{
				closeWriter(out);
			}
		}
		return hasMore;
	}

	private static String ntLiteral(Literal lit) {
		StringBuilder sb = new StringBuilder("\"");
		String lex = lit.getLexicalForm();
		for (int i = 0; i < lex.length(); i++) {
			char c = lex.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default: sb.append(c);
			}
		}
		sb.append('"');
		String lang = lit.getLanguage();
		String dt = lit.getDatatypeURI();
		if (lang != null && lang.length() > 0) {
			sb.append('@').append(lang);
		} else if (dt != null) {
			sb.append("^^<").append(dt).append('>');
		}
		return sb.toString();
	}

	private static String ntBlank(String label) {
		StringBuilder sb = new StringBuilder("_:b");
		for (int i = 0; i < label.length(); i++) {
			sb.append(String.format("%04X", (int) label.charAt(i)));
		}
		return sb.toString();
	}

	public String curTime() {
		long time = System.currentTimeMillis(); // 현재 시간을 Millisecond 형태로 출력
		SimpleDateFormat dayTime = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String curTime = dayTime.format(new Date(time));
		return curTime;
	}

	public String queryRsltProcess(StringBuffer query, String exportLoc) throws OntoException{
		return selectQuery(query.toString(), exportLoc);
	}

}
