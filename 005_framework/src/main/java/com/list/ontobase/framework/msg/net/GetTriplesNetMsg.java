/*
 * Exports the raw triples of a store. After the service and store checks, it takes the
 * repository's fact, axiom and inferred triple iterators and picks some or all of them according
 * to the requested data type. It sends them, with the fetch size and the namespace prefix map,
 * inside an ExportData response. On any failure a code -1 response carries the exception message.
 */
package com.list.ontobase.framework.msg.net;

import com.hp.hpl.jena.graph.TripleIterator;
import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.core.repository.RepositoryService;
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
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.message.query.ExportData;

public class GetTriplesNetMsg extends NetMessage {
	public final String EXPORT_RDFXML = "RDF/XML";
	public final String EXPORT_NTRIPLE = "N-TRIPLE";
	public final String EXPORT_TURTLE = "TURTLE";
	public final String EXPORT_N3 = "N3";
	
	/**
	 * Values of body slot 3. Because each is final and initialized with a literal, they are
	 * constant expressions and can serve as case labels below.
	 */
	public final int DATA_ALL = 0;
	public final int DATA_FACT = 1;
	public final int DATA_AXIOM = 2;
	public final int DATA_INFERENCE = 3;
	
	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {	
			@Override
			public void runnable() {
				ResponseMsg response = null;
				OntoLogger kLog = null;
				try{
					kLog = FileLogFactory.getInstance().getSystemLogger();
					// Body layout: slot 0 is the fetch size, 1 the service name, 2 the store name
					// and 3 the data type.
					int fetchSize = body.getInt(0);
					String serviceName = body.getString(1);
					String storeName = body.getString(2);
					int dataType = body.getInt(3);
					
					if(!PropManager.getInstance().getStoreProperties().duplicatedService( serviceName )){
						throw new IllegalBodyException(serviceName+"은 존재하지 않는 서비스 명입니다.");
					}
					
					/**
					 * 서비스 및 스토어 유효성 체크
					 */
					Service service = StoreServiceManager.getInstance().getServices( serviceName );
					if( service == null ){
						throw new IllegalBodyException("해당 서비스는 서비스 중이 아닙니다.");
					}
					
					if(!PropManager.getInstance().getStoreProperties().duplicateServiceStoreNameList( serviceName, storeName )){
						throw new IllegalBodyException(storeName+"은 존재하지 않는 스토어 명입니다.");
					}
					
					Store store = service.getStore( storeName );
					if( store == null ){
						throw new IllegalBodyException("해당 스토어는 서비스 중이 아닙니다.");
					}
					
					RepositoryService rs = store.getRepository();
					PrefixMappingManager pmm = rs.getPrefixMappingManager();
					pmm.getNsPrefixMap();
					
					// All three iterators are obtained whatever the data type; only those placed
					// in tiArray are handed to the response.
					TripleIterator iter1 = rs.getFactTripleIterator();
					TripleIterator iter2 = rs.getAxiomTripleIterator();
					TripleIterator iter3 = rs.getInferredTripleIterator();
					
					TripleIterator[] tiArray = (TripleIterator[])null;
					// Example: dataType 2 gives a one-element array holding the axiom iterator. 0,
					// or any unknown value such as 7, gives all three in the order fact, axiom,
					// inferred.
					switch( dataType ){
						case DATA_ALL:
							tiArray = new TripleIterator[3];
							tiArray[0] = iter1;
							tiArray[1] = iter2;
							tiArray[2] = iter3;
							break;
						case DATA_FACT:
							tiArray = new TripleIterator[1];
							tiArray[0] = iter1;
							break;
						case DATA_AXIOM:
							tiArray = new TripleIterator[1];
							tiArray[0] = iter2;
							break;
						case DATA_INFERENCE:
							tiArray = new TripleIterator[1];
							tiArray[0] = iter3;
							break;
						default:
							tiArray = new TripleIterator[3];
							tiArray[0] = iter1;
							tiArray[1] = iter2;
							tiArray[2] = iter3;
							break;
					}
					
					// The fetch size is passed through unchanged with the chosen iterators and the
					// prefix map.
					response = new ResponseMsg(1, new ExportData( fetchSize, tiArray, pmm.getNsPrefixMap() ));
				}catch(IllegalBodyException e){
					e.printStackTrace();
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				}catch (Exception e) {
					e.printStackTrace();
					kLog.error(e);
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				} finally {		
					send(response);			
				}					
			}
		};
	}
	@Override
	public AbsDataFrame getInstance() {
		return new GetTriplesNetMsg();
	}
}
