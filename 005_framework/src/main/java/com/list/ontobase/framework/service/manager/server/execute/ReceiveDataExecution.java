/*
 * Receives one or more files over a socket channel into the directory named by the
 * ONTOBASE_SETTING_HOME_DIR system property, then tells the sender it is done. Each round reads a
 * file name, writes the file data that follows through FileTransmit, and reads a boolean saying
 * whether another file comes next. After the last file it sends a finish packet. In its finally
 * block it wakes any thread waiting on the selection key, so the next transfer can go ahead.
 */
package com.list.ontobase.framework.service.manager.server.execute;

import com.list.ontobase.framework.common.OntoThread;
import com.list.ontobase.framework.util.io.FileTransmit;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.MakePacket;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * 파일 조각을 수신하는 Thread. Manager 서비스에서 실행됨.
 * 
 * 
 */
public class ReceiveDataExecution extends OntoThread {
	// 다음 조각 수신을 위해 노티가 필요함.
	private SocketChannel socketChannel = null;
	private SelectionKey selectionKey = null;
	/**
	 * File names from the peer are appended to this string as they are, and resolveTarget checks
	 * that the result stays under it.
	 */
	private String savePath = System.getProperty("ONTOBASE_SETTING_HOME_DIR");

	/**
	 * @param _socketChannel
	 * @param _selectionKey
	 */
	public ReceiveDataExecution(SocketChannel _socketChannel, SelectionKey _selectionKey) {
		socketChannel = _socketChannel;
		selectionKey = _selectionKey;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.framework.common.OntoThread#runThread()
	 */
	public void runThread() throws OntoException {
		FileOutputStream fos = null;
		boolean result = false;
		try {
			do {
				String fileName = null;
				// readString is polled until it yields a name, and the loop spins without pause
				// while it returns null.
				while (fileName == null) {
					fileName = ChannelUtil.readString(socketChannel);
				}
				// The false flag means an existing file with the same name is truncated rather
				// than appended to.
				fos = new FileOutputStream(resolveTarget(fileName), false);
				FileTransmit fUtil = new FileTransmit(fos);
				fUtil.receiveFile(socketChannel);
				// True from the peer means another name and file follow; false ends the loop.
				result = ChannelUtil.readBoolean(socketChannel);
			} while (result);
			// 마지막 패킷을 전송하고 작업을 완료하게 됨.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(MakePacket.SENDING_FILE_HEADER_FINISH_PACKET);
			ChannelUtil.sendData(socketChannel, baos);
		} catch (FileNotFoundException e) {
			throw new OntoException(e);
		} catch (IOException e) {
			throw new OntoException(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					fos = null;
				}
			}
			// 다음 carrot 데이터를 보내도 됨.
			if (socketChannel != null) {
				// notify needs the key's monitor; a thread waiting on this same key object
				// resumes.
				synchronized (selectionKey) {
					selectionKey.notify();
				}
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.list.ontobase.framework.common.OntoThread#stopThread()
	 */
	public void stopThread() throws OntoException {
	}

	/**
	 * Both paths are made canonical so that ".." segments are resolved before comparing. With
	 * savePath "/data/", the name "a.txt" gives /data/a.txt and passes, while "../a.txt" gives
	 * /a.txt and throws an IOException, which runThread wraps in an OntoException.
	 */
	private File resolveTarget(String fileName) throws IOException {
		File base = new File(String.valueOf(savePath)).getCanonicalFile();
		File target = new File(savePath + fileName).getCanonicalFile();
		String basePath = base.getPath();
		// The trailing separator keeps a sibling such as /data2/x from matching the prefix /data.
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if (!target.getPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + fileName);
		}
		return target;
	}

}
