/*
 * Reads, adds or removes namespace prefix mappings on one store's PrefixMappingManager. The
 * integer at body index 2 chooses the mode, after the same service and store checks the other
 * store commands use. Mode 0 returns all prefixes and URIs as two parallel arrays. Mode 1 sets
 * each prefix from index 3 to the URI at the same position in index 4, and mode 2 removes each
 * prefix listed at index 3. Every exception, including the validation ones, is printed, logged and
 * answered with code -1, and the reply is sent from the finally block.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.log.file.OntoLogger;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.ArrayData;
import com.list.ontobase.msg.message.primitive.BooleanData;
import com.list.ontobase.msg.message.primitive.StringData;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PrefixMappingMsg extends NetMessage{

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@Override
			public void runnable() {
				ResponseMsg response = null;
				OntoLogger systemLogger = null;
				
				try{
					systemLogger = FileLogFactory.getInstance().getSystemLogger();
					String serviceName = body.getString(0);
					String storeName = body.getString(1);
					int type = body.getInt(2);
					
					if(!PropManager.getInstance().getStoreProperties().duplicatedService(serviceName))throw new IllegalBodyException(serviceName+"은 존재하지 않는 서비스 명입니다.");
					
					Service service = StoreServiceManager.getInstance().getServices(serviceName);
					if(service == null)throw new IllegalBodyException("해당 서비스는 서비스 중이 아닙니다.");
					
					if(!PropManager.getInstance().getStoreProperties().duplicateServiceStoreNameList(serviceName, storeName))throw new IllegalBodyException(storeName+"은 존재하지 않는 스토어 명입니다.");
					
					Store store = service.getStore(storeName);
					if(store == null)throw new IllegalBodyException("해당 스토어는 서비스 중이 아닙니다.");
					
					PrefixMappingManager pmm = store.getPrefixMapping();
					
					//조회
					if(type == 0){
						Map<String, String> nsPrefix = pmm.getNsPrefixMap();
						
						Set<Map.Entry<String, String>> set = nsPrefix.entrySet();
						// The size is taken once, and the loop pulls exactly that many entries
						// from the iterator. Both arrays are filled at the same index, so
						// prefixArray[i] and uriArray[i] always come from one entry.
						int size = set.size();
						
						Iterator<Map.Entry<String, String>> iter = set.iterator();
						
						StringData[] prefixArray = new StringData[set.size()];
						StringData[] uriArray = new StringData[set.size()];
						
						for(int i=0; i<size; i++){
							Map.Entry<String, String> e = iter.next();
							
							String prefix = e.getKey();
							String uri = e.getValue();
							
							prefixArray[i] = new StringData(prefix);
							uriArray[i] = new StringData(uri);
						}
						
						// The result is an ArrayData holding two ArrayData: index 0 has the
						// prefixes and index 1 the URIs. With mappings p1->u1 and p2->u2 the
						// client gets [[p1,p2],[u1,u2]] in the map's iteration order, and an empty
						// map gives two empty arrays.
						ArrayData[] ret = new ArrayData[2];
						ret[0] = new ArrayData(prefixArray); 
						ret[1] = new ArrayData(uriArray);
						
						response = new ResponseMsg(1, new ArrayData(ret));
					}
					//추가
					else if(type == 1){
						// Indexes 3 and 4 must hold ArrayData whose items are StringData; any
						// other type there ends in a ClassCastException that is answered with code
						// -1.
						ArrayData prefixList = (ArrayData)body.get(3);
						ArrayData uriList = (ArrayData)body.get(4);
						
						AbsDataFrame[] prefixArray = prefixList.getValue();
						AbsDataFrame[] uriArray = uriList.getValue();
						// The loop runs over the prefix array's length and reads the URI at the
						// same index, so the lists pair by position. For example, prefixes [a, b]
						// with URIs [u1, u2] set a->u1 and b->u2.
						for(int i=0; i<prefixArray.length; i++){
							String prefix = ((StringData)prefixArray[i]).getValue();
							// A null prefix is turned into the empty string, so a null entry
							// addresses the empty prefix rather than reaching setNsPrefix as null.
							if(prefix == null)prefix = "";
							pmm.setNsPrefix(prefix, ((StringData)uriArray[i]).getValue());
						}
						
						// True is returned only after every pair has been applied; if a pair
						// throws partway, the earlier pairs stay set and the reply is -1.
						response = new ResponseMsg(1, new BooleanData(true));
					}
					//삭제
					else if(type == 2){
						ArrayData prefixList = (ArrayData)body.get(3);
						
						AbsDataFrame[] prefixArray = prefixList.getValue();
						for(int i=0; i<prefixArray.length; i++){
							String prefix = ((StringData)prefixArray[i]).getValue();
							// Removal uses the same null-to-empty rule as addition, so a null
							// entry removes the mapping that a null prefix would have added.
							if(prefix == null)prefix = "";
							pmm.removeNsPrefix(prefix);
						}
						
						response = new ResponseMsg(1, new BooleanData(true));
					}
				}catch(Exception e){
					e.printStackTrace();
					systemLogger.error(e);
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				}finally{
					
					send(response);
				}
			}
		};
	}
	
	@Override
	public AbsDataFrame getInstance() {
		return new PrefixMappingMsg();
	}

}
