/*
 * Registers one scheduled add with ScheduleAddManager for a store and service on localhost port
 * 9999, naming a message class.
 */
package schedule;

import com.list.ontobase.client.mgr.ScheduleAddManager;

public class ExtensionPathScheduleAdd {

	public static void main(String[] args) throws Exception {
	
		ScheduleAddManager sam = new ScheduleAddManager();
		
		sam.runScheduleAdd("localhost", "9999", "defaultStore", "defaultService", "201409042051", 2, "com.list.ontobase.mgr.reflector.ClientReqIncExecMsg4");
		
		
	}

}
