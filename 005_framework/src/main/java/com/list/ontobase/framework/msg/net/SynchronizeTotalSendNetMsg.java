/*
 * Sends a full copy of one store's files to another server for total synchronization. It runs only
 * on a server in main mode. It writes a start packet and a header that the receiving side reads.
 * It flushes the store's services, then streams each file framed as type, name, body and last-file
 * flag. The receiver's success flag is placed in FutureMapResult under the caller's key.
 * FileSendResultService marks the transfer as running for its duration.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.core.common.divisible.DivisibleFileInputStream;
import com.list.ontobase.core.common.divisible.DivisibleRandomAccessFile;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.inference.Reasoner;
import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.search.sparql.larq.TextSearchService;
import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.service.dispatcher.FutureMapResult;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.manager.log.LogManager;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.service.work.FileSendResultService;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.util.io.DivistionFileTransmit;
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

public class SynchronizeTotalSendNetMsg extends NetMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@Override
			public void runnable() {
				// The body is positional: service, store, receiver IP, receiver port, sync ID,
				// then the result key.
				String serviceName = getBody().getString(0);
				String storeName = getBody().getString(1);
				String ip = getBody().getString(2);    // 수신자 아이피
				int port = getBody().getInt(3);
				int syncID = getBody().getInt(4);
				long key = getBody().getLong(5);    // 응답을 돌려받기 해당 쓰레드 데이터 저장소 식별자.

				// The worker is borrowed from the pool for the receiver's address and is returned
				// in the finally block.
				ClientWorkerPool pool = ClientWorkerPool.getInstance(ip, port);
				ClientWorker worker = pool.getClientWorker();
				SocketChannel socketChannel = null;
				try {
					if(!PropManager.getInstance().getSystemProp().getIsMainMode()){
						throw new OntoException("현재 서버는 클론서버이므로 데이터를 전송할 수 없습니다.");
					}
					
					LogManager.getLogInstance("consoleManager")
					.waring(ip + ":" + port + " 서버로 동기화 작업을 시작합니다.");

					// Marks this transfer as in progress; the finally block resets it to false
					// whatever the outcome.
					FileSendResultService.getInstance().setResult(ip, port, serviceName, storeName, true);
					int divisionSize = PropManager.getInstance().getStoreProperties().getStoreProperty(serviceName, storeName).getDivisionSizeInt();
					
					try {
						// The start packet is followed by service name, store name and sync ID, in
						// the order the receiver reads them.
						socketChannel = worker.connect();
						socketChannel.write(ByteBuffer.wrap(MakePacket.SENDING_FILE_HEADER_START_PACKET));
						ChannelUtil.writeString(socketChannel, serviceName);
						ChannelUtil.writeString(socketChannel, storeName);
						ChannelUtil.writeInt(socketChannel, syncID);
					} catch (IOException e) {
						// 수신자가 작동하지 않고 있다.
						FileLogFactory.getInstance().getSystemLogger().error(ip + ":" + port + "서버가 동작하지 않습니다.", e);
						throw new OntoException( ip + ":" + port + "서버가 동작하지 않습니다.");
					}

					Store store = (Store) StoreServiceManager.getInstance()
									   .getRunningServiceStore(serviceName)
									   .get(storeName);
					
					PrefixMappingManager prefix = store.getPrefixMapping();
					RepositoryService rep = store.getRepository();
					IndexService index = store.getIndex();
					Reasoner reasoner = store.getReasoner();
					TextSearchService ts = store.getTextSearch();

					String indexPath = store.getIndexPath();
					String repositoryPath = store.getRepositoryPath();
					String textSearchPath = store.getTextSearchPath();
					
					try {
						// All services are flushed before their files are read, so the copies sent
						// reflect what the store holds in memory.
						index.flush();
						rep.flush();
						reasoner.flush();
						if (ts != null) ts.flush();
					} catch (Exception e) {
						throw new OntoException(e);
					}
					

					// Files go out in a fixed order: text-search, index, the ".idx.pre" file,
					// reasoner files, the prefix file, ".dtype", ".rep.triple.infer", then
					// repository sub-files.
					String[] tFileNames = ts == null ? new String[0] : ts.getSubFileNames();
					for (int i=0; i < tFileNames.length; i++){
						sendFile(socketChannel, textSearchPath, tFileNames[i], divisionSize, "text", false);
					}
					
					String[] iFileNames = index.getSubFileNames();
					for (int i=0; i < iFileNames.length; i++){
						sendFile(socketChannel, indexPath, iFileNames[i], divisionSize, "index", false);
					}
					sendFile(socketChannel, indexPath, storeName + ".idx.pre", divisionSize, "index", false);
					
					String[] reFileNames = reasoner.getSubFileNames();
					// Reasoner files live under the index path and are sent with type "index", so
					// the receiver places them in its index directory.
					for (int i=0; i < reFileNames.length; i++){
						sendFile(socketChannel, indexPath, reFileNames[i], divisionSize, "index", false);
					}

					// ontology file transmission
					String pFileName = prefix.getName();
					sendFile(socketChannel, repositoryPath, pFileName, divisionSize, "repository", false);
					sendFile(socketChannel, repositoryPath, storeName + ".dtype", divisionSize, "repository", false);
					sendFile(socketChannel, repositoryPath, storeName + ".rep.triple.infer", divisionSize, "repository", false);
					
					String[] rFileNames = rep.getSubFileNames();
					for (int i=0; i < rFileNames.length; i++){
						// Only the last repository sub-file carries true, which ends the
						// receiver's read loop.
						if(i != rFileNames.length-1){
							sendFile(socketChannel, repositoryPath, rFileNames[i], divisionSize, "repository", false);
						} else {
							sendFile(socketChannel, repositoryPath, rFileNames[i], divisionSize, "repository", true);
						}
					}

					try {
						// The receiver answers with its success flag. The flag goes into the
						// blocking map under key for the thread waiting on that key.
						boolean success = ChannelUtil.readBoolean(socketChannel);
						if(success){
							FutureMapResult.getInstance().getBlockingMap().put(key, new BooleanData(true));
						} else {
							FutureMapResult.getInstance().getBlockingMap().put(key, new BooleanData(false));
						}
						FileLogFactory.getInstance().getSystemLogger().info(" 전체 동기화 성공 ? " + success);
						// The finish header must follow; any other header type is treated as a
						// failed replacement.
						int headerType = MakePacket.takeHeader(socketChannel);
						// 6: file transfer finish header
						if (headerType == 6) {
							LogManager.getLogInstance("consoleManager").info("[" + ip + ":" + port + "] 모든 파일의 전송이 완료 되었습니다.");
						} else {
							throw new IOException("파일 교체 작업이 실패했습니다.");
						}
					} catch (IOException e) {
						throw new OntoException(e);
					}
				} catch(OntoException e){
					FileLogFactory.getInstance().getSystemLogger().error(e.getMessage(), e);
					// Any OntoException from the steps above stores false under key.
					FutureMapResult.getInstance().getBlockingMap().put(key, new BooleanData(false));
				} finally {
					// The channel is null if connecting failed, so it is closed only when it was
					// opened.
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

			// Writes one frame in the format the receiver's loop reads: type, file name, the body
			// forwarded with its length taken from the random-access view, then the last-file
			// flag. Both file handles are closed before the flag is written.
			private void sendFile(SocketChannel socketChannel, String absoluteFilePath, String fileName, int divisionSize, String type, boolean isLastSendFile) throws OntoException {
				try {
					ChannelUtil.writeString(socketChannel, type);
					DivisibleRandomAccessFile dra = new DivisibleRandomAccessFile(false, absoluteFilePath+fileName, "r", divisionSize);
					try {
						DivisibleFileInputStream is = new DivisibleFileInputStream(absoluteFilePath+fileName, divisionSize);
						try {
							LogManager.getLogInstance("consoleManager").info(absoluteFilePath+fileName+"파일을 전송합니다.");
							ChannelUtil.writeString(socketChannel, fileName);
							(new DivistionFileTransmit(is, dra.length())).forwarding(socketChannel);
						} finally {
							is.close();
						}
					} finally {
						dra.close();
					}
					ChannelUtil.writeBoolean(socketChannel, isLastSendFile);
				} catch (IOException e) {
					throw new OntoException(e);
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new SynchronizeTotalSendNetMsg();
	}
}
