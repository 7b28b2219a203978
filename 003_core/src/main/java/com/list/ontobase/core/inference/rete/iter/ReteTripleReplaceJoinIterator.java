/*
 * Joins each binding from an upstream binding iterator with the index triples that match one
 * triple pattern, and yields the extended bindings one at a time. For every upstream binding,
 * createIterator turns the pattern into subject, predicate and object IDs. It takes each
 * constant's index ID and any ID the binding already holds for a variable, then opens an index
 * iterator. mapper then adds IDs for the variables that are still open from each matching row.
 * findNext keeps one result ready in slot, so hasNextBinding only tests it and moveToNextBinding
 * hands it out and looks ahead again.
 */
package com.list.ontobase.core.inference.rete.iter;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.core.Var;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.index.IndexIterator;
import com.list.ontobase.core.index.IndexOrder;
import com.list.ontobase.core.index.IndexService;
import com.list.ontobase.core.index.iter.IndexEmptyIterator;
import com.list.ontobase.core.inference.Node_Index;
import com.list.ontobase.core.inference.rete.ReteBinding;
import com.list.ontobase.core.inference.rete.ReteQueryIterator;
import com.list.ontobase.core.inference.rete.bind.ReteBindingMap;
import com.list.ontobase.core.repository.NodeID;

public class ReteTripleReplaceJoinIterator extends ReteQueryIterBase {
    private ReteQueryIterator iter;
    private IndexService index;
    private Triple t;
    private boolean includeInf;

    private Var sVar;
    private Var pVar;
    private Var oVar;

    private IndexIterator it;
    /**
     * Upstream binding that the current index iterator was opened for; each match is mapped onto a
     * new ReteBindingMap built from it.
     */
    private ReteBinding results;
    /**
     * Look-ahead result; null once both the upstream iterator and the index are exhausted.
     */
    private ReteBinding slot;

    public ReteTripleReplaceJoinIterator(ReteQueryIterator iter, IndexService index, Triple t, boolean includeInf) throws CoreException {
        this.iter = iter;
        this.index = index;
        this.t = t;
        this.includeInf = includeInf;

        // Fills slot before the first hasNextBinding call, so an empty result is known right after
        // construction.
        findNext();
    }

    /**
     * Returns null for a non-variable node, which createIterator reads as a constant position.
     */
    private Var substitute(Node node) {
		if(Var.isVar(node)) {
			return Var.alloc(node);
		}
		return null;
	}

    private void createIterator(ReteBinding results) throws CoreException {
        this.results = results;

        Node s = this.t.getSubject();
        Node p = this.t.getPredicate();
        Node o = this.t.getObject();

        sVar = substitute(s);
        pVar = substitute(p);
        oVar = substitute(o);

        // Zero is passed to the index for every position left open. A variable keeps its Var only
        // while the upstream binding has no non-zero ID for it, so mapper later fills exactly
        // those positions.
        int sid = 0;
        int pid = 0;
        int oid = 0;

        if(sVar == null) {
            // Non-variable nodes must be Node_Index; any other node type fails the cast, and
            // findNext wraps that failure in a RuntimeException.
            sid = ((Node_Index)s).getIndex();
        } else {
            sid = results.getID(sVar);
            if(sid != 0) {
                sVar = null;
            }
        }

        if(pVar == null) {
            pid = ((Node_Index)p).getIndex();
        } else {
            pid = results.getID(pVar);
            if(pid != 0) {
                pVar = null;
            }
        }

        if(oVar == null) {
            oid = ((Node_Index)o).getIndex();
        } else {
            oid = results.getID(oVar);
            if(oid != 0) {
                oVar = null;
            }
        }

        // The iterator opened for the previous upstream binding is closed before it is replaced.
        if(it != null) {
            it.close();
        }
        it = find(index, sid, pid, oid, null);
    }

    private IndexIterator find(IndexService index, int sub, int pre, int obj, IndexOrder order) throws CoreException {
        IndexIterator iter = null;
        if(includeInf) {
            iter = index.find(sub, pre, obj, order);
        } else {
            iter = index.findFact(sub, pre, obj, order);
        }

        // A null from the index is swapped for an empty iterator, so callers need no null check.
        if(iter == null) {
            iter = new IndexEmptyIterator();
        }

        return iter;
    }

    /**
     * Returns null when a row disagrees with a variable bound earlier in the same row. Example:
     * pattern ?x p ?x with ?x unbound gives sid 0 and oid 0; row (5, p, 7) sets ?x to 5 from the
     * subject, then the object check sees 5 != 7 and drops the row.
     */
    private ReteBinding mapper(ReteBinding curr, NodeID e) {
        if(sVar != null) {
            // The subject is mapped first, so no earlier position in the row can conflict with it.
            curr.addID(sVar, e.sid);
        }

        if(pVar != null) {
            int id = curr.getID(pVar);

            if(id == 0) {
                curr.addID(pVar, e.pid);
            } else {
                if(id != e.pid) {
                    return null;
                }
            }
        }

        if(oVar != null) {
            int id = curr.getID(oVar);

            if(id == 0) {
                curr.addID(oVar, e.oid);
            } else {
                if(id != e.oid) {
                    return null;
                }
            }
        }

        return curr;
    }

    private void findNext() {
        try {
            // With no open index iterator, pull upstream bindings until one of them yields a
            // matching row.
            if(it == null) {
                // Examine QueryIter
                while(iter.hasNext()) {
                    ReteBinding results = iter.next();
                    createIterator(results);

                    while(it.hasNext()) {
                        NodeID e = it.next();

                        ReteBinding binding = mapper(new ReteBindingMap(results), e);
                        if(binding != null) {
                            slot = binding;
                            slot.addJoinInformation(e.tid);
                            return;
                        }
                    }
                    slot = null;
                }
                // Upstream is exhausted; the last index iterator stays assigned and is closed by a
                // later call or by closeIterator.
                slot = null;
            } else {
                // Examine IndexIterator
                while(it.hasNext()) {
                    NodeID e = it.next();

                    ReteBinding binding = mapper(new ReteBindingMap(results), e);
                    if(binding != null) {
                        slot = binding;
                        slot.addJoinInformation(e.tid);
                        return;
                    }
                }
                // Recursive call
                it.close();
                it = null;
                findNext();
            }
        } catch (Exception e) {
            // Clearing slot makes hasNextBinding report false after a failure.
            slot = null;
            throw new RuntimeException(e);
        }
    }

    @Override
    protected boolean hasNextBinding() {
        if(slot == null) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected ReteBinding moveToNextBinding() {
        // Hands out the prepared binding and prepares the next one at once, so an index or
        // upstream error surfaces here as a RuntimeException.
        ReteBinding ret = slot;
        findNext();
        return ret;
    }

    @Override
    protected void closeIterator() {
        // Closes both the upstream and the index iterators, then drops every reference except
        // includeInf.
        if(iter != null) {
            iter.close();
        }
        if(it != null) {
            it.close();
        }

        iter = null;
        index = null;
        t = null;
        sVar = null;
        pVar = null;
        oVar = null;
        it = null;
        results = null;
        slot = null;
        return;
    }
}
