/*
 * Command-line SPARQL runner: main reads a query from a file, builds a QueryTest wrapping one
 * SparqlQuery for the given ip, port, service and fetch size, and calls one of four methods chosen
 * by queryType. Each method sends the text through query.execute and prints the part of the
 * SPARQLResult that fits the query form: solution rows, a boolean or an RDF model.
 */
package com.list.ontobase.client.script;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.resultset.SPARQLResult;
import com.list.ontobase.client.query.SparqlQuery;
import com.list.ontobase.msg.common.OntoException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

public class QueryTest {
	
	public static StringBuffer help = new StringBuffer();
	
	static
	{
		help.append("Help: ");
		help.append("QueryTest : [ip] [port] [service] [fetchSize] [queryType] [queryFile]\n");
		help.append(" queryType  : 1(select), 2(ask), 3(describe), 4(construct)\n");
	}
	
	/**
	 * Created once in the constructor and reused by all four query methods.
	 */
	private SparqlQuery query;
	
	public QueryTest(String ip, int port, String serviceName, int fetchCount) throws OntoException
	{
		query = new SparqlQuery(ip, port, serviceName, fetchCount);
		
	}
	
	public void selectQuery(String queryString) throws OntoException
	{
		SPARQLResult result = query.execute(queryString);

		
		// A null result and a result whose isHasBeenSet is false are reported separately, and rows
		// are read only in the third case.
		if(result == null)
		{
			System.out.println("SPARQLResult null");
		}else if(!result.isHasBeenSet())
		{
			System.out.println("empty");
		}else
		{
			ResultSet rs = result.getResultSet();
			
			if(rs != null )
			{
				int count = 0;
				// Solutions are printed as they are consumed, so the count equals the number of
				// rows printed; it goes out with print, leaving no trailing newline.
				while (rs.hasNext()) {
		            System.out.println(rs.nextSolution());
		            count ++;
		        }
				
				System.out.print(" count=" + count);
			}else
				System.out.println("null");
		}
	}
	

	public void askQuery(String queryString) throws OntoException
	{
		SPARQLResult result = query.execute(queryString);
		
		// Reads the true or false answer that an ASK query yields.
		boolean re = result.getBooleanResult();
		System.out.println(">>> result=" + re);
		
	}
	
	public void describeQuery(String queryString) throws OntoException
	{
		SPARQLResult result = query.execute(queryString);
		
		Model model = result.getModel();
		
		if(model == null)
		{
			System.out.println("null");
		}else
		{
			// Model.write with an OutputStream uses Jena's default RDF/XML syntax.
			model.write(System.out);	
		}
		
	}
	
	public void constructQuery(String queryString) throws OntoException
	{
		SPARQLResult result = query.execute(queryString);
		
		Model model = result.getModel();
		
		if(model == null)
		{
			System.out.println("null");
		}else 
		{
			// Uses the Writer form of Model.write, through a PrintWriter wrapped around
			// System.out.
			model.write(new PrintWriter(System.out));
			
		}
	}

	
	
	public static void main(String[] args) throws OntoException
	{
		
		// Fewer than six arguments prints the usage and exits with -1.
		if(args.length < 6)
		{
			System.out.println("Please, check argument..");
			System.out.println(help.toString());
			
			System.exit(-1);
		}
		
		
		////////// parameter setting
		String ip = args[0];
		int port = Integer.parseInt(args[1]);
		String serviceName = args[2];

		int fetchSize = Integer.parseInt(args[3]);
		
		//queryType  : 1(select), 2(ask), 3(describe), 4(construct)
		int queryType = Integer.parseInt(args[4]);
	
		String queryFile = args[5];
		/////////////////////////////////////////
		
		StringBuffer queryString = new StringBuffer();
		
		BufferedReader br = null;
		
		try
		{  
			br = new BufferedReader(new FileReader(new File(queryFile)));
			
		    String line = null;
		    
		    while((line = br.readLine()) != null)
		    {
		    	// Each line gets its "\n" back, so a SPARQL "#" comment ends where it did in the
		    	// file instead of swallowing the lines that follow.
		    	queryString.append(line + "\n");
		    }
		    
		}catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
			
		}finally
		{
		    // Errors while closing the reader are ignored; the query text is already in the
		    // buffer.
		    if ( br != null) try{ br.close(); }catch (IOException e){}
		}
		
		QueryTest test = new QueryTest(ip, port, serviceName, fetchSize);
		
		// A queryType outside 1 to 4 runs no query, although the QueryTest and its connection have
		// already been created.
		if(queryType == 1)
		{
			test.selectQuery(queryString.toString());
		}else if(queryType == 2)
		{
			test.askQuery(queryString.toString());
		}else if(queryType == 3)
		{
			test.describeQuery(queryString.toString());
		}else if(queryType == 4)
		{
			test.constructQuery(queryString.toString());
		}
		
	}
	
	

}
