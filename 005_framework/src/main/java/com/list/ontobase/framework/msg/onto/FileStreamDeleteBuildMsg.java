/*
 * Deletes the triples listed in one uploaded file from a running store and replies to the caller
 * with the deleted count. The stream is parsed into the store's delete builder, and the builder's
 * count and delete IDs go into a redo log entry. When something was deleted, the entry is added,
 * prefix mapping, index and repository are flushed, and a partial synchronize runs for that entry.
 * The work record is set at the start, at success and at failure. The success reply is sent from a
 * finally block guarded by a failure flag, while the failure reply is sent from the catch.
 */
package com.list.ontobase.framework.msg.onto;

import com.list.ontobase.common.util.FileUtil;
import com.list.ontobase.core.build.BuildParserFactory;
import com.list.ontobase.core.build.TripleParser;
import com.list.ontobase.core.build.maker.DeleteBuilder;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.repository.redo.RedoLog;
import com.list.ontobase.core.repository.redo.RedoLogService;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreErrorHandler;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.service.store.Work;
import com.list.ontobase.framework.service.store.WorkManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.message.query.FileStreamData;

import java.io.File;
import java.io.InputStream;

/**
 * StreamMessage -> Stream build delete<br>
 */
public class FileStreamDeleteBuildMsg extends OntoMessage implements Work {
	/**
	 * Connection the reply is sent on; the no-argument constructor leaves it null, and finalize
	 * clears it.
	 */
	private NetMessage net;
	private int  workID;
	
	/**
	 * <li> string => Service name
	 * <li> string => Store name
	 * <li> stream => parse data
	 * 
	 * <p>
	 * Response:<br>
	 * Success int: Total record count to be deleted<br>
	 * Fail
	 */
	public FileStreamDeleteBuildMsg(NetMessage net, MessageBody body) {
		super(body);
		this.net = net;
	}
	
	public FileStreamDeleteBuildMsg() {
		super();
	}

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			// Deleted count for the success reply; it stays 0 until the build finishes.
			private int count = 0;
			// Set in the catch so the finally block, which still runs after the catch returns,
			// does not send a second reply after the -1 one.
			private boolean failed = false;
			
			@Override
			public void runnable() {
				String strServiceName = body.getString(0);
				String strStoreName = body.getString(1);
				FileStreamData stream = (FileStreamData)body.get(2);
				
				Store store = StoreServiceManager.getInstance().getRunningServiceStore(strServiceName).get(strStoreName);
				PrefixMappingManager prefix = store.getPrefixMapping();
				RepositoryService rep = store.getRepository();
				IndexService index = store.getIndex();
				RedoLogService redoService = rep.getRedoLogService();
				WorkManager manager = store.getWorkManager();
				StoreErrorHandler errorHandler = store.getErrorHandler();
				Log logger = store.getLogInstance();
				
				logger.info("\u25B6----- File Stream Delete Build Start (" + strServiceName + ":" +
						strStoreName + ")");
				
				try {
					long startTime = System.currentTimeMillis();
					manager.updateWorkStatus(-1, 'C', 0, 0, 0, null, null, -1, getWorkID());
					logger.info("<File Stream Delete Build - build>");
					
					RedoLog redoLog = new RedoLog();
					redoLog.startTime = startTime;
					
					// StreamBuild
					DeleteBuilder builder = store.getDeleteBuilder();
					String filename = stream.getFileName();
					
					logger.info("read file : " + filename);
					byte fileType = BuildParserFactory.getFileType(filename);
					TripleParser parser = BuildParserFactory.create(fileType, errorHandler);
					
					InputStream is = null;
					File tmpDir = null;
					try {
						String path = store.getStorePath();
						// A tmp directory under the store path is handed to the stream. The stream
						// is closed and the directory deleted in finally, whether parsing
						// succeeded or threw.
						tmpDir = new File(path + "/tmp");
						tmpDir.mkdir();
						is = stream.getInputStream(tmpDir.getAbsolutePath());
						parser.parse(builder, is);
					} finally {
						if( is != null ) is.close();
						if( tmpDir != null ) FileUtil.delete(tmpDir);
					}
					
					// Count and delete IDs are read before flush. The redo entry records the
					// deleted IDs and has no added ID range.
					int totalDeleteCount = builder.getCount();
					redoLog.deletedID = builder.getDeleteID();
					
					builder.flush();
					// With nothing deleted, no redo entry is written and no synchronize runs, and
					// the status update gets redoFileDate and id as the RedoLog constructor left
					// them.
					if( totalDeleteCount > 0 ) {
						logger.info("<File Stream Delete Build - redolog>");
						redoLog.endTime = System.currentTimeMillis();
						redoService.add(redoLog);

						// The flushes come after the redo entry is added and before the
						// synchronize that reads its redoFileDate and id.
						prefix.flush();
						index.flush();
						rep.flush();
						
						logger.info("<File Stream Delete Build - synchronize>");
						// Synchronize failures are only logged; the build still counts as a
						// success.
						try {
							MessageBody body = new MessageBody(5);
							body.setString(0, strServiceName);
							body.setString(1, strStoreName);
							body.setInt(2, getWorkID());
							body.setString(3, redoLog.redoFileDate);
							body.setInt(4, redoLog.id);
							
							SynchronizePartMsg msgSync = new SynchronizePartMsg(body);

							MessageExecution executor = msgSync.getRunnable();
							executor.execute();
						} catch (Exception e) {
							logger.log(e);
						}
					}
					
					int totalCount = rep.getFactTripleCount();
					
					long endTime = System.currentTimeMillis();
					
					// The deleted count goes in the second count slot; the added slot is 0.
					manager.updateWorkStatus(endTime, 'S', 0, totalDeleteCount, totalCount, null, redoLog.redoFileDate, redoLog.id, getWorkID());
					
					logger.info("\u25B6----- File Stream Delete Build Finish (" + strServiceName + ":" +
							strStoreName + ") : " + ((float)(endTime - startTime) / 1000.0) + " seconds (" + 0 + " added / " + totalDeleteCount + " deleted => total " + totalCount + ")");
					
					count = totalDeleteCount;
				} catch(Exception e) {
					failed = true;
					logger.log(e);
					long endTime = System.currentTimeMillis();
					int totalCount = rep.getFactTripleCount();
					// On failure the current fact total and the exception text are recorded, and
					// the caller gets -1 with the exception message.
					manager.updateWorkStatus(endTime, 'E', totalCount, 0, totalCount, e.toString(), null, -1, getWorkID());
					ResponseMsg response = new ResponseMsg(-1, new StringData(e.getMessage()));
					net.send(response);
					return;
				} finally {
					// Reached on success and after the catch's return alike; only the flag decides
					// whether the count reply is sent.
					if( !failed ) {
						ResponseMsg response = new ResponseMsg(1, new IntData(count));
						net.send(response);
					}
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new FileStreamDeleteBuildMsg();
	}

	public int getWorkID() {
		return workID;
	}

	public void setWorkID(int workID) {
		this.workID = workID;
	}
	
	@Override
	public char getWorkType() {
		return 'M';
	}
	
	/**
	 * Drops the reference to the connection when the message is finalized.
	 */
	@Override
	public void finalize() throws Throwable {
		super.finalize();
		
		this.net = null;
	}
}
