/*
 * Stress-tests a SPARQL endpoint: main starts threadCount threads 50 ms apart, all running one
 * shared Runnable that opens its own SparqlQuery client, runs a fixed select on one subject and
 * prints each row with a running index and then a total. Threads are not joined, so main can
 * return while queries still run.
 */
package query.select;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.sparql.resultset.SPARQLResult;
import com.list.ontobase.client.query.SparqlQuery;
import com.list.ontobase.msg.common.OntoException;

/**
 * Stress test that starts one thread per query against the server at ip (args[0]) and port
 * (args[1]), each running the same select and printing its rows.
 */
public class SelectQueryStress {
	SparqlQuery query;

	public static void main(String[] args) {
		
		Runnable runnable = new Runnable() {
			public void run() {
				SparqlQuery query = null;
				SPARQLResult result = null;
				try {
					// Each thread builds its own client; a non-numeric args[1] makes parseInt
					// throw NumberFormatException, which the OntoException catch does not handle.
					query = new SparqlQuery(args[0], Integer.parseInt(args[1]),"defaultService", 1000);

					StringBuffer queryFF = new StringBuffer();
					queryFF.append("select * where { ");
					queryFF.append(" <http://lod.nature.go.kr/resource/Sanguisorba_stipulata_Raf.> ?p  ?o  .");
					queryFF.append("}");

					result = query.execute(queryFF.toString());

					if (result == null)
						System.out.println("SPARQLResult null");
					else {
						// A result object whose set flag is false is reported as "empty" rather
						// than iterated.
						if (!result.isHasBeenSet()) {
							System.out.println("empty");
						} else {
							ResultSet rs = result.getResultSet();
							if (rs != null) {
								QuerySolution qs = null;
								RDFNode s, p, o;
								int i = 0;

								while (rs.hasNext()) {
									qs = rs.nextSolution();
									s = qs.get("?s");
									p = qs.get("?p");
									o = qs.get("?o");

									System.out.println(i + " : " + s + " " + p + " " + o);
									i++;
								}
								System.out.println(" Result Counts : " + i);

							} else
								System.out.println("null");
						}
					}

				} catch (OntoException e) {
					e.printStackTrace();
				}
			}
		};

		long startTime = System.nanoTime();
		// At one start per 50 ms, launching 10000 threads takes about 500 seconds.
		int threadCount = 10000;
		// start a new query thread every 50 ms
		for (int i = 0; i < threadCount; i++) {

			try {
				Thread t = new Thread(runnable);
				t.start();
				Thread.sleep(50);
				System.out.println();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

}
