/*
 * Benchmarks a SPARQL service by sending fourteen fixed queries through a SparqlQuery client and
 * timing each one. The constructor opens the client and builds every query text once, each into
 * its own buffer. run picks one buffer by number, executes it and prints how many solutions came
 * back. main loops over queries 1 to 14, runs each ten times, and prints per-run and average
 * wall-clock times. After construction the buffers are only read, so run may be called any number
 * of times and in any order.
 */
package benchmark;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.sparql.resultset.SPARQLResult;
import com.list.ontobase.client.query.SparqlQuery;
import com.list.ontobase.msg.common.OntoException;

public class LUBMQueryTest {

	/**
	 * Built once in the constructor and reused by every call to run; ip, port, serviceName and
	 * fetchCount are passed to it unchanged.
	 */
	private SparqlQuery query;
	/**
	 * sb1 to sb14 each hold one complete query, selected by the number given to run. Every
	 * appended fragment starts with a space, and that space is what keeps keywords and triple
	 * patterns apart once the fragments are joined.
	 */
	private StringBuffer sb1;
	private StringBuffer sb2;
	private StringBuffer sb3;
	private StringBuffer sb4;
	private StringBuffer sb5;
	private StringBuffer sb6;
	private StringBuffer sb7;
	private StringBuffer sb8;
	private StringBuffer sb9;
	private StringBuffer sb10;
	private StringBuffer sb11;
	private StringBuffer sb12;
	private StringBuffer sb13;
	private StringBuffer sb14;
	
