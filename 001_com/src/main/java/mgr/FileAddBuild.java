/*
 * Sample run: connects a StoreManager to a server at localhost:9999 with fixed account, service
 * and store names, passes the ./example/data/add directory to addFiles, and prints "finish..".
 */
package mgr;

import com.list.ontobase.client.mgr.StoreManager;

public class FileAddBuild {
	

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

		String dirName = 	"./example/data/add";
		
		// The count that addFiles returns is not used here.
		mgr1.addFiles(dirName);
		
		System.out.println("finish..");

	}
	

}
