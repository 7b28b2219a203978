/*
 * Handles the receiving side of a redo synchronization by undoing the changes recorded in the redo
 * logs returned for a given date and ID. The runnable reads the service name, store name, redo
 * file date, redo ID and sync ID from the channel and checks that the service and store are both
 * configured and running. It then restores the triples those logs deleted and reindexes them,
 * truncates the triple store and the redo logs, and flushes the prefix mapping, index and
 * repository. Afterwards it removes the sync record from the database. The finally block tries to
 * write a success flag and a finish header, then closes the channel, so the sender's blocking read
 * gets an answer on failure too.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.repository.redo.RedoLog;
import com.list.ontobase.core.repository.redo.RedoLogService;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.database.StoreAsyncDBManager;
import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MakePacket;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.SQLException;

public class SynchronizeRedoReceiveNetMsg extends NetMessage {
	public SynchronizeRedoReceiveNetMsg() {
	}

	public MessageExecution getRunnable() {
		return new MessageExecution() {

			public void runnable() {
				boolean success = false;
				try {
					// These fields arrive in the order SynchronizeRedoSendNetMsg writes them after
					// its start header: service, store, date, redo ID, sync ID.
					String serviceName = ChannelUtil.readString(getChannel());
					String storeName = ChannelUtil.readString(getChannel());
					String redoFileDate = ChannelUtil.readString(getChannel());

					int redoID = ChannelUtil.readInt(getChannel());
					int syncID = ChannelUtil.readInt(getChannel());
					
					// Configuration is checked before running state, so the error says whether the
					// service is unknown or only not running; the store below is checked the same
					// way.
					if (!PropManager.getInstance().getStoreProperties().duplicatedService(serviceName) ) {
						throw new IllegalBodyException(serviceName + "은 존재하지 않는 서비스 명입니다.");
					}	
					
					Service service = StoreServiceManager.getInstance().getServices(serviceName);
					
					if (service == null) {
						throw new IllegalBodyException("해당 서비스는 서비스 중이 아닙니다.");
					}
					
					if (!PropManager.getInstance().getStoreProperties().duplicateServiceStoreNameList(serviceName, storeName)) {
						throw new IllegalBodyException(storeName + "은 존재하지 않는 스토어 명입니다.");
					} 					
					
					Store store = service.getStore(storeName);
					if (store == null) {
						throw new IllegalBodyException("해당 스토어는 서비스 중이 아닙니다.");
					}
					
					PrefixMappingManager prefix = store.getPrefixMapping();
					RepositoryService rep = store.getRepository();
					IndexService index = store.getIndex();
					RedoLogService redoService = rep.getRedoLogService();
					Log logger = store.getLogInstance();

					logger.info("▶----- Redo Synchronize Start (" + serviceName + ":" + storeName + ")");

					long start = System.currentTimeMillis();
					// 2. Redo Log of RDF Triple & Index
					logger.info("<Redo - redo>");
					RedoLog[] redologs = redoService.get(redoFileDate, redoID);
					System.out.println("redologs.len=" + redologs.length);
					int addCount = 0;
					int delCount = 0;
					// Runs from the last array element to the first, so later entries are undone
					// before earlier ones.
					for (int n = redologs.length - 1; n >= 0; n--) {
						RedoLog redolog = redologs[n];

						// deleted triples 복원 => Enable
						int[] deleted = redolog.deletedID;
						
						if (deleted != null) {
							delCount+=deleted.length;
							for (int i = 0; i < deleted.length; i++) {
								int id = deleted[i];
								// The restored triple's NodeID is inserted into the index again so
								// that lookups through the index find it.
								rep.restoreTriple(id);

								NodeID info = rep.getNodeIDInfo(id);
								index.insert(info);
							}
						}
					}
					// Truncation starts at the first added ID of redologs[0]. An empty array
					// throws here, the catch block logs it, and the sender receives false.
					rep.truncateTriple(redologs[0].startAddedID);

					// The repository, the redo logs and the prefix mapping change only in memory
					// until the flushes below write them out.
					redoService.truncate(redoFileDate, redoID);

					// 3. Flush all of files

					logger.info("<Redo - flush>");
					prefix.flush();
					index.flush();
					rep.flush();
				
					Connection conn = null;
					try {
						conn = ConnectionFactory.getConnection();
						//수정 완료 함 리스트에서 삭제									
						StoreAsyncDBManager.remove(conn, syncID);
					} catch (SQLException e) {
						e.printStackTrace();
					} finally {
						ConnectionFactory.release(conn);
					}
					// 4. To print report
					int totalCount = rep.getFactTripleCount();
					long end = System.currentTimeMillis();
					logger.info("▶----- Redo Synchronize Finish (" + serviceName + ":" + storeName + ") : "
							+ (float) (end - start) / 1000.0 + " seconds (" + addCount + " added / " + delCount
							+ " deleted => total " + totalCount + ")");
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
					FileLogFactory.getInstance().getSystemLogger().error(e.getMessage(), e);
				} finally {
					try{
						// The sender reads this flag with readBoolean and then the finish header
						// with takeHeader. Both are sent after an exception as well, with false as
						// the flag.
						ChannelUtil.writeBoolean(getChannel(), success);
						getChannel().write(ByteBuffer.wrap(MakePacket.SENDING_REDO_HEADER_FINISH_PACKET));
					}catch(IOException e){
						e.printStackTrace();
					}
					closeChannel();
				}
			}
		};
	}

	/**
	 * Returns a new, empty message of this type, not this instance.
	 */
	public AbsDataFrame getInstance() {
		return new SynchronizeRedoReceiveNetMsg();
	}
}
