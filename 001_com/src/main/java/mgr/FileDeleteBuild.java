/*
 * Sample run: connects a StoreManager to a server at localhost:9999 with fixed account, service
 * and store names, passes ./example/data/add to deleteFiles, and prints "finish..".
 */
package mgr;

import com.list.ontobase.client.mgr.StoreManager;

public class FileDeleteBuild {
	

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

		// The same directory that FileAddBuild passes to addFiles.
		String dirName = 	"./example/data/add";
		
		mgr1.deleteFiles(dirName);
		
		System.out.println("finish..");

	}
	

}
