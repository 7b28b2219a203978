/*
 * Pushes one redo log and the triples it added from this node to a remote node at ip:port, then
 * reports the outcome to whoever waits on the long key. The runnable reads eight positional body
 * fields and loads the redo log and its added-triple range from the local store. It then opens a
 * pooled client connection and writes a start header, the service and store names, the sync ID,
 * the redo log bytes and the serialized triples, in that order. It blocks for a boolean reply and
 * an end header, and stores the reply under key in the FutureMapResult blocking map; both catch
 * blocks store false instead. The finally block closes the channel, returns the worker and clears
 * the in-progress flag in FileSendResultService.
 */
package com.list.ontobase.framework.msg.net;

import com.hp.hpl.jena.graph.Triple;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.repository.redo.RedoLog;
import com.list.ontobase.core.repository.redo.RedoLogService;
import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.service.dispatcher.FutureMapResult;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.manager.log.LogManager;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.service.work.FileSendResultService;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MakePacket;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.primitive.BooleanData;
import com.list.ontobase.msg.message.query.TripleData;
import com.list.ontobase.msg.network.ClientWorker;
import com.list.ontobase.msg.network.ClientWorkerPool;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class SynchronizePartSendNetMsg extends NetMessage {
	public SynchronizePartSendNetMsg() {
	}

	public MessageExecution getRunnable() {

		// The body fields are read by position 0 to 7, so the sender must pack them in exactly
		// this order and with these types.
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

				// The pool is looked up per ip and port, and the worker taken here is handed back
				// in the finally block whether the send succeeds or fails.
				ClientWorkerPool pool = ClientWorkerPool.getInstance(ip, port);
				ClientWorker worker = pool.getClientWorker();
				SocketChannel socketChannel = null;

				Store store = null;
				RepositoryService rep = null;
				RedoLog redoLog = null;
				int start = -1;
				int end = -1;
				Triple[] triple = null;
				try {
					StoreServiceManager sManager = StoreServiceManager.getInstance();

					store = sManager.getRunningServiceStore(serviceName).get(storeName);
					rep = store.getRepository();
					RedoLogService redoService = rep.getRedoLogService();
					redoLog = redoService.getRedoLog(redoFileDate, redoID);
					start = redoLog.startAddedID;
					end = redoLog.endAddedID;
					// triples added in this redo log, indexed from startAddedID (-1 when it only deletes)
					if (start > 0) {
						// Example: startAddedID 100 and endAddedID 104 give an array of 5, and
						// triple id 102 lands at index 2.
						triple = new Triple[end - start + 1];
						for (int i = start; i <= end; i++) {
							triple[i - start] = rep.getTriple(i);
						}
					}
					
		    		// Only a node in main mode may push a synchronization. Otherwise an
		    		// OntoException is raised, and its catch block stores false for key. The store
		    		// lookups above run before this check.
		    		if(!PropManager.getInstance().getSystemProp().getIsMainMode()){
		    			throw new OntoException(ResourceBundleUtil.getMsg(32505));
		    		}
		    		
					LogManager.getLogInstance("consoleManager").waring(ip + ":" + port + " 서버로 동기화 작업을 시작합니다.");
					// Marks a send to this ip, port, service and store as in progress; the finally
					// block sets the flag back to false.
					FileSendResultService.getInstance().setResult(ip, port,serviceName,storeName,true);
					
					try {
						socketChannel = worker.connect();
						// The start header goes first so the receiver can dispatch on it before it
						// reads the names and syncID that follow.
						socketChannel.write(ByteBuffer.wrap(MakePacket.SENDING_PART_HEADER_START_PACKET));
						ChannelUtil.writeString(socketChannel, serviceName);
						ChannelUtil.writeString(socketChannel, storeName);
						ChannelUtil.writeInt(socketChannel, syncID);
					} catch (IOException e) {
						FileLogFactory.getInstance().getSystemLogger().error(
								ip + ":" + port + "서버가 동작하지 않습니다.", e);
					}

					// A leading boolean tells the receiver whether a length-prefixed redo log
					// payload follows.
					if (redoLog == null) {
						ChannelUtil.writeBoolean(socketChannel, false);
					} else {
						ChannelUtil.writeBoolean(socketChannel, true);
						byte[] data = redoLog.getByte();
						ChannelUtil.writeInt(socketChannel, data.length);
						ChannelUtil.sendData(socketChannel, data);
					}

					// Triples go out as a flag, then a count, then each TripleData serialized in
					// ID order; with no added triples only false is written.
					if (triple != null) {
						ChannelUtil.writeBoolean(socketChannel, true);
						ChannelUtil.writeInt(socketChannel, triple.length);
						TripleData d;
						for (int idx = 0; idx < triple.length; idx++) {
							d = new TripleData(triple[idx]);
							d.serialize(socketChannel);
						}
					} else {
						ChannelUtil.writeBoolean(socketChannel, false);
					}

					try {
						// The receiver's success flag is stored for key before the end header is
						// checked. A wrong header afterwards is thrown as an IOException, wrapped
						// in an OntoException, and the outer catch then puts false under the same
						// key.
						boolean success = ChannelUtil.readBoolean(socketChannel);
						if (success) {
							FutureMapResult.getInstance().getBlockingMap().put(key, new BooleanData(true));
						} else {
							FutureMapResult.getInstance().getBlockingMap().put(key, new BooleanData(false));
						}
						FileLogFactory.getInstance().getSystemLogger().info(" 추가 동기화 성공 ? " + success);
						int headerType = MakePacket.takeHeader(socketChannel);
						// Any header other than SENDPART_END counts as a failed transfer.
						if (headerType == MakePacket.SENDPART_END) {
							LogManager.getLogInstance("consoleManager").info("[" + ip + ":" + port + "] 모든 파일의 전송이 완료 되었습니다.");
						} else {
							throw new IOException("파일 교체 작업이 실패했습니다.");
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
		return new SynchronizePartSendNetMsg();
	}
}
