/*
 * Checks a user ID and password through AccountDB.login and replies with the boolean result. The
 * ID is in body slot 0 and the password in slot 1. The connection is released in an inner finally
 * before the reply is built. Any exception is logged and answered with -1 and false. The reply
 * goes out from the outer finally.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.database.handler.AccountDB;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.log.file.OntoLogger;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.BooleanData;

import java.sql.Connection;

public class AccountCheckNetMsg extends NetMessage {
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			
			@Override
			public void runnable() {
				ResponseMsg response = null;
				OntoLogger systemLogger = null;
				try{
					systemLogger = FileLogFactory.getInstance().getSystemLogger();
					
					String userID = body.getString(0);
					String password = body.getString(1);
					
					Connection conn = null;
					boolean result = false;
					try {
						conn = ConnectionFactory.getConnection();
						
						AccountDB db = new AccountDB();
						result = db.login(conn, userID, password);
					} finally{
						// The connection is released even when login throws, and the exception
						// then reaches the outer catch.
						ConnectionFactory.release(conn);
					}
					
					response = new ResponseMsg(1, new BooleanData(result));
				}
				catch (Exception e) {
					systemLogger.error(e);
					// The failure reply keeps a BooleanData payload, so a reader expecting a
					// boolean in slot 0 gets one either way.
					response = new ResponseMsg(-1, new BooleanData(false));
				}
				finally{
					send(response);
				}
			}
		};
	}

	public AbsDataFrame getInstance() {		
		return new AccountCheckNetMsg();
	}
}
