/*
 * Stops the Java DB component if it is running and always replies to the requester. The reply is
 * code 1 with a note saying either that it stopped or that it was already stopped. If stopping
 * throws OntoException, the reply is -1 with the exception message, after the error is written to
 * the system log.
 */
package com.list.ontobase.framework.msg.service;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.database.JavaDBManager;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;

/**
 * 데이터 베이스 서버를 종료하는 작업을 처리한다.
 */

public class ShutDownDB extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			public void runnable() {
				ResponseMsg res = null;
				try {		
					if(JavaDBManager.getInstance().runningStatus()){
						JavaDBManager.getInstance().stopComponentService();
						res = new ResponseMsg(1, "database stop.");
					}else{
						res = new ResponseMsg(1, "Already database is stopped.");
					}
				} catch (OntoException e) {
					res = new ResponseMsg(-1, e.getMessage());
					FileLogFactory.getInstance().getSystemLogger().error(e.getMessage(),e);
				}finally{
					// Sending from finally means a reply goes out whether the stop finished or
					// threw OntoException.
					send(res);	
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ShutDownDB();
	}
}
