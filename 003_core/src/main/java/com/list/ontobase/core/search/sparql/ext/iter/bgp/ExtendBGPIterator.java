/*
 * Evaluates a basic graph pattern against the index behind a SearchGraph, once for each input
 * binding. The constructor decides which ORDER BY conditions the index scans should follow and
 * asks JoinOptimizer for a list of JoinableGroups. For each input row, nextStage builds a chain of
 * triple iterators per group and combines the groups pairwise with ExtendOrIterator. It then hands
 * the result to ExtendBridgeIterator, which turns ID bindings into Jena bindings. getOrders
 * reports the conditions the produced rows are taken to satisfy, as chosen in the constructor.
 */
package com.list.ontobase.core.search.sparql.ext.iter.bgp;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.algebra.op.OpOrder;
import com.hp.hpl.jena.sparql.core.BasicPattern;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterRepeatApply;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterRoot;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.index.IndexIterator;
import com.list.ontobase.core.search.SearchGraph;
import com.list.ontobase.core.search.TripleSearcher;
import com.list.ontobase.core.search.sparql.ext.ExtendQueryIterator;
import com.list.ontobase.core.search.sparql.ext.ExtendSort;
import com.list.ontobase.core.search.sparql.ext.iter.ExtendQueryIterNullIterator;
import com.list.ontobase.core.search.sparql.ext.opt.JoinOptimizer;
import com.list.ontobase.core.search.sparql.ext.opt.JoinableGroup;
import com.list.ontobase.core.search.sparql.ext.opt.JoinablePattern;
import com.list.ontobase.core.search.sparql.ext.opt.Optimizer;
import com.list.ontobase.core.util.TripleUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExtendBGPIterator extends QueryIterRepeatApply implements ExtendSort {
    /**
     * When true, trace lines are printed to standard output.
     */
    private boolean debug = false;
    private ExecutionContext execCxt;
    /**
     * Taken from the active graph; every index lookup and node decoding in this iterator goes
     * through it.
     */
    private TripleSearcher searcher;
    /**
     * Null when a triple with no variables is absent from the store, or when the optimizer threw.
     * nextStage then yields no scans. Otherwise it holds the optimizer's groups, combined in list
     * order.
     */
    private List<JoinableGroup> joinableGroup;
    /**
     * The conditions reported as already satisfied; null when no ordering is known.
     */
    private List<SortCondition> applyOrders;

    public ExtendBGPIterator(ExecutionContext execCxt, QueryIterator input, BasicPattern pattern, OpOrder opOrder) {
        super(input, execCxt);
        this.execCxt = execCxt;
        // The active graph must be a SearchGraph; any other graph fails this cast with a
        // ClassCastException.
        SearchGraph g = (SearchGraph) execCxt.getActiveGraph();
        this.searcher = g.getSearcher();
        
        // A root input supplies a single empty binding, so the first group's applied orders
        // describe all rows this iterator yields.
        if (input instanceof QueryIterRoot) {
            if (debug) {
            System.out.println("input is QueryIterRoot");
            }
            setJoinableGroup(pattern, opOrder);
            // A null or empty group list leaves applyOrders null.
            if(joinableGroup != null && joinableGroup.size() > 0) {
                JoinableGroup tmp = joinableGroup.get(0);
                //input is QueryIterRoot, so choose the first
                applyOrders = tmp.getAppliedOrders();                
            }
        } else if (input instanceof ExtendSort) {
            if (debug) {
            System.out.println("input is ExtendSort");
            }
            applyOrders = ((ExtendSort) input).getOrders();

            // Example: with ORDER BY ?a ?b ?c and input orders ?a ?x, the loop keeps [?a] and the
            // optimizer gets [?b, ?c]. With input orders ?a ?b ?c ?d and ORDER BY ?a ?b, it keeps
            // [?a, ?b] and the optimizer gets an empty list.
            if (applyOrders != null && opOrder != null) {
                // keep the leading ORDER BY conditions the input is already sorted by
                List<SortCondition> appliedInput = new ArrayList<SortCondition>();
                List<SortCondition> conditions = opOrder.getConditions();
                for (int i = 0; i < conditions.size(); i++) {
                    SortCondition c = conditions.get(i);
                    // Stops when the input reports fewer conditions than the ORDER BY has.
                    if (applyOrders.size() <= i)
                        break;
                    SortCondition oSc = applyOrders.get(i);
                    // Only an exact match extends the prefix; the first mismatch ends it.
                    if (oSc.equals(c)) {                        
                        appliedInput.add(c);    
                    } else {
                        break;
                    }
                }

                // With a shared prefix, the prefix is kept and the optimizer is asked for only the
                // remaining conditions; what the first group achieves holds only within one input
                // row, so only the prefix is reported.
                if (appliedInput.size() > 0) {
                    applyOrders = appliedInput;
                    List<SortCondition> newOpOrders = new ArrayList<SortCondition>();
                    for (int i = applyOrders.size(); i < conditions.size(); i++) {
                        newOpOrders.add(conditions.get(i));
                    }
                    setJoinableGroup(pattern, newOpOrders);
                    // Returning here skips the fallback optimizer calls below.
                    return;
                }
                
                // With no shared prefix, the optimizer is given the whole ORDER BY, while
                // applyOrders keeps the input's own list as reported.
                setJoinableGroup(pattern, opOrder);                
            } else { // no order
                // Reached when the input reported null orders or there is no ORDER BY; applyOrders
                // keeps whatever the input reported, possibly null.
                setJoinableGroup(pattern, opOrder);                
            }
        } else {
            // For any other input, applyOrders stays null, so no ordering is reported.
            setJoinableGroup(pattern, opOrder);  
        }
    }
    
    /**
     * A null OpOrder becomes an empty list, so the optimizer always receives a list.
     */
    private void setJoinableGroup(BasicPattern pattern, OpOrder opOrder) {
        if(opOrder == null)
            setJoinableGroup(pattern, new ArrayList<SortCondition>());
        else
            setJoinableGroup(pattern, opOrder.getConditions());
    }

    private void setJoinableGroup(BasicPattern pattern, List<SortCondition> orders) {
        // If a fully bound triple is missing, the pattern cannot match, so the optimizer is not
        // run at all.
        if(!checkExistNotContainsVar(pattern))
        {
            joinableGroup = null;
        } else {                   
            // On failure the exception goes to the searcher's error handler, and joinableGroup
            // keeps its earlier value. That value is null, since only one call is made per
            // construction.
            try {
                Optimizer opt = new JoinOptimizer(searcher, pattern, orders);                
            
                joinableGroup = opt.optimize();
            } catch (Exception e) {
                e.printStackTrace();
                searcher.getErrorHandler().error(e); 
            }
        }
    }

    /**
     * Asks the index for matching IDs, checks for at least one, and closes the scan at once. A
     * CoreException is reported to the error handler and yields false.
     */
    private boolean existTriple(Node s, Node p, Node o) {
        boolean hasResult = false;
        
        try {
            IndexIterator iter = searcher.findID(s, p, o);
            hasResult = iter.hasNext();
            iter.close();
        } catch (CoreException e) {
            e.printStackTrace();
            searcher.getErrorHandler().error(e); 
        }
        
        return hasResult;
    }

    /**
     * Returns true unless some triple without variables has no match in the store; an empty
     * pattern gives true.
     */
    private boolean checkExistNotContainsVar(BasicPattern pattern) {
        for(Iterator iterator = pattern.iterator(); iterator.hasNext();) {
            Triple t = (Triple)iterator.next();
            Node s = t.getSubject();
            Node p = t.getPredicate();
            Node o = t.getObject();
            if(!TripleUtil.containsVar(s, p, o))
                if(!existTriple(s, p, o))
                    return false;
        }

        return true;
    }

    /**
     * The first pattern seeds an ExtendTripleIterator with the binding and that pattern's orders.
     * Each later pattern wraps the chain so far, so patterns t1, t2, t3 give
     * Replace(Replace(Triple(t1), t2), t3). An empty group yields null.
     */
    private ExtendQueryIterator makeAndIter(Binding binding, JoinableGroup joinableGroup) {
        if (debug) System.out.println("[makeAndIter]");
        List<JoinablePattern> groups = joinableGroup.getGroup();

        ExtendQueryIterator iter = null;
        for (JoinablePattern p : groups) {
            if (debug) System.out.println(p);

            Triple t = p.getTriple();
            List<SortCondition> orders = p.getOrders();
            if (iter == null)
                iter = new ExtendTripleIterator(searcher, binding, t, orders);
            else
                iter = new ExtendTripleReplaceIterator(searcher, iter, t);
        }

        return iter;
    }

    /**
     * Only the first group receives the input binding; later groups are built with a null binding.
     * Each later group is paired with the accumulated iterator, so groups g1, g2, g3 give
     * Or(Or(g1, g2), g3).
     */
    private ExtendQueryIterator makeIterator(Binding binding) {
        ExtendQueryIterator iter = null;
        for (JoinableGroup group : joinableGroup) {
            if (iter == null) {
                iter = makeAndIter(binding, group);
            } else {
                // add to or group
                ExtendQueryIterator it = makeAndIter(null, group);
                iter = new ExtendOrIterator(iter, it);               
            }
        }
        return iter;
    }

    @Override
    protected QueryIterator nextStage(Binding binding) {
        // Instead of building scans, it returns an ExtendQueryIterNullIterator that still carries
        // applyOrders.
        if (joinableGroup == null) {
            return new ExtendQueryIterNullIterator(this.execCxt, applyOrders);
        }

        ExtendQueryIterator iter = makeIterator(binding);

        // The bridge converts the chain's ID-based rows into Jena bindings for the parent class to
        // return.
        return new ExtendBridgeIterator(this.execCxt, searcher, iter);
    }

    @Override
    protected void closeSubIterator() {
        super.closeSubIterator();
    }

    @Override
    protected void requestSubCancel() {
        // After the parent's cancel request, this iterator is also closed.
        super.requestSubCancel();
        close();
    }

	@Override
	public List<SortCondition> getOrders() {
		// Returns the list chosen in the constructor; it is not updated per stage.
		return applyOrders;
	}
}
