/*
 * Runs the transform for one store through OntoTransManager.generate(true). It reports the outcome
 * into the shared FutureMapResult map under the key from body slot 2, where FullBuildMsg waits for
 * it. The value is the string "true" on success or the exception message on failure, so the waiter
 * treats any text other than "true" as an error.
 */
package com.list.ontobase.framework.msg.onto;

import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.service.dispatcher.FutureMapResult;
import com.list.ontobase.framework.service.trans.OntoTransManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.primitive.StringData;

public class FullTransMsg extends OntoMessage{

	public FullTransMsg(MessageBody body) {
		super(body);
	}

	public FullTransMsg(){
		super();
	}

	@Override
	public MessageExecution getRunnable() {

		return new MessageExecution() {
			@Override
			public void runnable() {
				String serviceName = getBody().getString(0);
				String storeName = getBody().getString(1);
				long transKey = getBody().getLong(2);				
				// Stays "true" unless generate throws.
				String result = "true";

				try {
					new OntoTransManager(serviceName ,storeName).generate(true);
				}
				catch (Exception e) {
					result = e.getMessage();
				}

				FutureMapResult.getInstance().getBlockingMap().put(transKey, new StringData(result));
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new FullTransMsg();
	}
}
