/*
 * Builds a snapshot of every configured service and its stores and replies with it as a
 * ResGetServicesInfoMsg. Names, descriptions and default stores come from the store properties.
 * Active status comes from whether StoreServiceManager has the service and store loaded. The
 * synchronized flag comes from the pending sync count that StoreSyncDB reports for this server.
 * One database connection serves every count and is released before the reply is built. Any
 * failure becomes a -1 reply carrying the exception message.
 */
package com.list.ontobase.framework.service.manager.msg;

import com.list.ontobase.database.handler.StoreSyncDB;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.StoreServiceProp;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.mgr.body.ResGetServicesInfoMsg;
import com.list.ontobase.msg.setting.ServiceInfo;
import com.list.ontobase.msg.setting.StoreInfo;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Server 정보 리턴
 * 
 * 존재하는 서비스 
 * 서비스별 store 갯수
 * store별 상태
 * store별 synchronizing 여부
 *
 */
public class GetServerInfoMessage extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				ServiceInfo[] serviceInfo=null;
				ResponseMsg response=null;
				try{
					// The trimmed alias identifies this server in the sync table queries below.
					String serverName=PropManager.getInstance().getSystemProp().getAlias().trim();
					StoreServiceProp storeServiceProp=PropManager.getInstance().getStoreProperties();
					
					String[] serviceNameList=storeServiceProp.getServiceNameList();
					// There is one entry per configured service name, in the order the properties
					// list them.
					serviceInfo=new ServiceInfo[serviceNameList.length];
					Connection conn=null;
					try{
						StoreSyncDB syncDB=new StoreSyncDB();
						// A single connection is shared by all per-store queries. The finally
						// block releases it even when a lookup throws partway through the loop.
						conn=ConnectionFactory.getConnection();
						for(int idx=0;idx<serviceInfo.length;idx++){
							String serviceName=serviceNameList[idx];
							
							serviceInfo[idx]=new ServiceInfo(serviceName,
											storeServiceProp.getDesciption(serviceName),
											storeServiceProp.getDefaultStoreName(serviceName),
											storeServiceProp.getStoreNameList(serviceName));
							
							Service serviceInstance=StoreServiceManager.getInstance().getServices(serviceName);
							// The only two values set are '5' when the manager has no loaded
							// instance of the service and '1' when it does.
							char serviceStatus='5'; // 알 수 없음
							if(serviceInstance!=null){
								serviceStatus='1'; // 1: active
							}
							serviceInfo[idx].setStatus(serviceStatus);
							
							String[] storeList=storeServiceProp.getStoreNameList(serviceName);
							StoreInfo[] storeInfo=new StoreInfo[storeList.length];
							for(int k=0;k<storeList.length;k++){
								String storeName=storeList[k];
								storeInfo[k]=new StoreInfo(storeName,
									storeServiceProp.getStoreProperty(serviceName, storeName).getDescription(),
									storeServiceProp.getDefaultStoreName(serviceName).trim().equals(storeName.trim())
								);
								
								// A store is '1' only when both the service and that store exist
								// in the loaded store set; otherwise it stays '5'.
								Service service=StoreServiceManager.getInstance().getServices(serviceName);
								char storeStatus='5'; 
								if(service!=null){
									Store store=service.getStoreSet().get(storeName);
									if(store!=null){
										storeStatus='1'; // 1: Active
									}
								}	
								storeInfo[k].setStatus(storeStatus);
								
								/*
								 * 동기화 대기 건수가 0이면 동기화된 것으로 본다.
								 */
								int result=-1;
								// A SQL error on one store does not abort the reply; that store
								// reports -1 and is treated as not synchronized.
								try{
									result=syncDB.getStoreSyncSize(conn, serverName, serviceName, storeName);
								}catch(SQLException se){
									result=-1; //알수없음.
								}
								// Only an exact count of 0 means synchronized. For example, 3
								// pending rows or the -1 error value both give false.
								if(result==0){
									storeInfo[k].setSynchronize(true);
								}else{
									storeInfo[k].setSynchronize(false);
								}
								
							}
							serviceInfo[idx].setStoreList(storeList);
							serviceInfo[idx].setStoreInfo(storeInfo);
						}
					}catch(SQLException e){
						// An SQLException raised outside the per-store try, such as from
						// getConnection, is rethrown and turned into the -1 reply below.
						throw e;
						
					}finally{
						ConnectionFactory.release(conn);
					}
					ResGetServicesInfoMsg sendMsg=new  ResGetServicesInfoMsg(serviceInfo);
					// Success is code 1 with the service array.
					response=new ResponseMsg(1,sendMsg);
				}catch(Exception e){
					FileLogFactory.getInstance().getSystemLogger()
					.error(e);
					response=new ResponseMsg(-1, new StringData(e.getMessage()));
				}
				send(response);
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new GetServerInfoMessage();
	}

}
