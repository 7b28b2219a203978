/*
 * Runs SPARQL queries over the graphs of a SearchGraphManager, wrapped as a Jena Dataset. The
 * constructor configures the process-wide ARQ context and registers the extended query engine and
 * op executor factory. It also installs the default graph's LARQ text index as the default index
 * for text search. Each query method prepends the shared prefix block, parses with ARQ syntax,
 * checks the query form and executes against the dataset, optionally with a timeout. Text-index
 * setup can be rerun through refreshTextSearch or setGraphManager.
 */
package com.list.ontobase.core.search;

import com.hp.hpl.jena.query.ARQ;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.query.larq.IndexLARQ;
import com.hp.hpl.jena.query.larq.LARQ;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.ARQConstants;
import com.hp.hpl.jena.sparql.core.DatasetImpl;
import com.hp.hpl.jena.sparql.util.Context;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.search.sparql.ExtendOpExecutorFactory;
import com.list.ontobase.core.search.sparql.ExtendQueryEngine;
import com.list.ontobase.core.search.sparql.larq.LiteralIndexBuilder;
import com.list.ontobase.core.search.sparql.larq.TextSearchService;

import org.apache.lucene.index.IndexReader;

/**
 * 基于本体库的查询服务。
 */
public class SearchService {

    /**
     * Declares the rdf, rdfs, owl and xsd prefixes once; makeQuery puts it before every query
     * string, so callers can use these prefixes without declaring them.
     */
    private static final String prefix;

    static {
        StringBuffer sb = new StringBuffer();
        sb.append("PREFIX rdf:<").append(RDF.getURI()).append(">\n");
        sb.append("PREFIX rdfs:<").append(RDFS.getURI()).append(">\n");
        sb.append("PREFIX owl:<").append(OWL.getURI()).append(">\n");
        sb.append("PREFIX xsd:<http://www.w3.org/2001/XMLSchema#>\n");
        prefix = sb.toString();
    }

    private SearchGraphManager graphManager;
    private Dataset dataset;
    private Context context;
    /**
     * Lucene reader of the default text index, captured by setTextSearch and handed out by
     * getIndexReader.
     */
    private IndexReader ireader;

    public SearchService(SearchGraphManager graphManager) {
        this.graphManager = graphManager;
        dataset = new DatasetImpl(new DatasetGraphImpl(graphManager));
        // ARQ.getContext returns the global context, so the settings below, including filter
        // placement being turned off, apply to every ARQ query in the process, not just this
        // service's.
        context = ARQ.getContext();
        context.set(ARQ.optFilterPlacement, false);
        // setTextSearch runs last because it writes the LARQ index into the context configured
        // here.
        ExtendQueryEngine.register();
        context.set(ARQConstants.sysOpExecutorFactory, new ExtendOpExecutorFactory());
        context.set(ARQConstants.sysCurrentDataset, dataset);
        setTextSearch(graphManager);
    }

    /**
     * Dereferences the default graph directly, so the manager needs a default name whose graph is
     * in its map. The index and its reader are taken from the builder before its writer is closed,
     * and the reader kept here is what getIndexReader later returns; without a text search service
     * or builder nothing changes.
     */
    private void setTextSearch(SearchGraphManager graphManager) {
        if (graphManager != null) {
            SearchGraph g = graphManager.getDefault();
            TextSearchService textSearch = g.getTextSearchService();
            if (textSearch != null) {
                LiteralIndexBuilder indexBuilder = textSearch.getTextIndexBuilder();
                if (indexBuilder != null) {
                    IndexLARQ idx = indexBuilder.getIndex();
                    LARQ.setDefaultIndex(context, idx);
                    ireader = idx.getLuceneReader();
                    indexBuilder._closeWriter();
                }
            }
        }
    }

    /**
     * Same lookup as setTextSearch, on a new builder whose index reads the latest commit; the given
     * reader is not used and the stored reader field is not updated.
     */
    public void setReader(IndexReader reader) {
        if (graphManager != null) {
            SearchGraph g = graphManager.getDefault();
            TextSearchService textSearch = g.getTextSearchService();
            if (textSearch != null) {
                LiteralIndexBuilder indexBuilder = textSearch.getTextIndexBuilder();
                if (indexBuilder != null) {
                    IndexLARQ idx = indexBuilder.getIndex();
                    LARQ.setDefaultIndex(context, idx);
                    indexBuilder._closeWriter();
                }
            }
        }
    }

    /**
     * Closes the writer of the default graph's index builder without touching the context's
     * default index; the reader argument is not used.
     */
    public void closeIndexWriter(IndexReader reader) {
        if (graphManager != null) {
            SearchGraph g = graphManager.getDefault();
            TextSearchService textSearch = g.getTextSearchService();
            if (textSearch != null) {
                textSearch.getTextIndexBuilder()._closeWriter();
            }
        }
    }

