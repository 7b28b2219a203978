/*
 * Rebuilds a store from scratch out of every file in one directory, run as a tracked work item.
 * The runnable reads the service name, store name and directory from the body, marks the work as
 * started, sets the store's search-stop flag and clears the store. It then hands the directory to
 * fileParser, which streams each file through a parser into the store's bulk builder and returns
 * the builder's count. When the store's backup property is on, a failed parse reloads the store
 * from the backup directory before the error is rethrown. A non-zero count runs a full synchronize
 * inline, and the work record is closed with the fact triple total.
 */
package com.list.ontobase.framework.msg.onto;

import com.list.ontobase.common.util.FileUtil;
import com.list.ontobase.core.build.BuildParserFactory;
import com.list.ontobase.core.build.TripleParser;
import com.list.ontobase.core.build.maker.BulkBuilder;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreErrorHandler;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.service.store.Work;
import com.list.ontobase.framework.service.store.WorkManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileFullBuildMsg extends OntoMessage implements Work {
	/**
	 * ID of the work record this build updates; set through setWorkID and passed to every
	 * updateWorkStatus call and to the synchronize message body.
	 */
	private int workID;
	/**
	 * <li>string => service
	 * <li>string => store
	 * <li>string => build directory
	 */
	public FileFullBuildMsg(MessageBody body) {
		super(body);
	}

	public FileFullBuildMsg() {
		super();
	}

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@Override
			public void runnable() {
				String strServiceName = body.getString(0);
				String strStoreName = body.getString(1);
				String strDirname = body.getString(2);
				
				Service service = StoreServiceManager.getInstance().getServices(strServiceName);
				Store store = StoreServiceManager.getInstance().getRunningServiceStore(strServiceName).get(strStoreName);
				RepositoryService rep = store.getRepository();
				WorkManager manager = store.getWorkManager();
				StoreErrorHandler errorHandler = store.getErrorHandler();
				Log logger = store.getLogInstance();
				
				logger.info("\u25B6----- File Full Build Start (" + strServiceName + ":" +
						strStoreName + ")");
				
				try {
					long startTime = System.currentTimeMillis();
					
					// The work status is set, with no end time and zero counts, before any data is
					// touched.
					manager.updateWorkStatus(-1, 'C', 0, 0, 0, null, null, -1, getWorkID());
					
					// The flag is set before the clear and reset only in the finally block, so it
					// stays on for the whole rebuild, including a failed one.
					service.setSearchServiceStopFlag(store, true);
					
					store.clear();
					logger.info("<File Full Build - build>");
					
					String buildDir = strDirname;
					
					File dir = new File(buildDir);
					File[] files = dir.listFiles();
					
					int totalAddCount = 0;
					
					boolean backupStore = store.getStoreProperty().getBackupStore();
					// An empty directory leaves the cleared store empty with totalAddCount at 0,
					// so the synchronize step below is skipped.
					if( files.length == 0 ) {
						logger.info("빌드할 파일이 존재하지 않습니다.");
					} else {
						try{
							totalAddCount = fileParser(store, errorHandler, logger, buildDir);
							
							if( backupStore ) {
								logger.info("<File Full Build data Backup>");
								store.clearFullBuildBackupDir();
								FileUtil.copyDir(new File(buildDir), new File(store.getDocFullBuildBackupPath()));								
							}
						} catch(Exception e) {
							e.printStackTrace();
							
							if( backupStore ) {
								store.clearDocDir();
								
								logger.info("<File Full Build data RollBack>");
								totalAddCount = fileParser(store, errorHandler, logger, store.getDocFullBuildBackupPath());
								logger.info("<File Full Build RollBack - success>");
							}
							throw new Exception(e);
						} 
					}
					
					if( backupStore ) {
						logger.info("<File Full Build data Backup>");
						store.clearFullBuildBackupDir();
						FileUtil.copyDir(dir, new File(store.getDocFullBuildBackupPath()));
					}
					
					// Synchronize runs inline on this thread; its errors are only logged and do
					// not turn the build into a failure.
					if(totalAddCount > 0 ) {
						logger.info("<File Full Build - synchronize>");
						try {
							MessageBody body = new MessageBody(3);
							body.setString(0, strServiceName);
							body.setString(1, strStoreName);
							body.setInt(2, getWorkID());
							
							SynchronizeTotalMsg msgSync = new SynchronizeTotalMsg(body);
	
							MessageExecution executor = msgSync.getRunnable();
							executor.execute();
						} catch (Exception e) {
							logger.log(e);
						}
					}
					
					int totalCount = rep.getFactTripleCount();
					
					long endTime = System.currentTimeMillis();
					manager.updateWorkStatus(endTime, 'S', totalAddCount, 0, totalCount, null, null, -1, getWorkID());
					
					logger.info("\u25B6----- File Full Build Finish (" + strServiceName + ":" +
							strStoreName + ") : " + ((float)(endTime - startTime) / 1000.0) + " seconds (total " + totalCount + ")");
				} catch(Exception e) {
					logger.log(e);
					long endTime = System.currentTimeMillis();
					int totalCount = rep.getFactTripleCount();
					manager.updateWorkStatus(endTime, 'E', totalCount, 0, totalCount, e.toString(), null, -1, getWorkID());
				} finally {
					if( service != null && store != null) {
						service.setSearchServiceStopFlag(store, false);
					}
				}
			}

			// Parses each regular file in buildDir into the store's bulk builder and returns the
			// builder's count, read after flush. Subdirectories are skipped rather than descended
			// into, and the first parse error propagates once its stream is closed. The parser is
			// reused across files and rebuilt only when a file's type differs from the previous
			// file's: for files whose types come out A, A, B, one parser serves the first two and
			// a new one is created for the third.
			private int fileParser(Store store,
					StoreErrorHandler errorHandler, Log logger, String buildDir)
					throws IOException, Exception, CoreException {
				File dir = new File(buildDir);
				File[] files = dir.listFiles();
				int totalAddCount = 0;
				if( files.length == 0 ) {
					logger.info("빌드할 파일이 존재하지 않습니다.");
				} else {
					BulkBuilder builder = store.getBulkBuilder();
					builder.init();
					
					TripleParser parser = null;
					byte fileType = -1;
					
					for(int i = 0; i < files.length; i++) {
						File file = files[i];
						if( file.isDirectory() ) continue;
						
						FileInputStream is = null;
						try {
							String filename = file.getName();
							logger.info("read file : " + filename);
							if( i == 0 ) {
								fileType = BuildParserFactory.getFileType(filename);
								parser = BuildParserFactory.create(fileType, errorHandler);
							} else {
								// a new parser is only created when the file type changes
								byte curFileType = BuildParserFactory.getFileType(filename);
								if( curFileType != fileType ) {
									parser = BuildParserFactory.create(filename, errorHandler);
									fileType = curFileType;
								}
							}
							
							is = new FileInputStream(file);			
							parser.parse(builder, is);
						} catch(Exception e) {
							throw e;
						} finally {
							// The stream is closed whether the parse succeeds or throws, so a
							// failing file does not leave its handle open.
							if( is != null ) {
								is.close();
							}
						}
					}
					
					// Flush runs once, after all files have been parsed, and the count is read
					// only after it.
					builder.flush();
					
					totalAddCount = builder.getCount();
				}
				return totalAddCount;
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new FileFullBuildMsg();
	}

	public int getWorkID() {
		return workID;
	}

	public void setWorkID(int workID) {
		this.workID = workID;
	}

	@Override
	public char getWorkType() {
		return 'F';
	}
}
