/*
 * Answers triple-pattern lookups by turning Nodes into repository ids, asking the IndexService for
 * matching id triples and wrapping the result so that ids turn back into Triples. Failures go to
 * the SearchErrorHandler and come back as an empty iterator, null, false or 0 rather than as an
 * exception. As a CostEstimator it rates a pattern by the index's cost for its bound ids.
 */
package com.list.ontobase.core.search;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.list.ontobase.core.index.IndexIterator;
import com.list.ontobase.core.index.IndexOrder;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.index.iter.IndexEmptyIterator;
import com.list.ontobase.core.repository.RepositoryService;

public class TripleSearcher implements CostEstimator {

    protected RepositoryService repository;
    protected IndexService index;
    protected SearchErrorHandler handler;

    public TripleSearcher() {

    }

    public TripleSearcher(RepositoryService repository, IndexService index, SearchErrorHandler handler) {
        this.repository = repository;
        this.index = index;
        this.handler = handler;
    }

    public RepositoryService getRepositoryService() {
        return this.repository;
    }

    public IndexService getIndexService() {
        return this.index;
    }

    public SearchErrorHandler getErrorHandler() {
        return this.handler;
    }

    public IndexIterator findID(Node s, Node p, Node o) {
        return findID(s, p, o, null, null);
    }

    public IndexIterator findID(Node s, Node p, Node o, IndexOrder order) {
        return findID(s, p, o, order, null);
    }

    /**
     * Only non-null positions are checked: a given node whose id comes back 0 is not in the
     * repository, so the search ends with an empty iterator before the index is touched. For
     * example, a known subject with id 5, a null predicate and an unknown literal object stop at
     * the object check.
     */
    public IndexIterator findID(Node s, Node p, Node o, IndexOrder order1, IndexOrder order2) {
        try {
            int sid = repository.findIndexID(s);
            int pid = repository.findIndexID(p);
            int oid = repository.findIndexID(o);
            if (s != null && sid == 0)
                return new IndexEmptyIterator();
            if (p != null && pid == 0)
                return new IndexEmptyIterator();
            if (o != null && oid == 0)
                return new IndexEmptyIterator();
            return findID(sid, pid, oid, order1, order2);
        } catch (Exception e) {
            handler.error(e);
            return new IndexEmptyIterator();
        }
    }

    public IndexIterator findID(int sid, int pid, int oid) {
        return findID(sid, pid, oid, null, null);
    }

    public IndexIterator findID(int sid, int pid, int oid, IndexOrder order1) {
        return findID(sid, pid, oid, order1, null);
    }

    public IndexIterator findID(int sid, int pid, int oid, IndexOrder order1, IndexOrder order2) {
        try {
            // A null from the index becomes an empty iterator, so callers can always call hasNext
            // and close.
            IndexIterator iter = index.find(sid, pid, oid, order1, order2);
            if (iter != null)
                return iter;
            return new IndexEmptyIterator();
        } catch (Exception e) {
            handler.error(e);
            return new IndexEmptyIterator();
        }
    }

    public Node findNode(int nodeID) {
        try {
            return repository.getNode(nodeID);
        } catch (Exception e) {
            handler.error(e);
            return null;
        }
    }

    /**
     * On error this returns 0, the same value findID treats as a node missing from the repository.
     */
    public int findNodeID(Node node) {
        try {
            return repository.findIndexID(node);
        } catch (Exception e) {
            handler.error(e);
            return 0;
        }
    }

    /**
     * Variables and other non-concrete nodes become null before the lookup, and the same cleaned
     * nodes go to the wrapper together with the id iterator.
     */
    public ExtendedIterator<Triple> findTriple(Node s, Node p, Node o) {
        Node sub = checkNode(s);
        Node pre = checkNode(p);
        Node obj = checkNode(o);
        IndexIterator iter = findID(sub, pre, obj);
        return new RepositoryWrapperIterator(sub, pre, obj, repository, iter, handler);
    }

    // Only concrete nodes are kept; anything else (variables, wildcards) becomes null.
    private Node checkNode(Node node) {
        if (node.isBlank())
            ;
        else if (node.isLiteral())
            ;
        else if (node.isURI())
            ;
        else
            return null;
        return node;
    }

    /**
     * Unlike findTriple, this uses the nodes as given; only the first match is looked for, and the
     * iterator is closed before returning.
     */
    public boolean containsTriple(Node s, Node p, Node o) {
        try {
            IndexIterator iter = findID(s, p, o);
            boolean result = false;
            if (iter.hasNext())
                result = true;
            else
                result = false;
            iter.close();
            return result;
        } catch (Exception e) {
            handler.error(e);
            return false;
        }
    }

    @Override
    public double getCost(Triple t) {
        try {
            Node s = t.getSubject();
            Node p = t.getPredicate();
            Node o = t.getObject();
            // Variable positions become null, and unbound positions go to index.getCost as ids of
            // 0.
            if (s.isVariable())
                s = null;
            if (p.isVariable())
                p = null;
            if (o.isVariable())
                o = null;
            // A fully unbound pattern gets the largest possible cost.
            if (s == null && p == null && o == null) {
                return Double.MAX_VALUE;
            }
            int sid = 0, pid = 0, oid = 0;
            // A bound node with no id yields cost 0, since the pattern can match nothing, and
            // errors also yield 0. For (?x, p, ?y) with p at id 7, the call is index.getCost(0, 7,
            // 0).
            if (s != null) {
                sid = repository.findIndexID(s);
                if (sid == 0)
                    return 0;
            }
            if (p != null) {
                pid = repository.findIndexID(p);
                if (pid == 0)
                    return 0;
            }
            if (o != null) {
                oid = repository.findIndexID(o);
                if (oid == 0)
                    return 0;
            }
            return index.getCost(sid, pid, oid);
        } catch (Exception e) {
            handler.error(e);
            return 0;
        }
    }

}
