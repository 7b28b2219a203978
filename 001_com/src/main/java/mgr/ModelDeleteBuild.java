/*
 * Sample run: connects a StoreManager to a server at localhost:9999 with fixed names. It builds
 * the same one-statement Jena model as ModelAddBuild, testWine rdf:type Wine, and passes it to
 * deleteModel before printing "finish..".
 */
package mgr;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.list.ontobase.client.mgr.StoreManager;

public class ModelDeleteBuild {
	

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

		// The statement matches the one ModelAddBuild sends, so this run targets exactly what that
		// run adds.
		Model model = ModelFactory.createDefaultModel();
		Resource s = model.createResource("http://www.w3.org/TR/2003/PR-owl-guide-20031209/wine#testWine");
		Property p = model.createProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
		Resource o = model.createResource("http://www.w3.org/TR/2003/PR-owl-guide-20031209/wine#Wine");
		
		model.add(s, p, o);
		
		mgr1.deleteModel(model);
		
		System.out.println("finish..");

	}
	

}
