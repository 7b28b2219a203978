/*
 * Joins each row of an upstream ExtendQueryIterator with one triple pattern, nested-loop style,
 * working only on node IDs. For each upstream row, createIterator resolves constants to IDs,
 * replaces variables the row already binds with their IDs, and opens an unsorted index search.
 * mapper then adds IDs for the still-free variables to a copy of that row. findNext prefetches the
 * next joined row into slot and pulls a new upstream row whenever the current search runs out.
 * Sort conditions are inherited from the upstream iterator.
 */
package com.list.ontobase.core.search.sparql.ext.iter.bgp;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.core.Var;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.index.IndexIterator;
import com.list.ontobase.core.index.iter.IndexEmptyIterator;
import com.list.ontobase.core.inference.Node_Index;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.search.TripleSearcher;
import com.list.ontobase.core.search.sparql.ext.ExtendQueryIterator;
import com.list.ontobase.core.search.sparql.ext.bind.ExtendBinding;
import com.list.ontobase.core.search.sparql.ext.bind.ExtendBindingMap;

import java.util.List;

public class ExtendTripleReplaceIterator extends ExtendIterBase {

	private TripleSearcher searcher;
	private ExtendQueryIterator input;
	private Triple t;
	private Var sVar, pVar, oVar;
	private IndexIterator iter;
	private ExtendBinding results;
	private ExtendBinding slot;
	private List<SortCondition> orders;

	public ExtendTripleReplaceIterator(TripleSearcher searcher, ExtendQueryIterator input, Triple t) {
		this.searcher = searcher;
		this.input = input;
		this.t = t;
		this.orders = input.getOrders();
		findNext();
	}

	private Var substitute(Node node) {
		if (Var.isVar(node))
			return Var.alloc(node);
		return null;
	}

	private void createIterator(ExtendBinding results) throws CoreException {
		// The previous row's search is closed before a new one replaces it.
		if (iter != null) {
			iter.close();
		}

		this.results = results;

		Node s = t.getSubject();
		Node p = t.getPredicate();
		Node o = t.getObject();

		sVar = substitute(s);
		pVar = substitute(p);
		oVar = substitute(o);

		// A constant without an ID (0) makes the row yield nothing through an empty iterator,
		// while an unbound variable leaves 0 for findID.
		int sid = 0, pid = 0, oid = 0;

		if (sVar == null) {
			// Node_Index constants already carry their ID, so no lookup is needed.
			if(s instanceof Node_Index) {
				sid = ((Node_Index)s).getIndex();
			} else {
				sid = searcher.findNodeID(s);
			}
			if (sid == 0) {
				iter = new IndexEmptyIterator();
				return;
			}
		} else {
			sid = results.getID(sVar);
			// Clearing the variable keeps mapper from writing an ID that the row already fixes.
			if (sid != 0)
				sVar = null;
		}
		if (pVar == null) {
			if(p instanceof Node_Index) {
				pid = ((Node_Index)p).getIndex();
			} else {
				pid = searcher.findNodeID(p);
			}
			if (pid == 0) {
				iter = new IndexEmptyIterator();
				return;
			}
		} else {
			pid = results.getID(pVar);
			if (pid != 0)
				pVar = null;
		}
		if (oVar == null) {
			if(o instanceof Node_Index) {
				oid = ((Node_Index)o).getIndex();
			} else {
				oid = searcher.findNodeID(o);
			}
			if (oid == 0) {
				iter = new IndexEmptyIterator();
				return;
			}
		} else {
			oid = results.getID(oVar);
			if (oid != 0)
				oVar = null;
		}

		iter = searcher.findID(sid, pid, oid, null, null);
	}

	private ExtendBinding mapper(ExtendBinding curr, NodeID e) {
		if (sVar != null)
			curr.addID(sVar, e.sid);
		if (pVar != null) {
			int id = curr.getID(pVar);
			if (id == 0)
				curr.addID(pVar, e.pid);
			else if (id != e.pid)
				return null;
		}
		if (oVar != null) {
			int id = curr.getID(oVar);
			if (id == 0)
				curr.addID(oVar, e.oid);
			else if (id != e.oid)
				return null;
		}
		return curr;
	}

	private void findNext() {
		try {
			// iter is null at the start and after the current search ran out; upstream rows are
			// then consumed until one yields a match.
			if (iter == null) {
				while (input.hasNext()) {

					ExtendBinding results = input.next();
					createIterator(results);

					while (iter.hasNext()) {
						NodeID e = iter.next();
						ExtendBinding n = mapper(new ExtendBindingMap(results), e);
						if (n != null) {
							slot =n;
							return;
						}
					}
					slot = null;
				}
				slot = null;
				return;
			} else {
				ExtendBinding n;
				while (iter.hasNext()) {
					NodeID e = iter.next();
					n = mapper(new ExtendBindingMap(this.results), e);
					if (n != null) {
						slot =  n;
						return;
					}
				}

				// The search for this row is exhausted, so reset and recurse to move on to the
				// next upstream row.
				iter = null;
				findNext();
				return;
			}
		} catch (Exception e) {
			// Errors are reported only while the base iterator is not finished; either way the
			// stream ends with a null slot.
			if (!finished)
				searcher.getErrorHandler().error(e);
			slot = null;
			return;
		}
	}

	@Override
	protected boolean hasNextBinding() {
		if (slot == null) {
			return false;
		}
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
		try {
			if(input != null) {
				input.close();
			}
			if(iter != null) {
				this.iter.close();
			}
		} catch(Exception e){
			// do nothing
		}
	}

	public List<SortCondition> getOrders() {
		return orders;
	}

	public ExtendQueryIterator cloneIterator() {
		// The upstream iterator is cloned too, so the copy replays the whole join from its start.
		return new ExtendTripleReplaceIterator(searcher, input.cloneIterator(), t);
	}
}
