/*
 * Pairs every row of left with every row of a fresh clone of right and merges each pair into a new
 * ExtendBinding, a nested-loop combination. The constructor reads the first left row and clones
 * right. findNext walks the clone; when it runs dry, it moves to the next left row and takes a new
 * clone. One merged row is kept prefetched in slot, and the reported orders are those of left.
 */
package com.list.ontobase.core.search.sparql.ext.iter.bgp;

import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.core.Var;
import com.list.ontobase.core.search.sparql.ext.ExtendQueryIterator;
import com.list.ontobase.core.search.sparql.ext.bind.ExtendBinding;
import com.list.ontobase.core.search.sparql.ext.bind.ExtendBindingMap;

import java.util.Iterator;
import java.util.List;

public class ExtendOrIterator extends ExtendIterBase {
    private ExtendQueryIterator left;
    private ExtendQueryIterator right;
    private ExtendBinding leftBind;
    private ExtendQueryIterator pile;
    private ExtendBinding slot;
    private List<SortCondition> orders;

    public ExtendOrIterator(ExtendQueryIterator left, ExtendQueryIterator right) {
        this.left = left;
        this.right = right;
        this.orders = left.getOrders();

        if (left.hasNext()) {
            this.leftBind = left.nextBinding();
            // right itself is never iterated; each left row gets its own clone of it.
            this.pile = right.cloneIterator();
            findNext();
        } else {
            // An empty left yields no rows, and pile stays null.
            slot = null;
        }
    }

    /**
     * Builds an ExtendBindingMap from the left row, then adds each right variable by ID only. For
     * example, left {?a→1} and right {?b→7} give a row holding both.
     */
    private ExtendBinding mapper(ExtendBinding results, ExtendBinding curr) {
        ExtendBinding b = new ExtendBindingMap(results);

        for (Iterator<Var> iter = curr.vars(); iter.hasNext();) {
            Var var = iter.next();

            int nodeid = curr.getID(var);
            b.addID(var, nodeid);
        }

        return b;
    }

    private void findNext() {
        while (true) {
            if (pile.hasNext()) {
                ExtendBinding r = pile.next();
                slot = mapper(leftBind, r);
                return;
            }

            if (left.hasNext()) {
                leftBind = left.next();
                if (pile != null) {
                    // The previous clone is closed before it is replaced, so only one clone is
                    // open at a time.
                    pile.close();
                }
                pile = right.cloneIterator();
                // Loops on to the next left row when this clone is empty.
                continue;
            }

            // Both sides are exhausted, so a null slot ends iteration.
            slot = null;
            return;
        }
    }

    @Override
    protected boolean hasNextBinding() {
        if (slot == null)
            return false;
        else
            return true;
    }

    @Override
    protected ExtendBinding moveToNextBinding() {
        ExtendBinding ret = slot;
        findNext();
        
        return ret;
    }

    @Override
    protected void closeIterator() {
        // Closes left, right and the current clone, ignoring any exception.
        try {
            if (left != null)
                left.close();
            if (right != null)
                right.close();
            if (pile != null)
                pile.close();
        } catch (Exception e) {
        }
    }

	@Override
	public List<SortCondition> getOrders() {
		return orders;
	}

	@Override
	public ExtendQueryIterator cloneIterator() {
		// Clones both sides into a new iterator, whose constructor immediately reads its first
		// left row and prefetches a merged row.
		return new ExtendOrIterator(left.cloneIterator(), right.cloneIterator());
	}

}
