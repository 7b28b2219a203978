/*
 * Adds the triples in one uploaded file to a running store and answers the caller over the network
 * connection. The runnable parses the stream into the store's add builder, flushes it and
 * refreshes text search. If anything was added, it writes a redo log entry for the added ID range,
 * flushes prefix mapping, index and repository, and runs a partial synchronize for that entry. The
 * work record is updated at the start, on success with the redo date and id, or on failure with
 * the exception text. The reply carries the added count on success, or -1 with the error message.
 */
package com.list.ontobase.framework.msg.onto;

import com.list.ontobase.common.util.FileUtil;
import com.list.ontobase.core.build.BuildParserFactory;
import com.list.ontobase.core.build.TripleParser;
import com.list.ontobase.core.build.maker.AddBuilder;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.repository.redo.RedoLog;
import com.list.ontobase.core.repository.redo.RedoLogService;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.msg.NetMessage;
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
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.message.query.FileStreamData;

import java.io.File;
import java.io.InputStream;

/**
 * StreamMessage -> Stream build add<br>
 */
public class FileStreamAddBuildMsg extends OntoMessage implements Work {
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
	 * int: Total record count to be added
	 */
	public FileStreamAddBuildMsg(NetMessage net, MessageBody body) {
		super(body);
		this.net = net;
	}
	
	public FileStreamAddBuildMsg() {
		super();
	}

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			// Holds the added count for the reply; it lives on the execution object, so each
			// runnable has its own.
			private int count = 0;
			@Override
			public void runnable() {
				String strServiceName = body.getString(0);
				String strStoreName = body.getString(1);
				FileStreamData stream = (FileStreamData)body.get(2);
				
				Service service = StoreServiceManager.getInstance().getServices(strServiceName);
				Store store = StoreServiceManager.getInstance().getRunningServiceStore(strServiceName).get(strStoreName);
				PrefixMappingManager prefix = store.getPrefixMapping();
				RepositoryService rep = store.getRepository();
				IndexService index = store.getIndex();
				RedoLogService redoService = rep.getRedoLogService();
				WorkManager manager = store.getWorkManager();
				StoreErrorHandler errorHandler = store.getErrorHandler();
				Log logger = store.getLogInstance();
				
				logger.info("\u25B6----- File Stream Add Build Start (" + strServiceName + ":" +
						strStoreName + ")");
				
				try {
					long startTime = System.currentTimeMillis();
					manager.updateWorkStatus(-1, 'C', 0, 0, 0, null, null, -1, getWorkID());
					logger.info("<File Stream Add Build - build>");
					
					// The start time is taken before parsing, so the redo entry spans the whole
					// build.
					RedoLog redoLog = new RedoLog();
					redoLog.startTime = startTime;
					
					// StreamBuild
					AddBuilder builder = store.getAddBuilder();
					String filename = stream.getFileName();
					
					logger.info("read file : " + filename);
					byte fileType = BuildParserFactory.getFileType(filename);
					TripleParser parser = BuildParserFactory.create(fileType, errorHandler);
					
					InputStream is = null;
					File tmpDir = null;
					try {
						String path = store.getStorePath();
						// A tmp directory under the store path is handed to the stream. The
						// finally block closes the stream first and then deletes the directory,
						// whether parsing succeeded or threw.
						tmpDir = new File(path + "/tmp");
						tmpDir.mkdir();
						is = stream.getInputStream(tmpDir.getAbsolutePath());
						parser.parse(builder, is);
					} finally {
						if( is != null ) is.close();
						if( tmpDir != null ) FileUtil.delete(tmpDir);
					}
					
					// The count is read before the builder is flushed.
					int totalAddCount = builder.getCount();
					
					builder.flush();
					service.getSearchService().refreshTextSearch();
					// With nothing added, no redo entry is written and no synchronize runs; the
					// status update then gets redoFileDate and id as the RedoLog constructor left
					// them.
					if( totalAddCount > 0 ) {
						logger.info("<File Stream Add Build - redolog>");
						int lastID = rep.getFactTripleLastID();
						// The added triples are taken to be the consecutive IDs ending at the
						// repository's last ID. With lastID 120 and 20 added, the range is 101 to
						// 120.
						redoLog.startAddedID = lastID - totalAddCount + 1;
						redoLog.endAddedID = lastID;
						redoLog.endTime = System.currentTimeMillis();
						redoService.add(redoLog);
						
						// Prefix mapping, index and repository are flushed after the redo entry is
						// added and before the synchronize that reads its redoFileDate and id.
						prefix.flush();
						index.flush();
						rep.flush();
						
						logger.info("<File Stream Add Build - synchronize>");
						// Synchronize failures are only logged; the caller still gets a success
						// reply.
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
					
					manager.updateWorkStatus(endTime, 'S', totalAddCount, 0, totalCount, null, redoLog.redoFileDate, redoLog.id, getWorkID());
					
					logger.info("\u25B6----- File Stream Add Build Finish (" + strServiceName + ":" +
							strStoreName + ") : " + ((float)(endTime - startTime) / 1000.0) + " seconds (" + totalAddCount + " added / " + 0 + " deleted => total " + totalCount + ")");
					
					count = totalAddCount;
					ResponseMsg response = new ResponseMsg(1, new IntData(count));
					net.send(response);
				} catch(Exception e) {
					logger.log(e);
					long endTime = System.currentTimeMillis();
					int totalCount = rep.getFactTripleCount();
					manager.updateWorkStatus(endTime, 'E', totalCount, 0, totalCount, e.toString(), null, -1, getWorkID());
					ResponseMsg response = new ResponseMsg(-1, new StringData(e.getMessage()));
					net.send(response);
					return;
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new FileStreamAddBuildMsg();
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
