/*
 * Asks a remote node at ip:port to undo a redo range and passes its answer to a waiting caller.
 * The body carries eight positional fields. After a main-mode check the runnable connects through
 * a pooled client worker and writes the redo start header, then the service name, store name, redo
 * file date, redo ID and sync ID. That is the order SynchronizeRedoReceiveNetMsg reads them. It
 * then blocks for a boolean and an end header and stores a BooleanData under key in
 * FutureMapResult; both catch blocks store false. The finally block closes the channel, releases
 * the worker and clears the in-progress flag in FileSendResultService.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.service.dispatcher.FutureMapResult;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.manager.log.LogManager;
import com.list.ontobase.framework.service.work.FileSendResultService;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MakePacket;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.primitive.BooleanData;
import com.list.ontobase.msg.network.ClientWorker;
import com.list.ontobase.msg.network.ClientWorkerPool;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class SynchronizeRedoSendNetMsg extends NetMessage {
	public SynchronizeRedoSendNetMsg() {
	}

	public MessageExecution getRunnable() {

		return new MessageExecution() {

			public void runnable() {
				String serviceName = getBody().getString(0);
				String storeName = getBody().getString(1);
				String ip = getBody().getString(2);
				int port = getBody().getInt(3);
				String redoFileDate = getBody().getString(4);
				int redoID = getBody().getInt(5);
				int syncID = getBody().getInt(6);
				long key = getBody().getLong(7);
				
				System.out.println("SynchronizedRedoSendNetMsg redoFileDate=" + redoFileDate);

				// The worker taken from the per-address pool is always given back in the finally
				// block.
				ClientWorkerPool pool = ClientWorkerPool.getInstance(ip, port);
				ClientWorker worker = pool.getClientWorker();
				SocketChannel socketChannel = null;
				try {
		    		// A node that is not in main mode refuses to start the sync, and its catch
		    		// block stores false for key.
		    		if(!PropManager.getInstance().getSystemProp().getIsMainMode()){
		    			throw new OntoException(ResourceBundleUtil.getMsg(32505));
		    		}

					LogManager.getLogInstance("consoleManager").waring(ip + ":" + port + " 서버로 동기화 작업을 시작합니다.");
					// Marks this ip, port, service and store as in progress; the finally block
					// resets the flag to false.
					FileSendResultService.getInstance().setResult(ip, port,serviceName,storeName,true);
					
					try {
						socketChannel = worker.connect();
						// The receiver dispatches on this start header, so it must precede the
						// five fields that follow.
						socketChannel.write(ByteBuffer.wrap(MakePacket.SENDING_REDO_HEADER_START_PACKET));
						ChannelUtil.writeString(socketChannel, serviceName);
						ChannelUtil.writeString(socketChannel, storeName);
						ChannelUtil.writeString(socketChannel, redoFileDate);
						ChannelUtil.writeInt(socketChannel, redoID);
						ChannelUtil.writeInt(socketChannel, syncID);
					} catch (IOException e) {
						FileLogFactory.getInstance().getSystemLogger().error(
								ip + ":" + port + "서버가 동작하지 않습니다.", e);
					}

					try {
						// The receiver writes its flag before its finish header, so the flag is
						// read first and stored for key at once.
						boolean success = ChannelUtil.readBoolean(socketChannel);
						if (success) {
							FutureMapResult.getInstance().getBlockingMap().put(key, new BooleanData(true));
						} else {
							FutureMapResult.getInstance().getBlockingMap().put(key, new BooleanData(false));
						}
						FileLogFactory.getInstance().getSystemLogger().info(" Redo 동기화 성공 ? " + success);
						int headerType = MakePacket.takeHeader(socketChannel);
						// Any header other than SENDREDO_END becomes an IOException, which is
						// wrapped in an OntoException, and the outer catch then overwrites key
						// with false.
						if (headerType == MakePacket.SENDREDO_END) {
							LogManager.getLogInstance("consoleManager").info("[" + ip + ":" + port + "] Redo 동기화 작업이 완료 되었습니다.");
						} else {
							throw new IOException("Redo 동기화 작업이 실패했습니다.");
						}

					} catch (IOException e) {
						throw new OntoException(e);
					}

				} catch (OntoException e) {
					FileLogFactory.getInstance().getSystemLogger().error(e.getMessage(), e);
					FutureMapResult.getInstance().getBlockingMap().put(key, new BooleanData(false));
				} catch (Exception e) {
					FileLogFactory.getInstance().getSystemLogger().error(e.getMessage(), e);
					FutureMapResult.getInstance().getBlockingMap().put(key, new BooleanData(false));
				} finally {
					if (socketChannel != null) {
						try {
							socketChannel.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					pool.releaseClientWorker(worker);
					FileSendResultService.getInstance().setResult(ip, port, serviceName, storeName, false);
				}
			}
		};
	}

	/**
	 * Returns a new, empty message of this type, not this instance.
	 */
	public AbsDataFrame getInstance() {
		return new SynchronizeRedoSendNetMsg();
	}
}
