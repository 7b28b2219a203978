/*
 * Sample run: connects a StoreManager to a server at localhost:9999 with fixed names, calls
 * initStore, then passes ./example/data/full to bulkLoading and prints "finish..".
 */
package mgr;

import com.list.ontobase.client.mgr.StoreManager;

public class FileFullBuild {
	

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

		// Called before bulkLoading, so the load works on whatever initStore leaves in the store.
		mgr1.initStore();
		
		String dirName = 	"./example/data/full";
		
		mgr1.bulkLoading(dirName);
		
		System.out.println("finish..");

	}
	

}
