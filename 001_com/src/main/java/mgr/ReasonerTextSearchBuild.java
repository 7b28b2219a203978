/*
 * Sample run: connects a StoreManager to a server at localhost:9999 with fixed account, service
 * and store names, calls reasonerTextSearchBuild with the work flag "T", and prints "finish..".
 */
package mgr;

import com.list.ontobase.client.mgr.StoreManager;

public class ReasonerTextSearchBuild {
	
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
		
		String workFlag =  "T";
		
		StoreManager mgr1 = new StoreManager( id, pwd, ip, port, service, store);

		mgr1.reasonerTextSearchBuild(workFlag);
		
		System.out.println("finish..");

	}

}
