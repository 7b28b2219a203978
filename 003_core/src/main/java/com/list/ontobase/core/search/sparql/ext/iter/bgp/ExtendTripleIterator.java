/*
 * Evaluates one triple pattern against the index and yields ExtendBinding rows that carry node IDs
 * for the pattern's variables. It can work under a single input row. Construction copies that row
 * into an ID-aware binding, substitutes its bound variables with their nodes, and opens an ID
 * search sorted by the given conditions. The constructor and each moveToNextBinding call prefetch
 * the next accepted row into slot, so hasNextBinding is only a null check. Rows whose IDs disagree
 * with IDs already bound are skipped.
 */
package com.list.ontobase.core.search.sparql.ext.iter.bgp;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.list.ontobase.core.index.IndexIterator;
import com.list.ontobase.core.index.IndexOrder;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.search.TripleSearcher;
import com.list.ontobase.core.search.sparql.ext.ExtendQueryIterator;
import com.list.ontobase.core.search.sparql.ext.bind.ExtendBinding;
import com.list.ontobase.core.search.sparql.ext.bind.ExtendBindingMap;

import java.util.Iterator;
import java.util.List;

public class ExtendTripleIterator extends ExtendIterBase {

	private TripleSearcher searcher;
	private Binding input;		// input row
	private ExtendBinding extendInput;

	private Triple t;

	private List<SortCondition> orders;

	private IndexIterator iter;
	private Var sVar, pVar, oVar;

	private ExtendBinding slot;

	public ExtendTripleIterator(TripleSearcher searcher, Binding input, Triple t, List<SortCondition> orders) {
		this.searcher = searcher;
		this.input = input;
		this.t = t;
		this.orders = orders;
		createIterator();
		findNext();
	}

	private IndexOrder createIndexOrder(SortCondition sortCondition) {

		int sort = getSort(sortCondition);
		int direction = getDirection(sortCondition);

		return new IndexOrder(sort, direction);
	}

	// 1 : subject, 2 : predicate, 3 : object, -1 : 해당 없음
	private int getSort(SortCondition sortCondition) {
		Var sort = sortCondition.getExpression().getExprVar().asVar();

		if (sVar != null && sVar.equals(sort)) {
			return IndexOrder.SORT_S;
		} else if (pVar != null && pVar.equals(sort)) {
			return IndexOrder.SORT_P;
		} else if (oVar != null && oVar.equals(sort)) {
			return IndexOrder.SORT_O;
		} else {
			return -1;
		}
	}

	private int getDirection(SortCondition sortCondition) {
		int direction = sortCondition.getDirection();

		if(direction == -1) {		// -1 : desc
			return IndexOrder.DIRECTION_DESC;
		} else {		// 그 외 : asc
			return IndexOrder.DIRECTION_ASC;
		}
	}

	private Var substitute(Node node) {
		if (Var.isVar(node))
			return Var.alloc(node);
		return null;
	}

	private Node replace(Var var) {
		// Without an input row no variable is substituted, so each variable position reaches the
		// search as null.
		if(input == null) {
			return null;
		}
		return input.get(var);
	}

	private void createIterator() {
		if (input != null) {
			// 새로운 extendInput을 생성하여 binding에 저장
			extendInput = new ExtendBindingMap();

			// index ID가 없으면 invalid index(Integer.MIN_VALUE)를 세팅한다.
			Iterator<Var> it = input.vars();
			while (it.hasNext()) {
				Var var = it.next();
				Node node = input.get(var);
				int idx = searcher.findNodeID(node);

				// An ID of 0 is treated as absent, and Integer.MIN_VALUE is stored instead.
				// Because that value is non-zero, mapper treats the variable as already bound and
				// accepts only a triple whose ID equals it.
				if (idx == 0) {
					idx = Integer.MIN_VALUE;
				}

				extendInput.add(var, node);
				extendInput.addID(var, idx);
			}
		}

		Node s = t.getSubject();
		Node p = t.getPredicate();
		Node o = t.getObject();

		sVar = substitute(s);
		pVar = substitute(p);
		oVar = substitute(o);

		s = (sVar == null ? s : replace(sVar));
		p = (pVar == null ? p : replace(pVar));
		o = (oVar == null ? o : replace(oVar));

		IndexOrder order1 = null, order2 = null;
		// Sort conditions become index orders only when there are one or two of them; with none or
		// more than two, both orders stay null.
		if(orders.size() == 1) {
			order1 = createIndexOrder(orders.get(0));
		} else if(orders.size() == 2) {
			order1 = createIndexOrder(orders.get(0));
			order2 = createIndexOrder(orders.get(1));
		}

		iter = searcher.findID(s,p,o, order1, order2);
	}

	private ExtendBinding mapper(NodeID e) {
		// Each result starts from a fresh copy of the input binding, so rows share no ID state.
		// Predicate and object IDs are added only when unset and must otherwise match: input ?p
		// with ID 7 rejects a triple whose pid is 9.
		ExtendBinding curr = new ExtendBindingMap(extendInput);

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
			ExtendBinding n;
			// Advances until mapper accepts a triple. A null slot marks exhaustion, and also
			// follows an error, which goes to the searcher's error handler.
			while (iter.hasNext()) {
				NodeID e = iter.next();
				n = mapper(e);
				if (n != null) {
					slot =  n;
					return;
				}
			}

			// no bindings
			slot = null;

		} catch (Exception e) {
			e.printStackTrace();
			searcher.getErrorHandler().error(e);
			slot = null;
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
		// The search always runs one row ahead of the caller.
		ExtendBinding ret = slot;
		findNext();
		return ret;
	}

	@Override
	protected void closeIterator() {
		try {
			if (iter != null)
				iter.close();
		} catch (Exception e) {
			// do nothing
		}
	}

	public List<SortCondition> getOrders() {
		return orders;
	}

	public ExtendQueryIterator cloneIterator() {
		// Restarts the same search from the same input row, pattern and orders.
		return new ExtendTripleIterator(searcher, input, t, orders);
	}
}
