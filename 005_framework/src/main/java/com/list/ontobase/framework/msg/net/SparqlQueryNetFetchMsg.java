/*
 * Handles a network request that runs one or more SPARQL queries against a named service, with a
 * fetch size and timeout, and sends back a single response. The incoming body holds the fetch
 * size, timeout, service name and an array of query frames at slots 0 to 3. The service is checked
 * for being configured and currently running before anything runs. A single query runs inline
 * through SparqlQueryFetchMsg. Several queries are each dispatched as a SparqlQueryFutureFetchMsg
 * and read back from a shared blocking map under generated IDs. The finally block sends whatever
 * response was built, whether it is a success or an error.
 */
package com.list.ontobase.framework.msg.net;

import com.hp.hpl.jena.query.QueryCancelledException;
import com.list.ontobase.common.util.ValueBlockingMap;
import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.msg.onto.SparqlQueryFetchMsg;
import com.list.ontobase.framework.msg.onto.SparqlQueryFutureFetchMsg;
import com.list.ontobase.framework.service.dispatcher.DispatcherService;
import com.list.ontobase.framework.service.dispatcher.FutureMapResult;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.log.file.OntoLogger;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.util.IDMaker;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.ArrayData;
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.LongData;
import com.list.ontobase.msg.message.primitive.StringData;

public class SparqlQueryNetFetchMsg extends NetMessage {
    @Override
    public MessageExecution getRunnable() {
        return new MessageExecution() {
            @Override
            public void runnable() {
                ResponseMsg response = null;
                OntoLogger systemLogger = null;
                try {
                    systemLogger  = FileLogFactory.getInstance().getSystemLogger();
                    // The slot order here (int, long, service string, query array) must match what
                    // the client writes, and it is reused when building the inner message bodies
                    // below.
                    int fetchSize = body.getInt(0);
                    long timeout = body.getLong(1);
                    StringData serviceData = (StringData)body.get(2);
                    String serviceName = serviceData.getValue();
                    ArrayData arrayData = (ArrayData)body.get(3);

                    // This check has two steps: the name must be configured in the store
                    // properties, and a live Service instance must exist for it. Either failure
                    // becomes an IllegalBodyException, which yields status -1 without being
                    // logged.
                    if(!PropManager.getInstance().getStoreProperties().duplicatedService(serviceName)) {
                        throw new IllegalBodyException(serviceName+" is not exist.");
                    }

                    Service service = StoreServiceManager.getInstance().getServices(serviceName);
                    if(service==null) {
                        throw new IllegalBodyException("This service is offline currently.");
                    }


                    AbsDataFrame[] value = arrayData.getValue();
                    int len = value.length;

                    // Only a length of exactly 1 takes the inline path; any other length goes to
                    // multipleRun. With an empty array, multipleRun returns an empty result, so
                    // the reply is status 1 with an empty array.
                    AbsDataFrame[] result = len==1?singleRun(fetchSize, timeout, serviceData, value[0]):multipleRun(fetchSize, timeout, serviceData, value);
                    // Status 1 marks success and -1 marks an error. Both cases carry an ArrayData
                    // payload.
                    response = new ResponseMsg(1, new ArrayData(result));
                } catch(IllegalBodyException e) {
                    response = new ResponseMsg(-1, new ArrayData(makeErrorData(e.getMessage())));
                } catch(QueryCancelledException e) {
                    response = new ResponseMsg(-1, new ArrayData(makeErrorData(e.getMessage())));
                } catch(Exception e) {
                    // Unexpected failures are logged before being turned into the same
                    // error-shaped response.
                    systemLogger.error(e);
                    response = new ResponseMsg(-1, new ArrayData(makeErrorData(e.getMessage())));
                }finally{
                    send(response);
                }
            }

            // Wraps the message so an error has the same outer array shape as a result. For
            // example, the message "x is not exist." becomes [[IntData(2), StringData("x is not
            // exist.")]].
            private AbsDataFrame[] makeErrorData(String msg) {
                AbsDataFrame[] value = new AbsDataFrame[2];
                value[0] = new IntData(2);
                value[1] = new StringData(msg);
                AbsDataFrame[] result = new AbsDataFrame[1];
                result[0] = new ArrayData(value);
                return result;
            }

            // Builds a four-slot body with the incoming layout but only one query frame. It then
            // runs SparqlQueryFetchMsg synchronously on this thread and reads the answer from slot
            // 0 of that message's body after execution.
            private AbsDataFrame[] singleRun(int fetchSize, long timeout, StringData service, AbsDataFrame data) {
                MessageBody body = new MessageBody(4);
                body.setInt(0, fetchSize);
                body.setLong(1, timeout);
                body.set(2,  service);
                body.set(3,  data);
                SparqlQueryFetchMsg msg = new SparqlQueryFetchMsg(body);
                msg.getRunnable().execute();

                body = msg.getBody();
                AbsDataFrame[] result = new AbsDataFrame[1];
                result[0] = body.get(0);
                return result;
            }

            private AbsDataFrame[] multipleRun(int fetchSize, long timeout, StringData service, AbsDataFrame[] data) throws Exception {
                int len = data.length;
                long[] id = new long[len];

                // Workers deliver each result into this map under the ID carried in the message.
                ValueBlockingMap<Long, AbsDataFrame> future = FutureMapResult.getInstance().getBlockingMap();


                AbsDataFrame[] result = new AbsDataFrame[len];

                for(int i=0;i<len;i++) {
                    // A fresh ID per query links the dispatched message to its entry in the future
                    // map.
                    id[i] = IDMaker.newID();
                    // Each element is expected to be a StringData. Any other type throws
                    // ClassCastException, which ends as an error response.
                    String query = ((StringData)data[i]).getValue();

                    // Unlike the single path, the query is passed as a plain string at slot 3, and
                    // the correlating ID goes in slot 4.
                    MessageBody qBody = new MessageBody(5);
                    qBody.setInt(0, fetchSize);
                    qBody.setLong(1, timeout);
                    qBody.set(2,  service);
                    qBody.setString(3, query);
                    qBody.set(4, new LongData(id[i]));
                    SparqlQueryFutureFetchMsg msg = new SparqlQueryFutureFetchMsg(qBody);

                    DispatcherService.getInstance().registerQueue(msg);
                    // Each result is taken before the next query is registered, so the queries are
                    // submitted and collected one after another, in array order.
                    result[i] = (AbsDataFrame)future.take(id[i]);
                }
                try {
                    for(int i=0;i<len;i++) {
                    }
                } catch (Exception e) {
                    throw new Exception("A fatal error has occurred during SPARQL Query execution.");
                }
                return result;
            }
        };
    }

    @Override
    public void finalize() {
        ;
    }

    @Override
    public AbsDataFrame getInstance() {
        // Returns a new, empty instance of this message type rather than this object.
        return new SparqlQueryNetFetchMsg();
    }
}