	/**
	 * If the SparqlQuery constructor throws OntoException, it propagates before any query buffer
	 * is built.
	 */
	public LUBMQueryTest(String ip, int port, String serviceName, int fetchCount) throws OntoException {
		query = new SparqlQuery(ip, port, serviceName, fetchCount);
		 
		sb1 = new StringBuffer();
		sb1.append(" PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#>");
		sb1.append(" PREFIX ub:<http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>");
		sb1.append(" SELECT ?X");
		sb1.append(" WHERE");
		sb1.append(" {");
		// Triple patterns in a group are separated by " ."; the last pattern in each query has no
		// period, which SPARQL allows.
		sb1.append(" ?X rdf:type ub:GraduateStudent .");
		sb1.append(" ?X ub:takesCourse <http://www.Department0.University0.edu/GraduateCourse0>");
		sb1.append(" }");
		
		sb2 = new StringBuffer();
		sb2.append(" PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#>");
		sb2.append(" PREFIX ub:<http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>");
		sb2.append(" SELECT ?X ?Y ?Z");
		sb2.append(" WHERE");
		sb2.append(" {");
		sb2.append(" ?X rdf:type ub:GraduateStudent .");
		sb2.append(" ?Y rdf:type ub:University .");
		sb2.append(" ?Z rdf:type ub:Department .");
		sb2.append(" ?X ub:memberOf ?Z .");
		sb2.append(" ?Z ub:subOrganizationOf ?Y .");
		sb2.append(" ?X ub:undergraduateDegreeFrom ?Y");
		sb2.append(" }");
		
		sb3 = new StringBuffer();
		// Unlike sb1 and sb2, these prefix declarations have a space after the colon; SPARQL
		// accepts either form, so the query means the same.
		sb3.append(" PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>");
		sb3.append(" PREFIX ub: <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>");
		sb3.append(" SELECT ?X");
		sb3.append(" WHERE");
		sb3.append(" {");
		sb3.append(" ?X rdf:type ub:Publication .");
		sb3.append(" ?X ub:publicationAuthor <http://www.Department0.University0.edu/AssistantProfessor0>");
		sb3.append(" }");
	    
		sb4 = new StringBuffer();
		sb4.append(" PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>");
		sb4.append(" PREFIX ub: <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>");
		sb4.append(" SELECT ?X ?Y1 ?Y2 ?Y3");
		sb4.append(" WHERE");
		sb4.append(" {");
		sb4.append(" ?X rdf:type ub:Professor .");
		sb4.append(" ?X ub:worksFor <http://www.Department0.University0.edu> .");
		sb4.append(" ?X ub:name ?Y1 .");
		sb4.append(" ?X ub:emailAddress ?Y2 .");
		sb4.append(" ?X ub:telephone ?Y3");
		sb4.append(" }");
		
		sb5 = new StringBuffer();
		sb5.append(" PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>");
		sb5.append(" PREFIX ub: <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>");
		sb5.append(" SELECT ?X");
		sb5.append(" WHERE");
		sb5.append(" {");
		sb5.append(" ?X rdf:type ub:Person .");
		sb5.append(" ?X ub:memberOf <http://www.Department0.University0.edu>");
		sb5.append(" }");
		
		sb6 = new StringBuffer();
		sb6.append(" PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#>");
		sb6.append(" PREFIX ub:<http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>");
		sb6.append(" SELECT ?X");
		sb6.append(" WHERE");
		sb6.append(" {");
		// This is a single pattern with no fixed resource, so its result size grows with every
		// student in the dataset.
		sb6.append(" ?X rdf:type ub:Student");
		sb6.append(" }");
		
		sb7 = new StringBuffer();
		sb7.append(" PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>");
		sb7.append(" PREFIX ub: <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>");
		sb7.append(" SELECT ?X ?Y");
		sb7.append(" WHERE");
		sb7.append(" {");
		sb7.append(" ?X rdf:type ub:Student .");
		sb7.append(" ?Y rdf:type ub:Course .");
		sb7.append(" ?X ub:takesCourse ?Y .");
		sb7.append(" <http://www.Department0.University0.edu/AssociateProfessor0> ub:teacherOf ?Y");
		sb7.append(" }");
		
	
		sb8 = new StringBuffer();
		sb8.append(" PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>");
		sb8.append(" PREFIX ub: <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>");
		sb8.append(" SELECT ?X ?Y ?Z");
		sb8.append(" WHERE");
		sb8.append(" {");
		sb8.append(" ?X rdf:type ub:Student .");
		sb8.append(" ?Y rdf:type ub:Department .");
		sb8.append(" ?X ub:memberOf ?Y .");
		sb8.append(" ?Y ub:subOrganizationOf <http://www.University0.edu> .");
		sb8.append(" ?X ub:emailAddress ?Z");
		sb8.append(" }");
		
		sb9 = new StringBuffer();
		sb9.append(" PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>");
		sb9.append(" PREFIX ub: <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>");
		sb9.append(" SELECT ?X ?Y ?Z");
		sb9.append(" WHERE");
		sb9.append(" {");
		sb9.append(" ?X rdf:type ub:Student .");
		sb9.append(" ?Y rdf:type ub:Faculty .");
		sb9.append(" ?Z rdf:type ub:Course .");
		sb9.append(" ?X ub:advisor ?Y .");
		sb9.append(" ?Y ub:teacherOf ?Z .");
		sb9.append(" ?X ub:takesCourse ?Z");
		sb9.append(" }");
		
		sb10 = new StringBuffer();
		sb10.append(" PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>");
		sb10.append(" PREFIX ub: <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>");
		sb10.append(" SELECT ?X");
		sb10.append(" WHERE");
		sb10.append(" {");
		sb10.append(" ?X rdf:type ub:Student .");
		sb10.append(" ?X ub:takesCourse <http://www.Department0.University0.edu/GraduateCourse0>");
		sb10.append(" }");
		
		sb11 = new StringBuffer();
		sb11.append(" PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>");
		sb11.append(" PREFIX ub: <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>");
		sb11.append(" SELECT ?X");
		sb11.append(" WHERE");
		sb11.append(" {");
		sb11.append(" ?X rdf:type ub:ResearchGroup .");
		sb11.append(" ?X ub:subOrganizationOf <http://www.University0.edu>");
		sb11.append(" }");
		
		sb12 = new StringBuffer();
		sb12.append(" PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>");
		sb12.append(" PREFIX ub: <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>");
		sb12.append(" SELECT ?X ?Y");
		sb12.append(" WHERE");
		sb12.append(" {");
		sb12.append(" ?X rdf:type ub:Chair .");
		sb12.append(" ?Y rdf:type ub:Department .");
		sb12.append(" ?X ub:worksFor ?Y .");
		sb12.append(" ?Y ub:subOrganizationOf <http://www.University0.edu>");
		sb12.append(" }");
		
		sb13 = new StringBuffer();
		sb13.append(" PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>");
		sb13.append(" PREFIX ub: <http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>");
		sb13.append(" SELECT ?X");
		sb13.append(" WHERE");
		sb13.append(" {");
		sb13.append(" ?X rdf:type ub:Person .");
		sb13.append(" <http://www.University0.edu> ub:hasAlumnus ?X");
		sb13.append(" }");
		
		sb14 = new StringBuffer();
		sb14.append(" PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#>");
		sb14.append(" PREFIX ub:<http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#>");
		sb14.append(" SELECT ?X");
		sb14.append(" WHERE");
		sb14.append(" {");
		sb14.append(" ?X rdf:type ub:UndergraduateStudent");
		sb14.append(" }");
	}

