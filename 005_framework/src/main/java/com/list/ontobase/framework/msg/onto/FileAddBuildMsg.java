/*
 * Runs an add build from a directory named in the request and tracks it as a work item through the
 * store's work manager. The status is 'C' at the start and 'S' or 'E' at the end, keyed by the
 * workID field. Files are parsed into the add builder, then the text search is refreshed. Only
 * when triples were added does it write a redo log entry with the added ID range, flush the prefix
 * mapping, index and repository in that order, and run a synchronize-part message built from the
 * redo log's date and id. The body is not replaced: results go to the work status and the log.
 */
package com.list.ontobase.framework.msg.onto;

import com.list.ontobase.core.build.BuildParserFactory;
import com.list.ontobase.core.build.TripleParser;
import com.list.ontobase.core.build.maker.AddBuilder;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.repository.redo.RedoLog;
import com.list.ontobase.core.repository.redo.RedoLogService;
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

/**
 * 색인 빌드 메시지<br>
 * 
 * -- process -- <br>
 * - 보조저장장치의 지정 디렉토리로부터 파일리스트 수집 <br>
 * - 해당 파일들에 대한 빌드 수행 <br>
 * - redo log write <br>
 * - 빌드에 대한 synchronize 메시지 수행 <br>
 */
public class FileAddBuildMsg extends OntoMessage implements Work {

	/** Work의 work ID */
	private int workID;
	
	public FileAddBuildMsg(MessageBody body)	{
		super(body);
	}

	public FileAddBuildMsg() {
		super();
	}

	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				// Body slots: 0 is the service name, 1 the store name, 2 the directory to build
				// from.
				String serviceName = body.getString(0);
				String storeName = body.getString(1);
				String buildDir = body.getString(2);
				
				int addCount = 0, totalCount = 0;
	
				Service service = StoreServiceManager.getInstance().getServices(serviceName);
				Store store = StoreServiceManager.getInstance().getRunningServiceStore(serviceName).get(storeName);
				PrefixMappingManager prefix = store.getPrefixMapping();
				RepositoryService rep = store.getRepository();
				IndexService index = store.getIndex();
				RedoLogService redoService = rep.getRedoLogService();
				WorkManager manager = store.getWorkManager();
				StoreErrorHandler handler = store.getErrorHandler();
				
				Log logger = store.getLogInstance();
				logger.info("▶----- File Add Build Start ("+serviceName+":"+storeName+")");
	
				
				try
				{
					long start = System.currentTimeMillis();
					
					// Records status 'C' with end time -1 and zero counts before any file is read;
					// the final status call overwrites these.
					manager.updateWorkStatus(-1, 'C', 0, 0, 0, null, null, -1, getWorkID());
					
					logger.info("<File Add Build - build>");
						
					RedoLog redolog = new RedoLog();
					// The redo start time is taken before parsing, so the logged span covers the
					// whole build.
					redolog.startTime = start;
					
					String dirName = buildDir;
					
					File dir = new File(dirName);
					
					File[] files = dir.listFiles();
					
					
					if(files.length == 0) {	// 존재하는 파일이 없는 경우
						logger.info("빌드할 파일이 존재하지 않습니다.");
					}
					else
					{
						AddBuilder builder = store.getAddBuilder();
						
						TripleParser parser = null;
						
						// parserType starts at -1 and takes the first entry's type. Later a parser
						// is created only when an entry's type differs from the current one: for
						// types A, A, B the parser made for the first A is reused for the second,
						// and a new one is made for B.
						byte parserType = -1;
						for (int i=0; i < files.length; i++)
						{
							File file = files[i];
							// Subdirectories are skipped; only plain entries are parsed.
							if(file.isDirectory()) {
								continue;
							}
							
							FileInputStream is = null;
							try
							{
								String fileName = file.getName();
								logger.info("read file : "+fileName);
								
								// 파일 유형이 바뀔 때만 파서를 새로 만든다
								if(i == 0)
								{
									parserType = BuildParserFactory.getFileType(fileName);
									parser = BuildParserFactory.create(parserType, handler);
								}
								else
								{
									byte newParserType = BuildParserFactory.getFileType(fileName);
									if(newParserType != parserType)
									{
										parser = BuildParserFactory.create(fileName, handler);
										parserType = newParserType;
									}
								}
								is = new FileInputStream(file);
								// An exception from any file ends the loop and reaches the outer
								// catch, which marks the work 'E'.
								parser.parse(builder, is);
							}
							finally
							{
								if(is != null) is.close();
							}
						}
						
						// The count is read before the builder is flushed.
						addCount = builder.getCount();	// 인덱싱한 트리플 개수
						
						builder.flush();
					}
					
					service.getSearchService().refreshTextSearch();
					
					// When no triple was added, there is no redo entry, no flush and no
					// synchronize, but the work is still marked 'S' below with the date and id
					// that the new RedoLog holds.
					if(addCount > 0)
					{
						logger.info("<File Add Build - redolog>");
						
						
						int last = rep.getFactTripleLastID();
						
						// Uses the same consecutive-ID rule as the add build: addCount 3 and last
						// 50 record added IDs 48 through 50.
						redolog.startAddedID = last-addCount+1;	// redo시 필요한 정보
						redolog.endAddedID = last;	// redo시 필요한 정보
						redolog.endTime = System.currentTimeMillis();	// redo시 필요한 정보
						// The redo log's redoFileDate and id are read after this call, both for
						// the synchronize body and for the final status.
						redoService.add(redolog);
						
						
						prefix.flush();
						index.flush();
	
						rep.flush();
						
						
						logger.info("<File Add Build - synchronize>");
						
						// A failed synchronize is only logged; the build is still recorded as 'S'.
						try	{
							// The synchronize body holds the service name, store name, work ID,
							// redo file date and redo log id, in slots 0 through 4.
							MessageBody sBody = new MessageBody(5);
							sBody.setString(0, serviceName);
							sBody.setString(1, storeName);
							sBody.setInt(2, getWorkID());
							sBody.setString(3, redolog.redoFileDate);
							sBody.setInt(4, redolog.id);
							
							SynchronizePartMsg msg = new SynchronizePartMsg(sBody);
							msg.getRunnable().execute();
						}
						catch(Exception e)	{
							logger.log(e);
						}
					}
					
					totalCount = rep.getFactTripleCount();
					
					long end = System.currentTimeMillis();

					// The final status carries the end time, the added count, zero deleted, the
					// repository total, and the redo log's date and id.
					manager.updateWorkStatus(end, 'S', addCount, 0, totalCount, null, redolog.redoFileDate, redolog.id, getWorkID());

					logger.info("▶----- File Add Build Finish ("+serviceName+":"+storeName+") : "+((float)(end-start)/1000.0)+" seconds ("+addCount+" added / "+0+" deleted => total "+totalCount+")");
				}
				catch(Exception e) {
					logger.log(e);
					
					long end = System.currentTimeMillis();
					
					totalCount = rep.getFactTripleCount();

					// On failure the status is 'E', with the exception text as the message and -1
					// as the redo id.
					manager.updateWorkStatus(end, 'E', totalCount, 0, totalCount, e.toString(), null, -1, getWorkID());
				}
			}
		};
	}
	
	public AbsDataFrame getInstance() {
		return new FileAddBuildMsg();
	}
	
	public int getWorkID() {
		return workID;
	}
	
	public void setWorkID(int workID)	{
		this.workID = workID;
	}
	
	/**
	 * Both file build messages report the same type code 'M'.
	 */
	public char getWorkType()	{
		return 'M';
	}
}
