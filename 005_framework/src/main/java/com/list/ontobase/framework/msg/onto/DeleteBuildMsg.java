/*
 * Removes triples by parsing every entry in the store's delete directory into the store's delete
 * builder. It then replaces the body with the number of deleted triples and the array of their
 * fact IDs, and flushes the builder. Unlike the add build, an error while parsing one file is
 * logged and the loop moves on to the next file. No text search refresh is done. If the directory
 * is missing or empty, the body becomes a single zero count.
 */
package com.list.ontobase.framework.msg.onto;

import com.list.ontobase.core.build.BuildParserFactory;
import com.list.ontobase.core.build.TripleParser;
import com.list.ontobase.core.build.maker.DeleteBuilder;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreErrorHandler;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.primitive.IntArrayData;
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.StringData;

import java.io.File;
import java.io.FileInputStream;

/**
 * 색인 삭제 빌드 메시지
 *
 */
public class DeleteBuildMsg extends OntoMessage {
	
	public DeleteBuildMsg(MessageBody body) {
		super(body);
	}
	
	public DeleteBuildMsg() {
		super();
	}
	
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			
			public void runnable() {
				String serviceName = ((StringData)body.get(0)).getValue();
				String storeName = ((StringData)body.get(1)).getValue();
				Store store = StoreServiceManager.getInstance().getRunningServiceStore(serviceName).get(storeName);
				StoreErrorHandler handler = store.getErrorHandler();
				String dirName = store.getDocDeletePath();
				
				Log logger = store.getLogInstance();
				logger.info("----- Delete Build Start ("+serviceName+":"+storeName+")");
				
				long start = System.currentTimeMillis();
				
				File dir = new File(dirName);
				
				File[] files = dir.listFiles();
				
				if(files == null || files.length == 0) {	// 존재하는 파일이 없는 경우
					logger.info("빌드할 파일이 존재하지 않습니다.");
					
					// A single-slot reply when nothing was found; a completed build gives two
					// slots.
					body = new MessageBody(1);
					body.set(0, new IntData(0));	// 삭제한 트리플 개수
				}
				else
				{
					DeleteBuilder builder = store.getDeleteBuilder();
					
					try
					{
						for (int i=0; i < files.length; i++)
						{
							File file = files[i];
							
							FileInputStream is = null;
							try
							{
								String fileName = file.getName();
								logger.info("read file : "+fileName);
								
								TripleParser parser = BuildParserFactory.create(fileName, handler);
								is = new FileInputStream(file);
								parser.parse(builder, is);
							}
							catch(Exception e)
							{
								logger.log(e);
							}
							finally
							{
								// An IOException from close is not caught by the per-file catch.
								// It reaches the outer catch, which stops the loop and leaves the
								// request body in place.
								if(is != null) is.close();
							}
						}

						body = new MessageBody(2);
						body.set(0, new IntData(builder.getCount()));	// 삭제한 트리플 개수
						// The count and the deleted IDs are read from the builder before flush is
						// called.
						body.set(1, new IntArrayData(builder.getDeleteID()));	// 삭제한 트리플들의 factID
						
						builder.flush();
					}
					catch(Exception e) {
						logger.log(e);
					}
				}
				
				long time = System.currentTimeMillis()-start;
				logger.info("----- Delete Build Finish ("+serviceName+":"+storeName+") : "+((float)time/1000.0)+" seconds");
			}
		};
	}

	public AbsDataFrame getInstance() {
		return new DeleteBuildMsg();
	}
}
