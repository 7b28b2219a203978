/*
 * Registers a clone server from a manager request: its alias, IP, data port and manager port are
 * read from the body. The request is rejected if the alias matches this system's own alias, or if
 * the clone settings refuse the property. Otherwise the property is stored, and every current work
 * result is reloaded into the sync table under the new alias. Each branch only sets responseCode,
 * and the single send() at the end replies with it.
 */
package com.list.ontobase.framework.service.manager.msg;

import com.list.ontobase.database.entity.StoreWorkResult;
import com.list.ontobase.database.handler.StoreSyncDB;
import com.list.ontobase.database.handler.StoreWorkResultDB;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.manager.log.LogManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.CloneProp;
import com.list.ontobase.framework.setting.bind.CloneProperty;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageCode;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.StringData;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 데이터를 복제할 복제 서버의 정보를 등록한다.
 *
 */
public class RegisterCloneInfoMessage extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {

				// The body holds two strings and then two ints; any other type at an index fails
				// its cast before anything is stored.
				String cloneAlias = ((StringData) body.get(0)).getValue();
				String cloneIp = ((StringData) body.get(1)).getValue();
				int clonePort = ((IntData) body.get(2)).getValue();

				int cloneManagerPort = ((IntData) body.get(3)).getValue();

				// The alias is compared after trimming and ignoring case, so a clone alias " MAIN
				// " is rejected when this system's alias is "main".
				String mainAlias = PropManager.getInstance().getSystemProp()
						.getAlias();

				/*
				 * 자기 자신을 등록하고자 하는 경우
				 */
				if (mainAlias.trim().equalsIgnoreCase(cloneAlias.trim())) {
					responseCode = MessageCode.DUPLICATED_MAIN_ALIAS_ERROR;
				} else {
					CloneProp prop = PropManager.getInstance().getCloneProp();
					CloneProperty clone = new CloneProperty(cloneAlias,
							cloneIp, clonePort, cloneManagerPort);

					// The setting is updated before any database work, so an SQLException later
					// leaves the clone registered while the reply reports ERROR.
					if (prop.availableRegister(clone)) {
						prop.updateCloneProperty(cloneAlias, clone);

						/*
						 * 현재 워크 결과를 전체 가져와서 SYNC 테이블에 적재시킨다.
						 */
						Connection conn = null;
						try {

							conn = ConnectionFactory.getConnection();
							StoreWorkResultDB storeWorkTableDB = new StoreWorkResultDB();
							StoreWorkResult[] workResult = storeWorkTableDB
									.fetchAll(conn);
							StoreSyncDB storeSyncTableDB = new StoreSyncDB();
							// records left from an earlier registration under this alias are replaced
							for (StoreWorkResult work : workResult) {
								storeSyncTableDB.remove(conn, cloneAlias, work.getServiceName(), work.getStoreName());
							}
							// Every removal finishes before any insert. A store named by several
							// qualifying works therefore keeps one row per work; interleaving the
							// loops would let a later removal delete earlier inserts.
							for (StoreWorkResult work : workResult) {
								// only works that ended well and changed a store have something to send
								if (work.getResultType() != 'S' || "FPIMR".indexOf(work.getWorkType()) < 0) continue;
								storeSyncTableDB.insertStoreSync(conn,
										cloneAlias, work.getServiceName(),
										work.getStoreName(), cloneIp,
										clonePort, work.getWork_id());
							}

							responseCode = MessageCode.SUCCESS;
							// Logged only when all removals and inserts succeeded.
							LogManager.getLogInstance("consoleManager")
									.info(ResourceBundleUtil.getMsg(cloneIp, cloneManagerPort, 12107));
						} catch (SQLException e) {
							e.printStackTrace();
							responseCode = MessageCode.ERROR;
						} finally {
							ConnectionFactory.release(conn);
						}
					} else {
						// availableRegister refused this property, which is answered as an alias
						// clash.
						responseCode = MessageCode.DUPLICATED_ALIAS_ERROR;
					}
				}
				// Replies with whichever code the branches above set.
				send();
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new RegisterCloneInfoMessage();
	}

}
