/*
 * Receives a full copy of one store's index, text-search and repository files over the message
 * channel and moves the running store onto them. The header gives service name, store name and a
 * sync ID. Each file is then written into a temporary directory under the store home. Once the
 * last file arrives, the store is switched to services opened on the temporary copies. The
 * originals are then replaced by copying, and the store is switched back to services reopened at
 * the original locations. The finally block always reports a success flag and a finish packet to
 * the sender and closes the channel.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.common.util.FileUtil;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.common.divisible.DivisibleFileOutputStream;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.search.sparql.larq.TextSearchService;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.database.StoreAsyncDBManager;
import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.util.io.DivistionFileTransmit;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MakePacket;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.SQLException;

public class SynchronizeTotalReceiveNetMsg extends NetMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@Override
			public void runnable() {
				// The store home is joined to the service name by plain concatenation, so the
				// property value needs a trailing separator for the temporary paths to land inside
				// it.
				String path = System
						.getProperty("ONTOBASE_STORE_HOME_DIR");
				System.out
						.println("Total Synchronize 파일 수신을 시작합니다. " + getChannel());
				// Set to true only after every step through the sync-record cleanup finishes; the
				// finally block sends it to the sender as the result.
				boolean success = false;
				try {
					try {
						// These reads must follow the order the sender writes them: service name,
						// store name, then the int sync ID.
						String serviceName = ChannelUtil.readString(getChannel());
						String storeName = ChannelUtil.readString(getChannel());
						int syncID = ChannelUtil.readInt(getChannel());
						// Checked in two stages: the service must be configured in the properties
						// and also currently running, and likewise the store.
						if (!PropManager
								.getInstance()
								.getStoreProperties()
								.duplicatedService(serviceName))
							throw new IllegalBodyException(
									new StringBuilder()
											.append(serviceName)
											.append("은 존재하지 않는 서비스 명입니다.")
											.toString());
						Service service = StoreServiceManager.getInstance()
								.getServices(serviceName);
						if (service == null)
							throw new IllegalBodyException(
									"해당 서비스는 서비스 중이 아닙니다.");

						if (!PropManager
								.getInstance()
								.getStoreProperties()
								.duplicateServiceStoreNameList(serviceName,
										storeName))
							throw new IllegalBodyException(
									new StringBuilder()
											.append(storeName)
											.append("은 존재하지 않는 스토어 명입니다.")
											.toString());

						Store store = service.getStore(storeName);
						if (store == null)
							throw new IllegalBodyException(
									"해당 스토어는 서비스 중이 아닙니다.");
						Log logger = store.getLogInstance();

						logger.info(new StringBuilder()
								.append("▶----- Total Synchronize Start (")
								.append(serviceName).append(":")
								.append(storeName).append(")").toString());
						long start = System.currentTimeMillis();

						logger.info("<Total Synchronize - receive file>");

						// The division size splits each received file into parts of this size; the
						// sender reads the same property for its own copy of the store.
						int divisionSize = PropManager
								.getInstance()
								.getStoreProperties()
								.getStoreProperty(serviceName, storeName)
								.getDivisionSizeInt();
						String type = "";
						try {
							String tmpDir = new StringBuilder().append(path)
									.append(serviceName).append("/")
									.append(storeName).toString();
							String targetIndexDir = tmpDir + "/index/tmp/";
							String targetTextSearchDir = tmpDir
									+ "/index/text/tmp/";
							String targetRepDir = tmpDir + "/repository/tmp/";
							String targetRedoDir = tmpDir + "/repository"
									+ "/tmp" + "/redo";
							// Leftovers from an earlier run are removed so that only files from
							// this transfer end up in the temporary directories.
							FileUtil.delete(new File(targetIndexDir));
							FileUtil.delete(new File(targetTextSearchDir));
							FileUtil.delete(new File(targetRepDir));
							FileUtil.delete(new File(targetRedoDir));

							FileUtil.mkdirs(targetIndexDir);
							FileUtil.mkdirs(targetTextSearchDir);
							FileUtil.mkdirs(targetRedoDir);
							FileUtil.mkdirs(targetRepDir);
							// Each file arrives framed as a type string, a file name string, the
							// file body, then a boolean that is true for the last file.
							do {
								String targetDir = "";
								type = ChannelUtil.readString(getChannel());
								// The type picks the temporary directory; any other value aborts
								// the whole sync, and success stays false.
								if (type.equals("index"))
									targetDir = targetIndexDir;
								else if (type.equals("text"))
									targetDir = targetTextSearchDir;
								else if (type.equals("repository"))
									targetDir = targetRepDir;
								else {
									throw new OntoException(
											new StringBuilder()
													.append("잘못된 Type이 들어왔습니다. ")
													.append(type).toString());
								}

								String fileName = ChannelUtil
										.readString(getChannel());
								if (fileName == null)
									throw new OntoException(
											new StringBuilder()
													.append("잘못된 파일이름이 들어왔습니다. ")
													.append(fileName)
													.toString());
								// Names are resolved canonically and must fall strictly inside the
								// target directory. For example, ".../index/tmp/" plus "../a"
								// resolves to ".../index/a", which is rejected, as is a name
								// resolving to the directory itself.
								String saveFilePath = targetDir + fileName;
								File targetBase = new File(targetDir)
										.getCanonicalFile();
								File saveFile = new File(saveFilePath)
										.getCanonicalFile();
								if (saveFile.equals(targetBase)
										|| !saveFile.toPath().startsWith(
												targetBase.toPath()))
									throw new OntoException(
											new StringBuilder()
													.append("잘못된 파일이름이 들어왔습니다. ")
													.append(fileName)
													.toString());
								System.out
										.println(new StringBuilder()
												.append("[FileReciveMsg] saveFilePath : ")
												.append(saveFilePath)
												.toString());
								DivisibleFileOutputStream out = new DivisibleFileOutputStream(
										saveFilePath, divisionSize);
								DivistionFileTransmit transmit = new DivistionFileTransmit(
										out);
								// receiveFile reads the file body from the channel into the
								// divisible output stream.
								transmit.receiveFile(getChannel());

								// the sender marks the last file with true
								boolean result = ChannelUtil
										.readBoolean(getChannel());
								if (result)
									break;
							} while (true);

							logger.info("<Total Synchronize - change store>");
							// The currently open services are held so they can be closed once the
							// store no longer uses them.
							PrefixMappingManager _prefix = store
									.getPrefixMapping();
							RepositoryService _rep = store.getRepository();
							IndexService _index = store.getIndex();
							TextSearchService _ts = store.getTextSearch();

							// Read before any switch; the received files are copied back to these
							// locations and reopened from them.
							String orgRepPath = store.getRepositoryPath();
							String orgIndexPath = store.getIndexPath();
							String orgTextSearchPath = store
									.getTextSearchPath();

							// serve from the received copy while the original directories are replaced
							PrefixMappingManager prefix = store
									.createPrefixMapping(false,
											new StringBuilder()
													.append(targetRepDir)
													.append(storeName)
													.toString());
							
							// The prefix mapping, datatype manager and repository all open from
							// the same base path, e.g. ".../repository/tmp/s1" for store "s1".
							DatatypeManager dm = store
							.createDatatypeManager(false,
									new StringBuilder()
											.append(targetRepDir)
											.append(storeName)
											.toString());
							
							RepositoryService rep = store
									.createRepository(
											prefix,
											dm,
											false,
											new StringBuilder().append(targetRepDir)
													.append(storeName)
													.toString());

							IndexService index = store.createIndex(
									rep,
									false,
									new StringBuilder().append(targetIndexDir)
											.append(storeName).toString());

							TextSearchService ts = store.createTextSearch(
									false,
									new StringBuilder().append(targetTextSearchDir)
											.append(storeName).toString());
							
						    // The old services are closed only after the store has been switched
						    // and the search graph rebuilt, so requests never meet a closed
						    // service.
						    store.change(prefix, dm, rep, index, ts);
							service.setSearchGraph();
							_prefix.close();
							_rep.close();
							_index.close();
							// The text search service may be absent for a store, so it is closed
							// only when present.
							if (_ts != null) _ts.close();

							// The original directories can be emptied now because the store is
							// served from the temporary copies.
							FileUtil.deleteFiles(new File(orgRepPath));
							FileUtil.deleteFiles(new File(orgIndexPath));
							FileUtil.deleteFiles(new File(orgTextSearchPath));
							FileUtil.copyDir(new File(targetRepDir), new File(orgRepPath));
							FileUtil.copyDir(new File(targetIndexDir), new File(orgIndexPath));
							FileUtil.copyDir(new File(targetTextSearchDir), new File(orgTextSearchPath));

							// The second switch moves the store back onto the original paths,
							// which now hold the received data. This frees the temporary
							// directories for deletion.
							PrefixMappingManager prefix_ = store
									.createPrefixMapping(false,
											new StringBuilder()
													.append(orgRepPath)
													.append(storeName)
													.toString());
							
							DatatypeManager dm_ = store
							.createDatatypeManager(false,
									new StringBuilder()
											.append(orgRepPath)
											.append(storeName)
											.toString());
							
							RepositoryService rep_ = store
									.createRepository(
											prefix_,
											dm_,
											false,
											new StringBuilder().append(orgRepPath)
											.append(storeName).toString());

							IndexService index_ = store.createIndex(
									rep_,
									false,
									new StringBuilder().append(orgIndexPath)
											.append(storeName).toString());

							TextSearchService ts_ = store.createTextSearch(
									false,
									new StringBuilder().append(orgTextSearchPath)
											.append(storeName).toString());

							store.change(prefix_, dm_, rep_, index_, ts_);
							service.setSearchGraph();

							// The services backed by the temporary copies are closed only after
							// the store has switched away from them.
							prefix.close();
							rep.close();
							index.close();
							if (ts != null) ts.close();
							FileUtil.delete(new File(targetRepDir));
							FileUtil.delete(new File(targetIndexDir));
							FileUtil.delete(new File(targetTextSearchDir));

							Connection conn = null;
							// Removing the sync record is best effort: an SQL failure is only
							// printed and does not clear success. The connection is released even
							// if it was never obtained.
							try {
								conn = ConnectionFactory.getConnection();
								StoreAsyncDBManager.remove(conn, syncID);
							} catch (SQLException e) {
								e.printStackTrace();
							} finally {
								ConnectionFactory.release(conn);
							}

							// A total sync replaces everything, so the log reports every fact
							// triple as added and zero as deleted.
							int totalCount = rep_.getFactTripleCount();
							long end = System.currentTimeMillis();
							logger.info(new StringBuilder()
									.append("▶----- Total Synchronize Finish (")
									.append(serviceName).append(":")
									.append(storeName).append(") : ")
									.append((float) (end - start) / 1000.0)
									.append(" seconds (").append(totalCount)
									.append(" added / ").append(0)
									.append(" deleted => total ")
									.append(totalCount).append(")").toString());

							success = true;
						} catch (Exception e) {
							e.printStackTrace();
							// Wrapped and rethrown so the outer catch logs it to the system logger
							// and returns, leaving success false.
							throw new OntoException(e);
						}
					} catch (Exception e) {
						FileLogFactory.getInstance().getSystemLogger()
								.error(e.getMessage(), e);
						return;
					}
				} finally {
					try {
						// The sender reads this boolean first and then the finish packet as a
						// header. Both are sent even when validation failed before any file was
						// read.
						ChannelUtil.writeBoolean(getChannel(), success);
						getChannel().write(
								ByteBuffer
										.wrap(MakePacket.SENDING_FILE_HEADER_FINISH_PACKET));
					} catch (IOException e) {
						e.printStackTrace();
					}
					closeChannel();
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new SynchronizeTotalReceiveNetMsg();
	}
}
