/*
 * Parses one streamed file into the store's BulkBuilder as the middle step of a file-stream full
 * build, between the start message that initialises the builder and the flush message that writes
 * it out. The body carries the service name, store name, work ID and a FileStreamData. The parser
 * is chosen from the file name through BuildParserFactory. The stream is opened with a tmp
 * directory under the store path, and that directory is deleted after parsing whether or not
 * parsing succeeded. No flush or count happens here; the reply is status 1 with an empty string,
 * or -1 with the exception message after status 'E' is recorded.
 */
package com.list.ontobase.framework.msg.onto;

import com.list.ontobase.common.util.FileUtil;
import com.list.ontobase.core.build.BuildParserFactory;
import com.list.ontobase.core.build.TripleParser;
import com.list.ontobase.core.build.maker.BulkBuilder;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreErrorHandler;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.service.store.WorkManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.message.query.FileStreamData;

import java.io.File;
import java.io.InputStream;

public class FileStreamFullBuildParsingMsg extends OntoMessage {
	
	private NetMessage net;
	
	public FileStreamFullBuildParsingMsg(NetMessage net, MessageBody body) {
		super(body);
		this.net = net;
	}
	
	public FileStreamFullBuildParsingMsg() {
		super();
	}
	
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				
				String serviceName = body.getString(0);
				String storeName = body.getString(1);
				int workID = body.getInt(2);
				FileStreamData streamData = (FileStreamData)body.get(3);
				
				Store store = StoreServiceManager.getInstance().getRunningServiceStore(serviceName).get(storeName);
				
				RepositoryService rep = store.getRepository();
				
				WorkManager manager = store.getWorkManager();
				
				StoreErrorHandler handler = store.getErrorHandler();
				
				Log logger = store.getLogInstance();
				
				// Set before the error reply so the finally block does not also send a success
				// reply.
				boolean failed = false;
				
				try {
					
					// Records status 'C' with no end time (-1) and zero counts before any parsing
					// starts.
					manager.updateWorkStatus(-1, 'C', 0, 0, 0, null, null, -1, workID);
					
					BulkBuilder builder = store.getBulkBuilder();
					
					String fileName = streamData.getFileName();
					
					logger.info("read file : " + fileName);
					
					// The parser choice rests only on the file name; the content is not inspected
					// here.
					byte parserType = BuildParserFactory.getFileType(fileName);
					
					TripleParser parser = BuildParserFactory.create(parserType, handler);
					
					InputStream is = null;
					File dir = null;
					
					try {
						
						String storePath = store.getStorePath();
						dir = new File(storePath + "/tmp");
						
						// The return value is ignored, so an existing tmp directory is reused.
						dir.mkdir();
						
						is = streamData.getInputStream(dir.getAbsolutePath());
						
						// Adds triples to the shared builder without flushing; the flush message
						// writes and counts them.
						parser.parse(builder, is);
					}finally {
						// The stream is closed before the directory is deleted, and both steps run
						// even when parsing throws.
						if(is != null) is.close();
						if(dir != null)	FileUtil.delete(dir);
					}
				}catch(Exception e) {
					failed = true;
					logger.log(e);
					long end = System.currentTimeMillis();
					// The error status passes the repository's current fact triple count in both
					// count positions, along with the exception text.
					int count = rep.getFactTripleCount();
					manager.updateWorkStatus(end, 'E', count, 0, count, e.toString(), null, -1, workID);
					
					// network sent
					ResponseMsg response = new ResponseMsg(-1, new StringData(e.getMessage()));
					net.send(response);
					
					// The finally block still runs after this return, but it sends the success
					// response only when no error response was sent.
					return;
				}finally {
					if(!failed) {
						// network sent
						ResponseMsg response = new ResponseMsg(1, new StringData(""));
						// The success reply carries an empty string, unlike the flush message,
						// which returns the added count.
						net.send(response);
					}
				}
			}//runnable
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new FileStreamFullBuildParsingMsg();
	}
	
	public void finalize() throws Throwable {
		super.finalize();
		net = null;
	}
}
