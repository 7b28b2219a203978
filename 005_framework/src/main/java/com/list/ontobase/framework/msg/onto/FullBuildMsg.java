/*
 * Rebuilds a store from the files in its document insert directory while search is stopped for
 * that store. It can first run a FullTransMsg and block on the shared FutureMapResult map for its
 * verdict. It then clears the store, parses each file through the store's BulkBuilder, keeps or
 * restores a backup copy when the store is configured for one, and runs SynchronizeTotalMsg inline
 * when rows were added. The work status moves from 'C' to 'S' or 'E', and the outcome is put into
 * the same map under the work ID as a BooleanData: true on success or after a rollback. The
 * finally block clears the search stop flag again.
 */
package com.list.ontobase.framework.msg.onto;

import com.list.ontobase.common.util.FileUtil;
import com.list.ontobase.common.util.ValueBlockingMap;
import com.list.ontobase.core.build.BuildParserFactory;
import com.list.ontobase.core.build.TripleParser;
import com.list.ontobase.core.build.maker.BulkBuilder;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.service.dispatcher.FutureMapResult;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreErrorHandler;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.service.store.Work;
import com.list.ontobase.framework.service.store.WorkManager;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.primitive.BooleanData;
import com.list.ontobase.msg.message.primitive.StringData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FullBuildMsg extends OntoMessage implements Work {
	
	/**
	 * Set through setWorkID; it keys both the work status updates and the result put into the
	 * blocking map.
	 */
	private int workID;
	
	public FullBuildMsg(MessageBody body) {
		super(body);
	}

	public FullBuildMsg(){
		super();
	}

	@Override
	public MessageExecution getRunnable() {
		//1. 색인서비스 중지
		//2. 기존색인 clear
		//3. 색인 수행
		//4. 색인서비스 시작

		return new MessageExecution() {
			@Override
			public void runnable() {
				
				String serviceName = body.getString(0);
				String storeName = body.getString(1);
				
				Service service = StoreServiceManager.getInstance().getServices(serviceName);
				Store store = StoreServiceManager.getInstance().getRunningServiceStore(serviceName).get(storeName);
				RepositoryService rep = store.getRepository();
				WorkManager manager = store.getWorkManager();
				StoreErrorHandler handler = store.getErrorHandler();
				Log logger = store.getLogInstance();

				logger.info("▶----- Full Build Start (" + serviceName + ":" + storeName + ")");
				
				// Shared map used both to wait for the transform result and to publish this
				// build's result.
				ValueBlockingMap<Long, AbsDataFrame> future = FutureMapResult.getInstance().getBlockingMap(); 

				boolean isBackupStore	= false;
				boolean isRolledBack	= false;
				
				try {

					long start = System.currentTimeMillis();

					logger.info("<Full Build - clear dir>");
					// Runs before the transform step, ahead of any change to the store or the
					// backup.
					store.clearDocDir();
					
					// 트랜스 사용 유무 체크
					if(store.getStoreProperty().getUseTrans()){
						
						logger.info("<Full Build - transform>");
						
						// msg 생성해서 run -> 결과 기다림
						long transKey = System.currentTimeMillis();
						FullTransMsg transMsg = new FullTransMsg();
						MessageBody mb = new MessageBody(3);
						mb.setString(0, serviceName);
						mb.setString(1, storeName);
						mb.setLong(2, transKey);
						
						transMsg.setBody(mb);
						transMsg.getRunnable().execute();
						
						
						// Waits for the value FullTransMsg stores under transKey.
						StringData sd = (StringData)future.take(transKey);
						
						String transResult = sd.getValue();
						
						// FullTransMsg stores "true" or the exception message, so any text other
						// than a case-insensitive "true" aborts the build with that text; for
						// example, a message "timeout" throws OntoException("timeout").
						if(!Boolean.parseBoolean(transResult)){
							throw new OntoException(transResult);
						}
					}
					else {
						logger.info("<Full Build - transform - skip>");
					}
					
					manager.updateWorkStatus(-1, 'C', 0, 0, 0, null, null, -1, FullBuildMsg.this.getWorkID());
					
					// Search stays stopped from here until the finally block, which covers the
					// clear, parse and synchronize steps.
					service.setSearchServiceStopFlag(store, true);
					
					// The existing store contents are cleared before parsing, so a failure after
					// this point is undone only by the backup rollback below.
					store.clear();

					logger.info("<Full Build - build>");
					String dirName = store.getDocInsertPath();
					File dir = new File(dirName);
					// listFiles returns null when the path is not a readable directory;
					// files.length then throws, and the outer catch records 'E'.
					File[] files = dir.listFiles();

					int addCount = 0;
					
					isBackupStore = store.getStoreProperty().getBackupStore();
					
					// With no files, addCount stays 0 and the build goes on to the backup and
					// status steps as an empty build.
					if(files.length == 0) {
						
						logger.info("빌드할 파일이 존재하지 않습니다.");
					}else {						
						try {
							addCount = this.fileParser(store, handler, logger, dirName);
							
							// The backup is refreshed only after a successful parse, so a failed
							// parse does not overwrite it.
							if(isBackupStore){
								logger.info("<Full Build data Backup>");
								store.clearFullBuildBackupDir();
								FileUtil.copyDir(new File(dirName), new File(store.getDocFullBuildBackupPath()));
							}
						}catch(Exception e) {
							e.printStackTrace();
							if(isBackupStore){
								// The rollback clears the doc directory and rebuilds from the
								// backup copy; fileParser calls builder.init() again before
								// reading the backup files.
								store.clearDocDir();

								logger.info("<Full Build data RollBack>");
								
								addCount = this.fileParser(store, handler, logger, store.getDocFullBuildBackupPath());
								
								logger.info("<Full Build RollBack - success>");
								// If the rollback parse itself throws, this stays false and the
								// exception leaves the catch, so the published result is false.
								isRolledBack = true;
							}
							
							// Rethrown even after a successful rollback, so the work is still
							// recorded as 'E'.
							throw new Exception(e);
						}
					}
					
					// Also runs when the directory had no files: the backup directory is cleared
					// and the empty insert directory is copied over it.
					if(isBackupStore){
						logger.info("<Full Build data Backup>");
						store.clearFullBuildBackupDir();
						FileUtil.copyDir(dir, new File(store.getDocFullBuildBackupPath()));

					}
					
					// addCount is the builder count after the flush, so a count of 0 skips
					// synchronization and is logged as empty.
					if(addCount > 0) {
						logger.info("<Full Build - synchronize>");
						
						try {
							MessageBody sBody = new MessageBody(3);
							sBody.setString(0, serviceName);
							sBody.setString(1, storeName);
							sBody.setInt(2, getWorkID());
							SynchronizeTotalMsg msg = new SynchronizeTotalMsg(sBody);
							msg.getRunnable().execute();
						}catch(Exception e) {
							logger.log(e);
						}
					}else {
						logger.info("<Full Build - empty>");
					}
					
					int totalCount = rep.getFactTripleCount();

					long end = System.currentTimeMillis();
					
					manager.updateWorkStatus(end, 'S', addCount, 0, totalCount, null, null, -1, FullBuildMsg.this.getWorkID());

					// Converts the int work ID to a Long key to match the map's key type; for
					// example, 42 becomes 42L.
					future.put(Long.parseLong(String.valueOf(getWorkID())), new BooleanData(true));
					
					logger.info("▶----- Full Build Finish (" + serviceName + ":" + storeName + ") : " + ((float)(end-start) / 1000.0) + " seconds (total " + totalCount + ")");
					
				}catch(Exception e) {
					logger.log(e);
					long end = System.currentTimeMillis();
					int count = rep.getFactTripleCount();
					// The error status passes the repository's current fact triple count in both
					// count positions, along with the exception text.
					manager.updateWorkStatus(end, 'E', count, 0, count, e.toString(), null, -1, FullBuildMsg.this.getWorkID());
					// A failed build still reports true once the store was rolled back from the
					// backup.
					if(isRolledBack)
						future.put(Long.parseLong(String.valueOf(getWorkID())), new BooleanData(true));
					else
						future.put(Long.parseLong(String.valueOf(getWorkID())), new BooleanData(false));
				}finally {
					// Resets the stop flag even when the build failed before the flag was set.
					if(service != null && store != null)
						service.setSearchServiceStopFlag(store, false);
				}
				
			}//runnable

			// Parses each regular file directly inside dirName into the store's BulkBuilder and
			// returns the builder's count after the flush. It starts with builder.init() and ends
			// with flush. Subdirectories are skipped, not entered.
			private int fileParser(Store store,
					StoreErrorHandler handler, Log logger, String dirName)
					throws IOException, Exception, CoreException {
				int addCount = 0;

				File dir = new File(dirName);
				File[] files = dir.listFiles();
				
				if(files.length != 0) {
					
					BulkBuilder builder = store.getBulkBuilder();
					
					builder.init();
					byte parserType = -1;
					TripleParser parser = null;
					
					// File.listFiles gives no guaranteed order, so files are parsed in whatever
					// order the file system returns.
					for(int i=0;i<files.length;i++) {
						
						File file = files[i];
						
						if(file.isDirectory())
							continue;//inner folder pass
						
						FileInputStream is = null;
						
						try {
							
							String fileName = file.getName();
							logger.info("read file : " + fileName);
							
							// A parser is built from the first entry's type and rebuilt only when
							// a later file's type differs from the previous one, so consecutive
							// files of one type share a parser. If entry 0 is a directory,
							// parserType stays -1 and the first file goes through the comparison
							// branch.
							if(i == 0) {
								parserType = BuildParserFactory.getFileType(fileName);
								parser = BuildParserFactory.create(parserType, handler);	
							}else{
								byte type = BuildParserFactory.getFileType(fileName);
								if(type != parserType) {
									parser = BuildParserFactory.create(fileName, handler);
									parserType = type;						
								}
							}
							
							is = new FileInputStream(file);
							parser.parse(builder, is);
						}catch(Exception e) {
							// Rethrown unchanged; the finally still closes the stream, and the
							// remaining files are not read.
							throw e;
						}finally {
							if(is != null) is.close();
						}
					}
					
					builder.flush();
					
					// Read after the flush, so it covers all files in this directory.
					addCount = builder.getCount();
				}else {
					logger.info("빌드할 파일이 존재하지 않습니다.");
				}
				return addCount;
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new FullBuildMsg();
	}

	public int getWorkID() {
		return workID;
	}

	public void setWorkID(int workID) {
		this.workID = workID;
	}

	/**
	 * Same work type code as FileStreamFullBuildStartMsg.
	 */
	public char getWorkType() {
		return 'F';
	}

}
