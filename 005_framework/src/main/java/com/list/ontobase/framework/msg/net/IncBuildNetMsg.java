/*
 * Runs an incremental build of one store and replies only after the build has finished. The
 * runnable resolves the service and store named in body positions 0 and 1, runs the store's pre
 * command, registers an IncBuildMsg with the store's WorkManager, then blocks on the shared
 * FutureMapResult map until a BooleanData outcome arrives under that work ID. A true outcome leads
 * to the post command and a reply with code 1 carrying the work ID.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.common.util.ValueBlockingMap;
import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.msg.onto.IncBuildMsg;
import com.list.ontobase.framework.service.dispatcher.FutureMapResult;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.log.file.OntoLogger;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.service.store.WorkManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.BooleanData;
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.StringData;

public class IncBuildNetMsg extends NetMessage{

	public IncBuildNetMsg() {}
	
	public MessageExecution getRunnable(){
		return new MessageExecution() {			
			public void runnable() {
				ResponseMsg response = null;
				OntoLogger systemLogger = null;
				try{
					systemLogger = FileLogFactory.getInstance().getSystemLogger();
					String serviceName = body.getString(0);
					String storeName = body.getString(1);
					
					// 서비스 이름이 존재하지 않음
					if(!PropManager.getInstance().getStoreProperties().duplicatedService(serviceName))
						throw new IllegalBodyException(serviceName + "은 존재하지 않는 서비스 명입니다.");
					
					// 해당 서비스 객체 가져오기
					Service service = StoreServiceManager.getInstance().getServices(serviceName);
					// Both kinds of validation failure are IllegalBodyException, which is answered
					// with -1 and its message but is not written to the system log.
					if(service == null)
						throw new IllegalBodyException("해당 서비스는 서비스 중이 아닙니다.");
					// 스토어 이름이 존재하지 않음
					if(!PropManager.getInstance().getStoreProperties().duplicateServiceStoreNameList(serviceName,storeName))
						throw new IllegalBodyException(storeName + "은 존재하지 않는 스토어 명입니다.");
					//해당 스토어 객체 가져오기
					Store store = service.getStore(storeName);
					if(store == null)
						throw new IllegalBodyException("해당 스토어는 서비스 중이 아닙니다.");
					
					//로그 객체 가져오기
					Log logger = store.getLogInstance();
					//pre command
					logger.info("<Inc Build - pre command>");
					try{
						// A blank or whitespace-only command is skipped; a failure here is only
						// logged to the system logger, and the build still runs.
						String cmd = store.getPreIncBuildCmd().trim();
						if(!cmd.equals(""))
							runCommand(logger,cmd);
					}catch(Exception e){
						systemLogger.error(new OntoException("Pre Processor 의 실행이 실패했습니다."));
					}
					
					//작업 등록
					WorkManager manager = store.getWorkManager();
					char workType = 'I';
					String workName = "Inc Build";
					long startTime = System.currentTimeMillis();
					int workID = manager.registWork(new IncBuildMsg(body), serviceName, storeName, workType, workName, startTime);
					// 작업 결과가 나올 때까지 대기
					ValueBlockingMap<Long, AbsDataFrame> future = FutureMapResult.getInstance().getBlockingMap();
					// Blocks this thread until a result is stored under the work ID, widened to
					// long to match the map's key type; the cast requires that result to be a
					// BooleanData.
					BooleanData bd = (BooleanData)future.take((long)workID);
					
					// A false result goes through the general catch below as a logged -1 reply, so
					// the post command never runs after a failed build.
					if(!bd.getValue()){
						throw new OntoException("Inc Build 작업이 실패하여 post command Processor의 실행을 skip 합니다.");
					}
					//post command
					logger.info("<Inc Build - post command start>");
					try{
						String cmd = store.getPostIncBuildCmd().trim();
						if(!cmd.equals(""))
							runCommand(logger,cmd);
					}catch(Exception e){
						// A post command failure goes to stderr and the store's own log, and the
						// reply still reports success with the work ID.
						e.printStackTrace();
						logger.log(new OntoException("post Processor 의 실행이 실패했습니다."));
					}
					
					response = new ResponseMsg(1, new IntData(workID));
				}catch(IllegalBodyException e){
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				}catch(Exception e){
					systemLogger.error(e);
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				}finally{
					// Sending in finally gives validation errors, build failures and success alike
					// a reply.
					send(response);
				}
			}
		};
	}

	public AbsDataFrame getInstance() {
		return new IncBuildNetMsg();
	}

}
