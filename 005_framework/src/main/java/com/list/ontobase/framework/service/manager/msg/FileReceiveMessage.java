/*
 * Receives a run of files from another server over this message's channel and writes each one into
 * the directory named by the ONTOBASE_SETTING_HOME_DIR system property. For each file it reads a
 * name, then the content through FileTransmit, then a boolean that says whether another file
 * follows. That is the order FileSendMsg writes them in. On false it answers with the finish
 * header packet and stops. Whatever happens, threads waiting on the channel's monitor are woken at
 * the end.
 */
package com.list.ontobase.framework.service.manager.msg;

import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.util.io.FileTransmit;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MakePacket;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 다른 서버로 부터  파일을 수신한다.
 *
 */
public class FileReceiveMessage  extends NetMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			
			@Override
			public void runnable() {
				String path=System.getProperty("ONTOBASE_SETTING_HOME_DIR");
				FileOutputStream fos=null;
				try{
					try{
						/*
						 * 
						 * 100% 끝날때까지 무조건 파일을 읽어들이도록 한다.
						 * 
						 */
						while(true){
							String fileName=ChannelUtil.readString(getChannel());
							if(fileName==null)
								continue;
							
							// Only a bare file name is accepted, so the file is always written
							// directly inside the setting directory.
							if(!isPlainFileName(fileName))
								throw new IOException("Invalid file name: "+fileName);
							
							// The name is appended to the directory path with no separator added,
							// so the property value has to end with one. The false flag means an
							// existing file of that name is overwritten.
							fos=new FileOutputStream(path+fileName,false);
							FileTransmit fUtil=new FileTransmit(fos);
							fUtil.receiveFile(getChannel());
							fos.close();
							// The reference is cleared once the stream is closed, so the finally
							// block only closes a stream that was left open when reading failed.
							fos=null;
							boolean result=ChannelUtil.readBoolean(getChannel());
							if(!result){
								getChannel().write(ByteBuffer
										.wrap(MakePacket.SENDING_FILE_HEADER_FINISH_PACKET));
								break;
							}
							
						}
					}catch(IOException e){
						// Read and write failures are wrapped here, then caught below and only
						// printed; no reply is sent back to the peer.
						throw new OntoException(e);
					}finally{
						if(fos!=null){
							try{
								fos.close();
							}catch(Exception e){}
						}
					}
				}catch(OntoException e){
					e.printStackTrace();
				}finally{
					// 채널을 기다리는 쪽을 깨운다.
					synchronized(getChannel()){
						getChannel().notifyAll();
					}
				}
			}
		};
	}

	/**
	 * 디렉터리 구분자가 없는 단순 파일명인지 확인한다.
	 */
	private static boolean isPlainFileName(String fileName) {
		// For example, "data.db" passes every check, while "../data.db" is rejected by the
		// separator check.
		if(fileName.length()==0 || fileName.equals(".") || fileName.equals(".."))
			return false;
		if(fileName.indexOf('/')>=0 || fileName.indexOf('\\')>=0 || fileName.indexOf('\0')>=0)
			return false;
		// Any name that File would still split into a parent and a base name fails here.
		return new File(fileName).getName().equals(fileName);
	}

	@Override
	public AbsDataFrame getInstance() {
		return new FileReceiveMessage();
	}

}