	/**
	 * Runs the LUBM query with the given number (1 to 14) and prints
	 * the number of results.
	 * 
	 * @param queryType
	 * @throws OntoException
	 */
	public void run(int queryType) throws OntoException {

		// For any number outside 1 to 14, the default branch only breaks, so queryString stays
		// null and that null is what gets passed to execute.
		String queryString = null;
		switch (queryType) {
		case 1:
			queryString = sb1.toString();
			break;
		case 2:
			queryString = sb2.toString();
			break;
		case 3:
			queryString = sb3.toString();
			break;
		case 4:
			queryString = sb4.toString();
			break;
		case 5:
			queryString = sb5.toString();
			break;
		case 6:
			queryString = sb6.toString();
			break;
		case 7:
			queryString = sb7.toString();
			break;
		case 8:
			queryString = sb8.toString();
			break;
		case 9:
			queryString = sb9.toString();
			break;
		case 10:
			queryString = sb10.toString();
			break;
		case 11:
			queryString = sb11.toString();
			break;
		case 12:
			queryString = sb12.toString();
			break;
		case 13:
			queryString = sb13.toString();
			break;
		case 14:
			queryString = sb14.toString();
			break;
		default:
			break;
		}
		// For numbers outside 1 to 14 this call receives null, and the client decides what happens
		// with it.
		SPARQLResult result = this.query.execute(queryString);
		// There are three distinct markers: "SPARQLResult null" when there is no result object,
		// "empty" when isHasBeenSet is false, and "null" when there is no result set. These use
		// println, while the count uses print so that main's " / time=" text lands on the same
		// line as the count.
		if (result == null) {
			System.out.println("SPARQLResult null");
		} else if (!result.isHasBeenSet()) {
			System.out.println("empty");
		} else {
			ResultSet rs = result.getResultSet();
			if (rs != null) {
				int count = 0;
				// The whole result set is consumed solution by solution, so the time measured in
				// main includes pulling every row to the client. For example, three solutions make
				// the loop run three times and print " count=3".
				while (rs.hasNext()) {
					rs.nextSolution(); 
					count++;
				}
				System.out.print(" count=" + count);
			} else {
				System.out.println("null");
			}
		}
	}

	/**
	 * Connection settings and counts are fixed in code; args is never read.
	 */
	public static void main( String[] args ) throws Exception {
		String ip = "localhost";
		int port = 9999;
		String serviceName = "defaultService";
		// Passed to SparqlQuery as its fetchCount argument.
		int fetchSize = 1000000;
		int runCountPerQuery = 10;
		
		LUBMQueryTest lubm = new LUBMQueryTest(ip, port, serviceName, fetchSize);

		// i runs from 1 through 14, which matches run's switch cases exactly, so every run gets a
		// real query.
		for (int i = 1; i <= 14; i++) {
			System.out.println("[Query " + i + "] ");
			
			long sum = 0L;
			for (int j = 0; j < runCountPerQuery; j++) {
				// The timing brackets only run(i), which covers execute, counting and printing.
				// currentTimeMillis gives millisecond resolution, so very fast runs can show
				// time=0.
				long start = System.currentTimeMillis();
				lubm.run(i);
				long end = System.currentTimeMillis();
				
				long time = end - start;
				sum += time;
				System.out.println(" / time=" + time + " ms ");
			}
			// Long integer division truncates the average. For example, a sum of 1234 ms over 10
			// runs prints 123 ms. A runCountPerQuery of 0 would throw ArithmeticException here.
			System.out.println(" => avg: " + (sum / runCountPerQuery) + " ms");
		}
	}

}
