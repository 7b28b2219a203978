/*
 * Handles a network request that runs one or more SPARQL queries against a named service, with no
 * fetch size or timeout, and replies once from the finally block. The body carries the service
 * name at slot 0 and an array of query frames at slot 1. The service must be configured and
 * currently running. A single query runs inline through SparqlQueryMsg. For several queries, every
 * one is first dispatched as a SparqlQueryFutureMsg; the results are then collected by ID from the
 * shared future map.
 */
package com.list.ontobase.framework.msg.net;

import com.list.ontobase.common.util.ValueBlockingMap;
import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.msg.onto.SparqlQueryFutureMsg;
import com.list.ontobase.framework.msg.onto.SparqlQueryMsg;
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

public class SparqlQueryNetMsg extends NetMessage {
    @Override
    public MessageExecution getRunnable() {
        return new MessageExecution() {
            @Override
            public void runnable() {
                ResponseMsg response = null;
                OntoLogger systemLogger = null;
                try {
                    systemLogger  = FileLogFactory.getInstance().getSystemLogger();
                    StringData serviceData = (StringData)body.get(0);
                    ArrayData arrayData = (ArrayData)body.get(1);

                    String serviceName = serviceData.getValue();

                    // An unknown service name and a service that is not running both raise
                    // IllegalBodyException. That exception yields status -1 without a log entry.
                    if(!PropManager.getInstance().getStoreProperties().duplicatedService(serviceName)) {
                        throw new IllegalBodyException(serviceName+"은 존재하지 않는 서비스 명입니다.");
                    }

                    Service service = StoreServiceManager.getInstance().getServices(serviceName);
                    if(service==null) {
                        throw new IllegalBodyException("해당 서비스는 서비스 중이 아닙니다.");
                    }


                    AbsDataFrame[] value = arrayData.getValue();
                    int len = value.length;

                    // Only a length of exactly 1 runs inline. Zero or more than one goes to
                    // multipleRun, and an empty array produces a status-1 reply with no results.
                    AbsDataFrame[] result = len==1?singleRun(serviceData, value[0]):multipleRun(serviceData, value);
                    response = new ResponseMsg(1, new ArrayData(result));
                } catch(IllegalBodyException e) {
                    response = new ResponseMsg(-1, new ArrayData(makeErrorData(e.getMessage())));
                } catch(Exception e) {
                    systemLogger.error(e);
                    response = new ResponseMsg(-1, new ArrayData(makeErrorData(e.getMessage())));
                }finally{

                    send(response);
                }
            }

            // Produces [[IntData(2), StringData(msg)]], so errors share the outer array shape of
            // normal results.
            private AbsDataFrame[] makeErrorData(String msg) {
                System.out.println();
                AbsDataFrame[] value = new AbsDataFrame[2];
                value[0] = new IntData(2);
                value[1] = new StringData(msg);
                AbsDataFrame[] result = new AbsDataFrame[1];
                result[0] = new ArrayData(value);
                return result;
            }

            // Runs SparqlQueryMsg synchronously on this thread with a two-slot body (service,
            // single query frame). It then returns slot 0 of that message's body, read after
            // execution, as the only result.
            private AbsDataFrame[] singleRun(StringData service, AbsDataFrame data) {
                MessageBody body = new MessageBody(2);
                body.set(0,  service);
                body.set(1,  data);
                SparqlQueryMsg msg = new SparqlQueryMsg(body);
                msg.getRunnable().execute();

                body = msg.getBody();
                AbsDataFrame[] result = new AbsDataFrame[1];
                result[0] = body.get(0);
                return result;
            }

            private AbsDataFrame[] multipleRun(StringData service, AbsDataFrame[] data) throws Exception {
                int len = data.length;
                long[] id = new long[len];
                // Every query is registered with the dispatcher before any result is awaited, so
                // all of them can be in progress at once.
                for(int i=0;i<len;i++) {
                    id[i] = IDMaker.newID();
                    String query = ((StringData)data[i]).getValue();

                    // Slot 2 carries the generated ID that the worker uses as the key when it
                    // stores its result.
                    MessageBody qBody = new MessageBody(3);
                    qBody.set(0,  service);
                    qBody.set(1,  new StringData(query));
                    qBody.set(2, new LongData(id[i]));
                    SparqlQueryFutureMsg msg = new SparqlQueryFutureMsg(qBody);

                    DispatcherService.getInstance().registerQueue(msg);
                }
                // The future map is shared through the FutureMapResult singleton, and entries are
                // looked up by the IDs generated above.
                ValueBlockingMap<Long, AbsDataFrame> future = FutureMapResult.getInstance().getBlockingMap();

                AbsDataFrame[] result = new AbsDataFrame[len];
                try {
                    // Results are read in the same order the queries were submitted, so result[i]
                    // always answers data[i], whatever order the workers finish in.
                    for(int i=0;i<len;i++) {
                        result[i] = (AbsDataFrame)future.take(id[i]);
                    }
                } catch (Exception e) {
                    // Any failure while collecting results is replaced with this fixed message,
                    // and the original exception and its detail are dropped.
                    throw new Exception("SPARQL Query 실행 도중 치명적인 에러가 발생했습니다.");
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
        // Returns a new, empty instance of this message type.
        return new SparqlQueryNetMsg();
    }
}
