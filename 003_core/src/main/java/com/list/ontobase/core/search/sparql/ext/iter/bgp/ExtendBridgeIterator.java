/*
 * Adapts an ExtendQueryIterator of ID-based ExtendBindings to Jena's QueryIter, so the rest of the
 * engine sees ordinary Bindings. One converted row is kept prefetched in slot. The constructor
 * fetches the first row; each moveToNextBinding returns the held row and fetches the next, so
 * hasNextBinding only checks slot.
 */
package com.list.ontobase.core.search.sparql.ext.iter.bgp;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingMap;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIter;
import com.list.ontobase.core.search.TripleSearcher;
import com.list.ontobase.core.search.sparql.ext.ExtendQueryIterator;
import com.list.ontobase.core.search.sparql.ext.ExtendSort;
import com.list.ontobase.core.search.sparql.ext.bind.ExtendBinding;

import java.util.Iterator;
import java.util.List;

public class ExtendBridgeIterator extends QueryIter implements ExtendSort { 
    private TripleSearcher searcher;
    private ExtendQueryIterator input;
    private Binding slot;
    private List<SortCondition> orders;
	
	public ExtendBridgeIterator(ExecutionContext execCxt, TripleSearcher searcher, ExtendQueryIterator input) {
        super(execCxt);
        this.searcher = searcher;
        this.input = input;
        // The input's orders are read once and reported unchanged, since conversion keeps row
        // order.
        this.orders = input.getOrders();
        findNext();
    }
	
	/**
	 * Copies each variable into a new BindingMap. It uses the node when the ExtendBinding holds
	 * one and otherwise decodes the ID with searcher.findNode. A variable seen again is skipped,
	 * so its first value wins.
	 */
	private Binding mapper(ExtendBinding curr) {
        Binding b = new BindingMap();
        for (Iterator<Var> iter = curr.vars(); iter.hasNext();) {
            Var var = iter.next();

            if (b.contains(var))
                continue;

            Node n = curr.get(var);
            if (n == null) {
                int nodeid = curr.getID(var);
                n = searcher.findNode(nodeid);
            }
            b.add(var, n);
        }

        return b;
    }
	
	private void findNext() {
        slot = null;

        // mapper never returns null, so this loop runs at most once. slot ends null only when the
        // input is exhausted.
        while (input.hasNext() && slot == null) {
            ExtendBinding curr = input.next();
            slot = mapper(curr);
        }
    }

	@Override
	protected boolean hasNextBinding() {
        if(slot == null)
            return false;
        else
            return true;
	}

	@Override
	protected Binding moveToNextBinding() {
		Binding ret = slot;
        findNext();
        
        return ret;
	}

	@Override
	protected void closeIterator() {
		// Any exception from closing the input is ignored, so closing always completes.
		try {
            if (input != null)
                input.close();
        } catch (Exception e) {}
	}

	@Override
	protected void requestCancel() {
		// Cancelling is handled by closing, which also closes the input.
		close();
	}

	@Override
	public List<SortCondition> getOrders() {
		return this.orders;
	}


}
