/*
 * Sends a list of local files to another server over one socket connection, but only when this
 * server runs in main mode. The first file is preceded by the start header packet, and every later
 * file by a true flag. Each file then goes out as its base name followed by its content through
 * FileTransmit. After the last file a false flag is written and the reply header is read to log
 * success or a warning. FileSendResultService is marked in progress for the target and store
 * before the transfer and cleared in the finally block.
 */
package com.list.ontobase.framework.service.manager.msg;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.manager.log.LogManager;
import com.list.ontobase.framework.service.work.FileSendResultService;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.framework.util.io.FileTransmit;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MakePacket;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.primitive.ArrayData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.network.ClientWorker;
import com.list.ontobase.msg.network.ClientWorkerPool;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * 파일을 복제 서버로 전송하는 메시지
 */
public class FileSendMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			
			@Override
			public void runnable() {
				// Outside main mode it only warns and returns, before the pool or the result
				// service is touched.
				if(!PropManager.getInstance().getSystemProp().getIsMainMode()){
					LogManager.getLogInstance("consoleManager").waring(ResourceBundleUtil.getMsg(32505));
					return;
				}
				MessageBody body=getBody();
				// The body layout is: 0 service name, 1 store name, 2 target IP, 3 target port, 4
				// an array of StringData file paths.
				String serviceName=body.getString(0); 
				String storeName=body.getString(1);
				String ip=body.getString(2);
				int port=body.getInt(3);
				ArrayData arrayData=(ArrayData)body.get(4);
				AbsDataFrame[] fileNameList=arrayData.getValue();
				
				ClientWorkerPool pool=ClientWorkerPool.getInstance(ip, port);
				ClientWorker worker=pool.getClientWorker();
				SocketChannel socketChannel=null;
				/*
				 * 전송이 진행 중임을 FileSendResultService에 표시한다.
				 */
				FileSendResultService.getInstance().setResult(ip,port, serviceName, storeName, true);
				// Every exit after this point, including the connect failure below, passes through
				// the finally block, so the in-progress flag set above is always cleared.
				try{
					System.out.println(worker);
					try{
						socketChannel=worker.connect();
					}catch(IOException e){
						LogManager.getLogInstance("consoleManager").log(e);
						LogManager.getLogInstance("consoleManager").waring(ResourceBundleUtil.getMsg(ip, port, 32601));
						// When the connection fails, nothing is sent; the worker is still released
						// and the flag cleared in finally.
						return;
					}
					// This counts only the files actually opened, so it decides both the header or
					// flag written before each file and whether the closing exchange happens at
					// all.
					int sentCount=0;
				
					for(int idx=0;idx<fileNameList.length;idx++){
						String srcFileName=((StringData)fileNameList[idx]).getValue();
						File src=new File(srcFileName);
						
						// Paths that are missing or are not regular files are skipped with a
						// warning and are not counted.
						if(!src.isFile()){
							LogManager.getLogInstance("consoleManager").waring(ResourceBundleUtil.getMsg(32508));
							continue;
						}
						FileInputStream fin=null;
						try{
							fin=new FileInputStream(src);
						}catch(FileNotFoundException e){
							LogManager.getLogInstance("consoleManager").log(e);
							LogManager.getLogInstance("consoleManager").waring(ResourceBundleUtil.getMsg(32508));
							continue;
						}
						// For example, with files A, B and C where B is missing: A gets the start
						// packet, B is skipped, and C gets a true flag; then false is written
						// after C.
						if(sentCount==0){
							/*
							 * 파일의 전송이 시작되었음을 상대 서버에게 알린다.
							 */
							socketChannel.write(ByteBuffer
									.wrap(MakePacket.SENDING_FILE_HEADER_START_PACKET));
						}else{
							ChannelUtil.writeBoolean(socketChannel, true);
						}
						sentCount++;
						LogManager.getLogInstance("consoleManager").info(ResourceBundleUtil.getMsg(src.getName(), 12730));
						// Only the base name is sent, so the receiver places the file in its own
						// directory regardless of the source path.
						ChannelUtil.writeString(socketChannel, src.getName());
						
						FileTransmit fUtil=new FileTransmit(fin);
						try{
							fUtil.forwarding(socketChannel);
						}finally{
							try{
								// The input stream is closed even when forwarding throws, and the
								// exception still reaches the outer catch.
								fin.close();
							}catch(Exception e){}
						}
					}
					/*
					 * 파일 전송이 모두 끝나면 더 받을 파일이 없음을 알리고, 파일 수신측으로 파일 전송이 정상적으로 끝났는지 체크한다.
					 */
					if(sentCount>0){
						// False tells the receiver that no more files follow; the code then blocks
						// reading its reply header. If no file was opened, nothing at all was
						// written after connecting and no reply is awaited.
						ChannelUtil.writeBoolean(socketChannel, false);
						int headerType=MakePacket.takeHeader(socketChannel);
						if(headerType==MakePacket.SENDFILE_END){
							LogManager.getLogInstance("consoleManager").info(ResourceBundleUtil.getMsg(ip, port, 12739));
						}else{
							LogManager.getLogInstance("consoleManager").waring(ResourceBundleUtil.getMsg(32771));
						}
					}
				
				}catch(OntoException e){
					// Failures are logged to both the console logger and the system file logger;
					// nothing is sent back to the requester.
					LogManager.getLogInstance("consoleManager").log(e);
					FileLogFactory.getInstance().getSystemLogger().error(e.getMessage(),e);
				} catch (IOException e) {
					LogManager.getLogInstance("consoleManager").log(e);
					FileLogFactory.getInstance().getSystemLogger().error(e.getMessage(),e);
				} finally{
					if(socketChannel!=null){
						try {
							socketChannel.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The channel is closed before the worker goes back to the pool.
					pool.releaseClientWorker(worker);
					/*
					 * 전송이 끝났음을 FileSendResultService에 표시한다.
					 */
					FileSendResultService.getInstance().setResult(ip,port, serviceName, storeName, false);
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new FileSendMsg();
	}

}