    private QueryExecution createQueryExecution(Query query) {
        return QueryExecutionFactory.create(query, dataset);
    }

    /**
     * Same as the overload above, but the execution is bounded by a timeout in milliseconds, which
     * is how Jena's setTimeout reads it.
     */
    private QueryExecution createQueryExecution(Query query, long timeout) {
        QueryExecution qe = QueryExecutionFactory.create(query, dataset);
        qe.setTimeout(timeout);
        return qe;
    }

    /**
     * Parses with ARQ's extended syntax, so ARQ-only constructs are accepted as well as standard
     * SPARQL; a string that does not parse raises Jena's query parse exception from QueryFactory.
     */
    public static Query makeQuery(String queryString) {
        return QueryFactory.create(prefix + queryString, Syntax.syntaxARQ);
    }

    public ResultSet select(String queryString) throws CoreException, QueryException {
        Query query = makeQuery(queryString);
        return select(query);
    }

    public ResultSet select(Query query) throws CoreException, QueryException {
        // The form checks map to distinct error codes: 30500 for SELECT, 30501 for ASK, 30502 for
        // DESCRIBE and 30503 for CONSTRUCT, each thrown before anything runs.
        if (!query.isSelectType()) {
            throw new CoreException(30500);
        }
        // The ResultSet is read lazily through its QueryExecution, which is left open here, so
        // rows come from the dataset as the caller iterates.
        return createQueryExecution(query).execSelect();
    }

    public ResultSet select(String queryString, long timeout) throws CoreException, QueryException {
        Query query = makeQuery(queryString);
        return select(query, timeout);
    }

    public ResultSet select(Query query, long timeout) throws CoreException, QueryException {
        if (!query.isSelectType()) {
            throw new CoreException(30500);
        }
        return createQueryExecution(query, timeout).execSelect();
    }

    public boolean ask(String queryString) throws CoreException, QueryException {
        Query query = makeQuery(queryString);
        return ask(query);
    }

    public boolean ask(Query query) throws CoreException, QueryException {
        if (!query.isAskType()) {
            throw new CoreException(30501);
        }
        return createQueryExecution(query).execAsk();
    }

    public boolean ask(String queryString, long timeout) throws CoreException, QueryException {
        Query query = makeQuery(queryString);
        return ask(query, timeout);
    }

    public boolean ask(Query query, long timeout) throws CoreException, QueryException {
        if (!query.isAskType()) {
            throw new CoreException(30501);
        }
        return createQueryExecution(query, timeout).execAsk();
    }

    public Model describe(String queryString) throws CoreException, QueryException {
        Query query = makeQuery(queryString);
        return describe(query);
    }

    public Model describe(Query query) throws CoreException, QueryException {
        if (!query.isDescribeType()) {
            throw new CoreException(30502);
        }
        return createQueryExecution(query).execDescribe();
    }

    public Model describe(String queryString, long timeout) throws CoreException, QueryException {
        Query query = makeQuery(queryString);
        return describe(query, timeout);
    }

    public Model describe(Query query, long timeout) throws CoreException, QueryException {
        if (!query.isDescribeType()) {
            throw new CoreException(30502);
        }
        return createQueryExecution(query, timeout).execDescribe();
    }

    public Model construct(String queryString) throws CoreException, QueryException {
        Query query = makeQuery(queryString);
        return construct(query);
    }

    public Model construct(Query query) throws CoreException, QueryException {
        if (!query.isConstructType()) {
            throw new CoreException(30503);
        }
        return createQueryExecution(query).execConstruct();
    }

    public Model construct(String queryString, long timeout) throws CoreException, QueryException {
        Query query = makeQuery(queryString);
        return construct(query, timeout);
    }

    public Model construct(Query query, long timeout) throws CoreException, QueryException {
        if (!query.isConstructType()) {
            throw new CoreException(30503);
        }
        return createQueryExecution(query, timeout).execConstruct();
    }

    public SearchGraphManager getGraphManager() {
        return graphManager;
    }

    public void setGraphManager(SearchGraphManager graphManager) {
        // The dataset is rebuilt over the new manager, and the text index is reinstalled from its
        // default graph.
        this.graphManager = graphManager;
        this.dataset = new DatasetImpl(new DatasetGraphImpl(graphManager));
        setTextSearch(graphManager);
    }

    /**
     * Reruns the text-index setup for the current manager, replacing the context's default index
     * and the stored reader with those of the builder as it is now.
     */
    public void refreshTextSearch() {
        setTextSearch(graphManager);
    }

    public IndexReader getIndexReader() {
        return ireader;
    }
}
