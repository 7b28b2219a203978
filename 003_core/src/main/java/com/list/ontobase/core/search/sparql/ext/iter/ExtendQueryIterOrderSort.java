/*
 * Sorts by one more variable within runs of consecutive input bindings that share the values of
 * the input's sort variables. It reads one run into a heap keyed on the new variable, drains the
 * heap, then reads the next run. The constructor picks the heap type from the condition's
 * direction and prefetches the first binding. getOrders appends this condition to the input's
 * list.
 */
package com.list.ontobase.core.search.sparql.ext.iter;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIter;
import com.hp.hpl.jena.sparql.util.NodeUtils;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.sort.HeapSorter;
import com.list.ontobase.core.common.sort.MaxHeapSorter;
import com.list.ontobase.core.common.sort.MinHeapSorter;
import com.list.ontobase.core.common.sort.SortEntry;
import com.list.ontobase.core.search.sparql.ext.ExtendSort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExtendQueryIterOrderSort extends QueryIter implements ExtendSort{
	
	private QueryIterator input;
	private SortCondition order;
	/**
	 * The input's conditions. Bindings that agree on all of these variables form one run.
	 */
	private List<SortCondition> orders;
	
	private HeapSorter sorter;
	private Map<Var, Node> sortVars;
	/**
	 * The first binding of the next run, read while detecting a run boundary and held until the
	 * next refill.
	 */
	private Binding lastSortBinding;
	
	
	/**
	 * The next binding to return; null ends the iteration.
	 */
	private Binding slot;
	
	public ExtendQueryIterOrderSort(ExecutionContext execCxt, QueryIterator input, SortCondition order) {
		super(execCxt);
		this.input = input;
		this.order = order;
		// The input must implement ExtendSort, or this cast throws ClassCastException.
		this.orders = ((ExtendSort)input).getOrders();
		
		
		// 2 = descending
		if (getDirection(order) == 2 ) {
			this.sorter = new MaxHeapSorter(100);
		} else {
			this.sorter = new MinHeapSorter(100);
		}
		
		findNext();
	}
  
	// Returns 2 for a descending condition (-1), otherwise 1 (ascending).
	private int getDirection(SortCondition sortCondition) {
		int direction = sortCondition.getDirection();
		if (direction == -1 ){
			direction = 2;
        } else {
            direction = 1;
        }
		return direction;
	}
	
	// Fills the heap with the next run of bindings that share the same values for the
	// previously ordered variables; the first binding of the following run is kept pending.
	private void createSorter() throws CoreException{
		// Example with orders on ?a and input a=1, a=1, a=2, a=2. The first call inserts both a=1
		// bindings, holds the first a=2 and returns. The next call reads the last a=2, inserts the
		// held one and then the new one, and stops when the input ends.
		while(input.hasNext()) {
			Binding binding = input.next();
			if (sortVars == null ){
				this.sortVars = new HashMap<Var, Node>();
				
				// With an empty orders list the map stays empty. Every later binding then counts
				// as the same run, so one heap holds the whole input.
				for (SortCondition od : orders) {
					Var sort = od.getExpression().getExprVar().asVar();
					Node sortValue = binding.get(sort);
					this.sortVars.put(sort, sortValue);
				}
				
				lastSortBinding = binding;
				
				IndexOrderEntry entry = new IndexOrderEntry(lastSortBinding, this.order);
				sorter.insert(entry);
				
				lastSortBinding = null;
				
				
				
				continue;
			}
			
			if (lastSortBinding != null) {
				IndexOrderEntry entry = new IndexOrderEntry(lastSortBinding, this.order);
				sorter.insert(entry);
				
				lastSortBinding = null;
			}
			
			
			boolean same = true;
			// Every differing variable is updated before the loop ends, so sortVars holds the new
			// run's full values. A put on an existing key does not disturb iteration over the key
			// set.
			for (Var sort : sortVars.keySet()) {
				Node sortValue = binding.get(sort);
				Node lastSortValue = this.sortVars.get(sort);
				
				// A sort variable unbound in this binding gives a null here, which only equals
				// another null.
				if (sortValue == null ? lastSortValue == null : sortValue.equals(lastSortValue)) continue;
				
				this.sortVars.put(sort, sortValue);
				
				same= false;
			}
			
			if (same) {	
				IndexOrderEntry entry = new IndexOrderEntry(binding, this.order);
				sorter.insert(entry);
			} else {
				// The binding that starts a new run is held back, so the heap only ever holds one
				// run.
				lastSortBinding = binding;
				return;
			}
			
		}
		
		
		// When the input runs out, a held binding still has to go into the heap, or it would never
		// be returned.
		if (lastSortBinding != null) {
			IndexOrderEntry entry = new IndexOrderEntry(lastSortBinding, this.order);
			sorter.insert(entry);
		}
		
		lastSortBinding = null;
		
		
	}
	
	private void findNext(){
		try {

			
			if (sorter.getCount() == 0){
				createSorter();
			} 
			
			IndexOrderEntry entry = (IndexOrderEntry)sorter.removeTop();
			// A null from removeTop is taken as the end of iteration.
			if (entry == null) {
				slot = null;
			} else {
				slot = entry.binding;
			}
			
			
		} catch (Exception e) {
			// Any failure ends iteration and is passed on to the caller.
			slot = null;
			throw new RuntimeException(e);
		}
	}

	@Override
	protected boolean hasNextBinding() {
		if (slot == null) return false;
		return true;
	}

	@Override
	protected Binding moveToNextBinding() {
		// The prefetched binding is returned while the next one is fetched, so slot stays one step
		// ahead.
		Binding ret = slot;
		findNext();
		return ret;
	}

	@Override
	protected void closeIterator() {
		if (this.input != null) {
			this.input.close();
		}
		this.input = null;
		this.order = null;
		this.orders = null;
		this.sorter = null;
		this.sortVars = null;
		this.lastSortBinding = null;
		this.slot = null;
		
	}

	@Override
	protected void requestCancel() {
		close();
	}

	@Override
	public List<SortCondition> getOrders() {
		// Returns a new list on each call. For example, input orders [?a] and this condition on ?b
		// give [?a, ?b], which a further instance uses to find its runs.
		List<SortCondition> newOrders = new ArrayList<SortCondition>();
		newOrders.addAll(this.orders);
		newOrders.add(order);
		
		return newOrders;
	}

	class IndexOrderEntry implements SortEntry{
		private Binding binding;
		private Var sort;
		private Node sortNode;
		
		public IndexOrderEntry(Binding binding, SortCondition order) {
			this.binding = binding;
			this.sort= order.getExpression().getExprVar().asVar();
			this.sortNode = binding.get(this.sort);
		}
		
		
		private int compareNode(Node n1, Node n2) throws CoreException {
			return NodeUtils.compareRDFTerms(n1, n2);
		}


		@Override
		public int compareTo(SortEntry entry) throws CoreException {
			IndexOrderEntry e = (IndexOrderEntry)entry;
			// Compares this entry's cached node with the other binding's value for the same
			// variable, using NodeUtils.compareRDFTerms.
			return (compareNode(this.sortNode, e.binding.get(this.sort)));
		}
		
		
	}
}
