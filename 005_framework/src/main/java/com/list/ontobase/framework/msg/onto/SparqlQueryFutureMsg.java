/*
 * Runs a SPARQL query synchronously through SparqlQueryMsg, reusing this body as its request. It
 * then publishes the resulting status body in the shared FutureMapResult blocking map under the
 * key from slot 2, where a waiting caller can take it.
 */
package com.list.ontobase.framework.msg.onto;

import com.list.ontobase.common.util.ValueBlockingMap;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.service.dispatcher.FutureMapResult;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.primitive.LongData;

public class SparqlQueryFutureMsg extends OntoMessage {

    public SparqlQueryFutureMsg(MessageBody body) {
        super(body);
    }

    public SparqlQueryFutureMsg() {
        super();
    }

    @Override
    public MessageExecution getRunnable() {
        return new MessageExecution() {
            public void runnable() {

                // [2] future key under which the query result is published
                LongData id = (LongData) body.get(2);

                SparqlQueryMsg msg = new SparqlQueryMsg(body);
                msg.getRunnable().execute();

                body = msg.getBody();

                ValueBlockingMap<Long, AbsDataFrame> future = FutureMapResult.getInstance().getBlockingMap();
                future.put(id.getValue(), body);

            }
        };
    }

    @Override
    public AbsDataFrame getInstance() {
        return new SparqlQueryFutureMsg();
    }

}
