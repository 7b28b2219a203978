/*
 * Executes a SPARQL query against a named store service and swaps the request body for a one-slot
 * result body. Slot 0 of the request names the service and slot 1 holds the query text. The query
 * is parsed first, then sent by its form to the matching method of the service's SearchService.
 * Every outcome ends in one of three helpers: success gives status 0 with a result set, a parse or
 * internal syntax error gives status 1, and any other processing failure gives status 2, each
 * paired with the error message.
 */
package com.list.ontobase.framework.msg.onto;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryParseException;
import com.list.ontobase.core.search.QueryException;
import com.list.ontobase.core.search.SearchService;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.service.manager.log.Log;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.primitive.ArrayData;
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.message.query.ResultSetData;
import com.list.ontobase.msg.message.query.SPARQLResultImpl;

public class SparqlQueryMsg extends OntoMessage {

    public SparqlQueryMsg(MessageBody body) {
        super(body);
    }

    public SparqlQueryMsg() {
        super();
    }

    @Override
    public MessageExecution getRunnable() {
        return new MessageExecution() {
            public void runnable() {

                String serviceName = ((StringData) body.get(0)).getValue();
                String queryStr = ((StringData) body.get(1)).getValue();

                Service service = StoreServiceManager.getInstance().getServices().get(serviceName);

                SearchService search = service.getSearchService();
                Log logger = service.getLogInstance();

                // This flag gates the start and finish log lines; while it is false, only the
                // error paths write to the log.
                boolean printQuery = false;

                long start = System.currentTimeMillis();

                if (printQuery) {
                    logger.info("Query start (" + serviceName + ") : " + queryStr);
                }

                SPARQLResultImpl result = null;
                Query query = null;

                // Parsing is kept apart from execution so that a syntax error returns status 1
                // before any search runs. Any other exception thrown while parsing is also
                // reported as status 1.
                try {
                    query = SearchService.makeQuery(queryStr);

                } catch (QueryParseException e) {
                    logger.waring("Query(" + serviceName + ") : SPARQL Syntax Error " + e.getMessage() + "\n" + queryStr);
                    setParseErrorBody(e.getMessage());

                    return;

                } catch (Exception e) {
                    logger.log(e);
                    setParseErrorBody(e.getMessage());

                    return;
                }

                // The query form picks the search call. A form matching none of the four leaves
                // result null, which still reaches setSuccessBody and is wrapped with status 0.
                try {
                    if (query.isSelectType()) {
                        result = new SPARQLResultImpl(search.select(query));
                    } else if (query.isAskType()) {
                        result = new SPARQLResultImpl(search.ask(query));
                    } else if (query.isConstructType()) {
                        result = new SPARQLResultImpl(search.construct(query));
                    } else if (query.isDescribeType()) {
                        result = new SPARQLResultImpl(search.describe(query));
                    }

                } catch (QueryException e) {
                    // A QueryException from the search layer counts as a syntax error and reports
                    // status 1. Any other exception is reported as status 2 and is also handed to
                    // logger.log.
                    logger.waring("Query(" + serviceName + ") : Internal Syntax Error " + e.getMessage());
                    setParseErrorBody(e.getMessage());

                    return;

                } catch (Exception e) {
                    logger.waring("Query(" + serviceName + ") : Query Process Error ");
                    logger.log(e);
                    setErrorBody(e.getMessage());

                    return;
                }

                if (printQuery) {
                    long time = System.currentTimeMillis() - start;
                    // Milliseconds are converted to seconds; for example, 1250 ms prints 1.25.
                    logger.info("Query finish (" + serviceName + ") : " + ((float) time / 1000.0) + " seconds" + "\n");
                }

                setSuccessBody(result);

            }

            // status codes: 0 success, 1 parse error, 2 processing error
            private void setSuccessBody(SPARQLResultImpl result) {

                // All three helpers share one layout: a new one-slot body whose slot 0 is an
                // ArrayData of [IntData status, payload].
                AbsDataFrame[] data = new AbsDataFrame[2];
                data[0] = new IntData(0);
                data[1] = new ResultSetData(result);

                // This assigns the enclosing message's body field, so the request body is
                // discarded and the result becomes the message's body.
                body = new MessageBody(1);
                body.set(0, new ArrayData(data));

            }

            private void setParseErrorBody(String msg) {

                AbsDataFrame[] data = new AbsDataFrame[2];
                data[0] = new IntData(1);
                data[1] = new StringData(msg);

                body = new MessageBody(1);
                body.set(0, new ArrayData(data));

            }

            private void setErrorBody(String msg) {

                AbsDataFrame[] data = new AbsDataFrame[2];
                data[0] = new IntData(2);
                data[1] = new StringData(msg);

                body = new MessageBody(1);
                body.set(0, new ArrayData(data));

                SparqlQueryMsg.this.setBody(body);
            }
        };

    }

    @Override
    public AbsDataFrame getInstance() {
        return new SparqlQueryMsg();
    }

}
