/*
 * Sample run: connects a StoreManager to a server at localhost:9999 with fixed names. It builds
 * one graph-level Triple, testWine rdf:type Wine, from three Nodes and passes it to addTriple,
 * working below the Model API used by ModelAddBuild.
 */
package mgr;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.test.NodeCreateUtils;
import com.list.ontobase.client.mgr.StoreManager;

public class TripleAddBuild {
	

	public static void main(String[] args) throws Exception
	{

		////////// parameter setting
		String id = "admin";
		String pwd = "<password>";
		String ip = "localhost";
		int port = 9999;
		String service = "defaultService";
		String store = "defaultStore";
		/////////////////////////////////////////
		
		StoreManager mgr1 = new StoreManager( id, pwd, ip, port, service, store);

		// The Nodes come from Jena's NodeCreateUtils, a class in its test package, which builds
		// each Node from a plain string.
		Node s = NodeCreateUtils.create("http://www.w3.org/TR/2003/PR-owl-guide-20031209/wine#testWine");
		Node p = NodeCreateUtils.create("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
		Node o = NodeCreateUtils.create("http://www.w3.org/TR/2003/PR-owl-guide-20031209/wine#Wine");
		
		Triple triple = new Triple(s, p, o);
		
		mgr1.addTriple(triple);
		
		System.out.println("finish..");

	}
	

}
