/*
 * Builds added triples from every entry in the store's insert directory. Each entry is parsed with
 * a parser picked from its file name and fed into the store's add builder. The message body is
 * then replaced with the number of added triples and their fact ID range, and the builder is
 * flushed. The body therefore carries the service and store names in and the result out. The
 * service's text search is refreshed after the build, whether files were found, the build
 * succeeded, or it failed, and the elapsed time is logged at the end.
 */
package com.list.ontobase.framework.msg.onto;

import com.list.ontobase.core.build.BuildParserFactory;
import com.list.ontobase.core.build.TripleParser;
import com.list.ontobase.core.build.maker.AddBuilder;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreErrorHandler;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.StringData;

import java.io.File;
import java.io.FileInputStream;

/**
 * 색인 빌드 메시지<br>
 * 
 *         <pre>
 *   <b>data</b>
 *   [0] - 서비스명  (String)
 *   [1] - 스토어명  (String)  
 *   
 *   <b>update</b>
 *   - insert data file의 disk 접근 (read)
 *   - data add
 *   - repository update
 *   
 *   <b>result</b>
 *   [0] - 색인한 트리플 개수
 *   [1] - 색인된 트리플 시작 ID
 *   [2] - 색인된 트리플 끝 ID
 *         </pre>
 * 
 */
public class AddBuildMsg extends OntoMessage {

	public AddBuildMsg(MessageBody body) {
		super(body);
	}

	public AddBuildMsg() {
		super();
	}

	/**
	 * Work is deferred: each call returns a fresh execution whose runnable reads whatever the body
	 * holds when it runs.
	 */
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				String serviceName = ((StringData)body.get(0)).getValue();
				String storeName = ((StringData)body.get(1)).getValue();
	
				Service service = StoreServiceManager.getInstance().getServices(serviceName);
				// The service must already have a running store under storeName, because the
				// result is used at once with no check.
				Store store = (Store)StoreServiceManager.getInstance().getRunningServiceStore(serviceName).get(storeName);
				RepositoryService rep = store.getRepository();
				StoreErrorHandler handler = store.getErrorHandler();
				String dirName = store.getDocInsertPath();

				Log logger = store.getLogInstance();
				logger.info("----- Add Build Start ("+serviceName+":"+storeName+")");
				long start = System.currentTimeMillis();

				File dir = new File(dirName);
				
				// File.listFiles returns null when the path is not a directory or cannot be read,
				// so the check below covers that case as well as an empty directory.
				File[] files = dir.listFiles();
				
				if(files == null || files.length == 0) {	// 존재하는 파일이 없는 경우
					logger.info("빌드할 파일이 존재하지 않습니다.");
					
					// The reply has only one slot here, while a successful build gives three, so a
					// reader must check the body size before reading slots 1 and 2.
					body = new MessageBody(1);
					body.set(0, new IntData(0));	// 인덱싱한 트리플 개수
				}
				else
				{
					AddBuilder builder = store.getAddBuilder();
	
					try
					{
						for (int i=0; i < files.length; i++)
						{
							File file = files[i];
							
							FileInputStream is = null;
							// Each stream is closed before the next file is opened. An exception
							// from parse or close ends the whole loop at the outer catch, and the
							// body then still holds the request values.
							try {
								String fileName = file.getName();
								logger.info("read file : "+fileName);
	
								TripleParser parser = BuildParserFactory.create(fileName,handler);
								is = new FileInputStream(file);
								parser.parse(builder, is);
							}
							finally
							{
								if(is != null) is.close();
							}
						}
						
						// The count and the last ID are both read before flush is called.
						int count = builder.getCount();	// 인덱싱한 트리플 개수

						int last = rep.getFactTripleLastID();
						
						body = new MessageBody(3);
						body.set(0, new IntData(count));	// 인덱싱한 트리플 개수
						// Assumes the added triples took consecutive IDs ending at the
						// repository's last fact ID: with count 5 and last 104, the start is
						// 104-5+1 = 100.
						body.set(1, new IntData(last-count+1));	// 색인된 트리플 시작 ID
						body.set(2, new IntData(last));	// 색인된 트리플 끝 ID
						
						builder.flush();
					}
					catch(Exception e) {
						logger.log(e);
					}
				}
				
				service.getSearchService().refreshTextSearch();

				// Elapsed time covers the lookup, the parsing and the text search refresh,
				// reported in seconds.
				long time = System.currentTimeMillis()-start;
				logger.info("----- Add Build Finish ("+serviceName+":"+storeName+") : "+((float)time/1000.0)+" seconds");
			}
		};
	}

	public AbsDataFrame getInstance() {
		return new AddBuildMsg();
	}
}
