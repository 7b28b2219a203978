/*
 * Wraps the format transformation of one store as a message. The runnable reads the service and
 * store names from body slots 0 and 1 and has an OntoTransManager generate output with a false
 * flag. Exceptions go to the system file logger and are not rethrown, so a caller such as
 * IncBuildMsg continues after a failed transform.
 */
package com.list.ontobase.framework.msg.onto;

import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.trans.OntoTransManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;

/**
 * 포맷변환 관련 작업 메시지
 */
public class IncTransMsg extends OntoMessage {

    public IncTransMsg(MessageBody body) {
        super(body);
    }

    public IncTransMsg() {
    }

    @Override
    public MessageExecution getRunnable() {
        return new MessageExecution() {
            public void runnable() {
                String serviceName = getBody().getString(0);
                String storeName = getBody().getString(1);
                try {
                    OntoTransManager otm = new OntoTransManager(serviceName, storeName);
                    otm.generate(false);
                } catch (Exception e) {
                    FileLogFactory.getInstance().getSystemLogger().error(e.getMessage(), e);
                }
            }
        };
    }

    public AbsDataFrame getInstance() {
        return new IncTransMsg();
    }
}
