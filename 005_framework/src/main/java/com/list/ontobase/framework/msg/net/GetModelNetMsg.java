/*
 * Builds and returns an in-memory Jena model describing a store's schema. It runs the same service
 * and store checks as the other network handlers, then creates an empty default model and copies
 * the store's namespace prefixes into it. A ModelConverter built on the service's search service
 * then adds concepts, roles and attributes. The model is sent as ModelData with code 1; otherwise
 * a code -1 response carries the error message.
 */
package com.list.ontobase.framework.msg.net;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.search.SearchService;
import com.list.ontobase.core.util.ModelConverter;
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
import com.list.ontobase.msg.message.query.ModelData;

public class GetModelNetMsg extends NetMessage {

	@Override
	public MessageExecution getRunnable(){
		return new MessageExecution() {	
			@Override
			public void runnable() {
				ResponseMsg response = null;
				OntoLogger kLog = null;
				try{
					kLog = FileLogFactory.getInstance().getSystemLogger();					
					// Body slot 0 is the service name and slot 1 the store name.
					String serviceName = body.getString(0);
					String storeName = body.getString(1);
					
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
					rs.getRepositoryManager();
					PrefixMappingManager pmm = rs.getPrefixMappingManager();
					// The search service comes from the service, not the store, while the prefixes
					// come from the store's repository.
					SearchService search = service.getSearchService();
					ModelConverter mc = new ModelConverter(search);
					Model model = ModelFactory.createDefaultModel();
					// Prefixes are set before content is added, so the converter writes into a
					// model that already has the store's namespace mappings.
					model.setNsPrefixes(pmm.getNsPrefixMap());
					// Concepts, roles and attributes are added in that order into the same model.
					mc.addConcept(model);
					mc.addRole(model);
					mc.addAttribute(model);
					
					response = new ResponseMsg(1, new ModelData( model ));
				}catch(IllegalBodyException e){
					// Validation failures are not logged, only returned to the client.
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				}catch (Exception e) {	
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
		return new GetModelNetMsg();
	}

}
