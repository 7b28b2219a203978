/*
 * On each timer firing, derives a cutoff time from the log-retention setting. It deletes stored
 * work results older than that cutoff, then has the redo log of every running store roll and keep
 * entries relative to the same cutoff.
 */
package com.list.ontobase.framework.service.timer;

import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.repository.redo.RedoLogService;
import com.list.ontobase.database.handler.StoreWorkResultDB;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.util.date.DateUtil;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class RedoTask extends TimerTask{
	
	@Override
	public void run() {
	    
	    int date = PropManager.getInstance().getSystemProp().getLogRemainDate();
	        
		Connection _conn = null;		
		try {
			// addDate gets the retention value negated, so the cutoff lies before now; the same
			// millisecond value drives both clean-ups.
			long time = DateUtil.addDate(-date).getTimeInMillis();
			StoreWorkResultDB db = new StoreWorkResultDB();
			_conn = ConnectionFactory.getConnection();
			//remove old work results from the database
			db.removeResultWork(_conn, new Timestamp(time));
			ConcurrentHashMap<String,Service> servicesMap = StoreServiceManager.getInstance().getServices();
			Collection<Service> services = servicesMap.values();
			Iterator<Service> serviceIter = services.iterator();
			//service loop
			while (serviceIter.hasNext()) {
				Service service = serviceIter.next();
				ConcurrentHashMap<String,Store> storesMap = service.getStoreSet();
				Collection<Store> stores = storesMap.values();
				Iterator<Store> storeIter = stores.iterator();
				//store loop
				while (storeIter.hasNext()) {					
					Store store = storeIter.next();															
					RepositoryService rep = store.getRepository();
					RedoLogService redo = rep.getRedoLogService();
					// Stores without a redo log are skipped.
					if (redo != null) {						
						redo.rollAndKeep(time);		
					}											
				}								
			}						
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			ConnectionFactory.release(_conn);
		}
		
	}

}
